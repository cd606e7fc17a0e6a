/*
 * Gives every method of VideoPlayer and of the ExoPlayer video renderer, audio renderer and media
 * source event listener interfaces an empty body. A subclass can then be registered as all of
 * those listeners while overriding only the callbacks it uses. Every callback it leaves alone is
 * received and ignored. The class is abstract, so it is only used through a subclass.
 */
package sunit.promotionvideo.dispatch;

import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

import sunit.promotionvideo.player.VideoPlayer;

public abstract class PlayerBase implements VideoPlayer,
        VideoRendererEventListener,
        AudioRendererEventListener,
        MediaSourceEventListener {

    /**
     * Has no effect by default, so a subclass that does not override it never attaches the view
     * for rendering.
     */
    @Override
    public void setTextureView(TextureView textureView) {

    }

    /**
     * Has no effect by default, so unless a subclass overrides it the audio level is not changed.
     */
    @Override
    public void setMuted(boolean mute) {

    }

    /**
     * Has no effect by default, so a size passed here is not stored or used for layout.
     */
    @Override
    public void setVideoSize(int width, int height) {

    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    /**
     * The error and the canceled flag are dropped here, so a subclass that must react to failed
     * loads has to override this method.
     */
    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

    }

    @Override
    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    /**
     * Has no effect by default, so a subclass that needs to know when the first frame is drawn
     * must override it.
     */
    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }
}
