/*
 * Stand-in for ExoPlayer 2.8's player (not available here). It decodes and shows nothing: prepare
 * moves it from idle through buffering to ready, with a timeline of one period of DURATION_MS; while
 * ready and asked to play, its position runs on the clock, and at the duration it ends. A local
 * source whose file is missing fails with a source error instead. Each change reaches the
 * registered listeners on the main looper.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    /** How long every source plays: nothing is decoded, so no media length is known. */
    public static final long DURATION_MS = 10_000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = this::end;
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    /** The position at positionTime (uptime ms); while playing it runs on from there. */
    private long position;
    private long positionTime;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * This stub drops debug and analytics listeners, so they never hear anything, unlike
     * ExoPlayer, which reports renderer and analytics events to them.
     */
    public void addVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
    }

    public synchronized void prepare(MediaSource mediaSource) {
        setState(Player.STATE_BUFFERING);
        moveTo(0);
        // The cast runs later, on the main looper, so any source that is not a BaseMediaSource
        // throws ClassCastException there, unlike ExoPlayer, which prepares any MediaSource.
        main.post(() -> load((BaseMediaSource) mediaSource));
    }

    private synchronized void load(BaseMediaSource source) {
        if (state != Player.STATE_BUFFERING) {
            return;
        }
        File file = source.localFile();
        if (file != null && !file.isFile()) {
            ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, new FileNotFoundException(file.getPath()));
            main.post(() -> {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            });
            setState(Player.STATE_IDLE);
            return;
        }
        Timeline timeline = new Timeline(DURATION_MS);
        main.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onTimelineChanged(timeline, null, 0);
            }
        });
        setState(Player.STATE_READY);
    }

    public synchronized void setPlayWhenReady(boolean play) {
        if (play != playWhenReady) {
            moveTo(getCurrentPosition());
            playWhenReady = play;
            setState(state);
        }
    }

    public synchronized void seekTo(long positionMs) {
        moveTo(Math.min(positionMs, DURATION_MS));
        setState(state == Player.STATE_ENDED ? Player.STATE_READY : state);
        main.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        });
    }

    public synchronized void stop() {
        setState(Player.STATE_IDLE);
    }

    public synchronized void release() {
        main.removeCallbacks(end);
        listeners.clear();
        state = Player.STATE_IDLE;
    }

    /** Nothing is played, so there is no sound to set. */
    public void setVolume(float audioVolume) {
    }

    public int getCurrentPeriodIndex() {
        return 0;
    }

    public synchronized long getCurrentPosition() {
        return playing() ? Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - positionTime) : position;
    }

    /** A prepared source is wholly at hand. */
    public synchronized int getBufferedPercentage() {
        return state == Player.STATE_READY || state == Player.STATE_ENDED ? 100 : 0;
    }

    /** Nothing is shown, so the surfaces are not drawn on. */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setVideoTextureView(TextureView textureView) {
    }

    private boolean playing() {
        return playWhenReady && state == Player.STATE_READY;
    }

    private void moveTo(long positionMs) {
        position = positionMs;
        positionTime = SystemClock.uptimeMillis();
    }

    /** Takes the state from the position reached, reports it, and times the end while playing. */
    private void setState(int newState) {
        moveTo(getCurrentPosition());
        state = newState;
        boolean play = playWhenReady;
        main.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(play, newState);
            }
        });
        main.removeCallbacks(end);
        if (playing()) {
            main.postDelayed(end, DURATION_MS - position);
        }
    }

    private synchronized void end() {
        if (playing()) {
            moveTo(DURATION_MS);
            setState(Player.STATE_ENDED);
        }
    }
}
