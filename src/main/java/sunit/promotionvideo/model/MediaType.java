/*
 * Kinds of media, split by local or online and audio or video.
 */
package sunit.promotionvideo.model;

public enum MediaType {
    LOCAL_AUDIO,
    ONLINE_AUDIO,
    LOCAL_VIDEO,
    ONLINE_VIDEO,
}
