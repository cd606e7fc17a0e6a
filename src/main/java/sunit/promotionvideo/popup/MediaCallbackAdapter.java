/*
 * Media status callback whose mute-change and completion handlers do nothing; the popup it is
 * given is ignored.
 */
package sunit.promotionvideo.popup;

import com.sunit.promotionvideo.player.view.BaseMediaView;

public class MediaCallbackAdapter implements BaseMediaView.MediaStatusCallback {
    public MediaCallbackAdapter(VideoPopWindow pop) {
    }

    @Override
    public void onMuteChanged(boolean isMute) {

    }

    @Override
    public void onMediaCompleted() {
    }
}
