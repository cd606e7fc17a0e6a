/*
 * Stand-in for the MoPub ad SDK (not available here): it loads and shows nothing real and
 * answers through the listener the loader registers, on the main looper.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    VIDEO_NOT_AVAILABLE, INTERNAL_ERROR, NO_CONNECTION, WARMUP, SERVER_ERROR, NO_FILL, NETWORK_NO_FILL
}
