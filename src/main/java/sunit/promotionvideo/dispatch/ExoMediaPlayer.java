/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the PlayerBase contract. Player calls run on one
 * background HandlerThread shared by all instances, and listener callbacks are posted to the main
 * looper. The public control methods only queue messages through sendMessage; PlayerHandler then
 * hands each one to a do* method that touches the player. Player events arrive through
 * playerEventListener and move the shared state field between IDLE, PREPARING, PREPARED, STARTED,
 * BUFFERING_START, PAUSED, COMPLETED, STOPPED, ERROR and RELEASED, and they also drive a
 * self-rescheduling progress poll. reset() must run first to start the thread, build the handlers
 * and create the player; until then sendMessage drops commands. Media is read through a static
 * data source factory that sits over a size-limited disk cache.
 */
package sunit.promotionvideo.dispatch;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.fs.SFile;
import com.talnero.common.lang.ObjectStore;
import com.talnero.net.http.OkHttpClientFactory;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import sunit.promotionvideo.http.OkHttpDataSourceFactory;
import sunit.promotionvideo.listener.MediaEventListener;
import sunit.promotionvideo.util.LogUtils;
import sunit.promotionvideo.model.MediaType;
import sunit.promotionvideo.model.PlayItem;
import sunit.promotionvideo.model.PlayerState;
import sunit.promotionvideo.player.VideoPlayer;
import sunit.promotionvideo.install.DownloadHelper;

import static sunit.promotionvideo.model.PlayerState.BUFFERING_START;
import static sunit.promotionvideo.model.PlayerState.COMPLETED;
import static sunit.promotionvideo.model.PlayerState.ERROR;
import static sunit.promotionvideo.model.PlayerState.PAUSED;
import static sunit.promotionvideo.model.PlayerState.PREPARED;
import static sunit.promotionvideo.model.PlayerState.PREPARING;
import static sunit.promotionvideo.model.PlayerState.RELEASED;
import static sunit.promotionvideo.model.PlayerState.STARTED;
import static sunit.promotionvideo.model.PlayerState.STOPPED;

/**
 * Also registered as the video and audio debug listener of the player it creates, which is how
 * onVideoSizeChanged, onVideoInputFormatChanged and onAudioSessionId reach it.
 */
public class ExoMediaPlayer extends PlayerBase {
    private static final String TAG = "VP.Exo";

    /**
     * Message codes handled by PlayerHandler. sendMessage removes any pending message with the
     * same code before queueing, so at most one message per code is ever waiting.
     */
    private static final int MSG_CREATE_PLAYER = 0;
    private static final int MSG_RELEASE_PLAYER = 1;
    private static final int MSG_SET_DATA_SOURCE = 2;
    private static final int MSG_START_PLAYER = 3;
    private static final int MSG_PAUSE_PLAYER = 4;
    private static final int MSG_STOP_PLAYER = 5;
    private static final int MSG_SEEK_TO = 6;
    private static final int MSG_RESUME_PLAYER = 7;

    private static final int MSG_SET_DISPLAY = 8;
    private static final int MSG_SET_VOLUME = 9;
    private static final int MSG_UPDATE_PROGRESS = 10;
    private static final int MSG_PREPARE = 11;

    /**
     * Shared by every instance. reset() builds a new thread only when none exists or the old one
     * has died.
     */
    public static HandlerThread playbackThread = null;

    /**
     * Per-instance handler on the shared looper. It stays null until reset(), and while it is null
     * every command is silently dropped.
     */
    public PlayerHandler playerHandler = null;
    public Handler mainHandler = null;

    /**
     * Static and built only by the first constructor that succeeds. Its cache therefore comes from
     * that instance's media type, and later instances never call getCache().
     */
    public static DataSource.Factory mediaDataSourceFactory;
    /**
     * Feeds the adaptive track selection in doCreatePlayer. Only the first successful instance's
     * meter is wired into the static data source factory.
     */
    public DefaultBandwidthMeter bandwidthMeter;
    //media cache
    public SimpleCache mCache;
    /**
     * Volatile because the playback thread creates and releases it, while restart() reads it on
     * the caller's thread.
     */
    public volatile SimpleExoPlayer player;

    public MediaEventListener listener;
    public VideoPlayer.ProgressListener progressListener;
    public VideoPlayer.VideoSizeListener videoSizeListener;
    public VideoPlayer.StateListener stateListener;

    public MediaType mediaType;
    public PlayItem mediaData;

    /**
     * Minimum loadable retry count handed to progressive (TYPE_OTHER) sources in buildMediaSource.
     */
    public int retryCount = 6;
    /**
     * Last requested volume in percent, stored by doSetVolume before clamping, so it can hold
     * values outside 0 to 100.
     */
    public int volume = 100;
    /**
     * Start position in ms. startPrepare copies it into each item it queues, overwriting the
     * item's own position.
     */
    public int startPosition;

    /**
     * Set by restart() before it queues its seek, and cleared by doSeekTo. While it is set, the
     * progress poll does not read the player position, so the 0 that restart wrote is not
     * overwritten.
     */
    public boolean seekInProgress;

    /**
     * Written from both the caller's thread (restart, notifyError) and the playback thread, hence
     * volatile.
     */
    public volatile PlayerState state;
    /**
     * The last surface object bound to the player. It is compared by reference in doSetDisplay and
     * cleared when the player is released.
     */
    public volatile Object displayTarget;

    public ExoMediaPlayer(MediaType mediaType) {
        startPosition = 0;
        seekInProgress = false;
        state = PlayerState.IDLE;
        this.mediaType = mediaType;
        // Any exception thrown while building the cache or the HTTP client is swallowed here.
        // mediaDataSourceFactory then stays null, and the next instance tries again.
        try {
            if (bandwidthMeter == null) {
                bandwidthMeter = new DefaultBandwidthMeter();
            }
            if (mediaDataSourceFactory == null) {
                // Reads go through the cache first. On a miss, DefaultDataSourceFactory serves
                // local and content URIs itself and passes http(s) to the OkHttp-backed factory,
                // sharing the bandwidth meter.
                mediaDataSourceFactory =
                        new CacheDataSourceFactory(getCache(),
                                new DefaultDataSourceFactory(ObjectStore.getContext(), bandwidthMeter,
                                        new OkHttpDataSourceFactory(OkHttpClientFactory.obtainExoClient(),
                                                Util.getUserAgent(ObjectStore.getContext(), "SHAREit"),
                                                bandwidthMeter)), 2);
            }
        } catch (Exception e) {
        }
    }

    /**================Interface Control Zone=====================**/
    @Override
    public void setPlayListener(MediaEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnProgressListener(VideoPlayer.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setOnVideoSizeListener(VideoPlayer.VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    @Override
    public void setOnStateListener(VideoPlayer.StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * The playback position in ms. The progress poll, seeks and startPrepare write it.
     */
    @Override
    public int getCurrentPosition() {
        return mediaData == null ? 0 : mediaData.position;
    }

    /**
     * The duration in ms, as onTimelineChanged sets it.
     */
    @Override
    public int getDuration() {
        return mediaData == null ? 0 : mediaData.duration;
    }

    @Override
    public PlayerState getState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        // BUFFERING_START counts as not playing, even though playback is still requested.
        return state == STARTED;
    }

    @Override
    public boolean restart() {
        if (mediaData == null || player == null) {
            Logger.d(TAG, "reStart(): No media data or no media player.");
            return false;
        }

        StringBuilder builder = LogUtils.newBuilder("reStart(): Current state = ");
        LogUtils.appendAndLog(state, builder, TAG);

        // Only a stopped, completed or failed item can be restarted. Any other state returns false
        // and changes nothing.
        if ((state != STOPPED) && //
                (state != COMPLETED) && //
                (state != ERROR)) {
            return false;
        }

        // Non-error path: reuses the already prepared source. It seeks to 0 and marks STARTED at
        // once, without waiting for READY, and only the seek is queued to the playback thread.
        if (state != ERROR) {
            mediaData.playWhenReady = true;
            seekInProgress = true;
            mediaData.position = 0;

            // sendMessage drops any seek still pending, so this seek to 0 replaces it.
            sendCommand(MSG_SEEK_TO, Integer.valueOf(0));
            state = STARTED;

            notifyStarted();
        } else {
            mediaData.playWhenReady = true;
            // Must come before startPrepare, which copies startPosition into position. Doing
            // this lets the re-prepare resume at the last reported position.
            startPosition = mediaData.position;
            startPrepare(mediaData);
        }

        return true;
    }

    /**
     * playWhenReady = true makes the item start playing once it is ready. An invalid path reports an
     * error and leaves startPosition unchanged.
     */
    @Override
    public void setDataSource(String path, int startPosition) {
        // The path is first passed through DownloadHelper.getCachedPath, and that result is what
        // gets validated and played.
        String localPath = DownloadHelper.getCachedPath(path);
        Logger.d(TAG, "startPlay(): " + startPosition + ", " + localPath);
        // isValidSource already reports the matching error, so this only needs to return.
        if (!isValidSource(localPath)) {
            return;
        }

        this.startPosition = startPosition;

        // startPrepare will overwrite the new item's position with the startPosition just stored.
        startPrepare(new PlayItem(localPath, true));
    }

    @Override
    public void stop() {
        // Asynchronous. doStopPlay acts only in PREPARING, PREPARED, STARTED, PAUSED, COMPLETED or
        // BUFFERING_START.
        sendCommand(MSG_STOP_PLAYER);
    }

    /**
     * playWhenReady = false prepares the item without starting it. startPosition keeps whatever an
     * earlier call stored.
     */
    public final void setDataSource(String path) {
        String localPath = DownloadHelper.getCachedPath(path);
        Logger.d(TAG, "prepare(): " + localPath);

        if (!isValidSource(localPath)) {
            return;
        }

        startPrepare(new PlayItem(localPath, false));
    }

    @Override
    public void start() {
        // Queues MSG_RESUME_PLAYER, not MSG_START_PLAYER. doResumePlay then picks start,
        // re-prepare or restart from the current state.
        sendCommand(MSG_RESUME_PLAYER);
    }

    @Override
    public void pause() {
        sendCommand(MSG_PAUSE_PLAYER);
    }

    @Override
    public void reset() {
        // A dead thread is quit and replaced. A live one is reused, so several instances share one
        // looper.
        if (playbackThread == null || !playbackThread.isAlive()) {
            if (playbackThread != null) {
                playbackThread.quit();
                playbackThread = null;
            }

            playbackThread = new HandlerThread("VP.Exo");
            playbackThread.start();
        }
        // A new handler is built on each call. MSG_CREATE_PLAYER only creates a player when none
        // exists, so calling reset again keeps the current player.
        playerHandler = new PlayerHandler(playbackThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        sendCommand(MSG_CREATE_PLAYER);
    }

    @Override
    public void release() {
        // Asynchronous. doReleasePlayer sets RELEASED on the playback thread, which also stops the
        // progress poll from rescheduling.
        sendCommand(MSG_RELEASE_PLAYER);
    }

    @Override
    public void setSurface(Surface surface) {
        sendCommand(MSG_SET_DISPLAY, surface);
    }

    @Override
    public void setVolume(int volume) {
        // Percent value. doSetVolume clamps it to 0 to 100 before applying it.
        sendCommand(MSG_SET_VOLUME, Integer.valueOf(volume));
    }

    @Override
    public void seekTo(int value) {
        sendCommand(MSG_SEEK_TO, Integer.valueOf(value));
    }

    /**================Exo Player Event Control Zone=====================**/
    @Override
    public void onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Width and height are recorded on the item even when they are zero.
        if (mediaData != null) {
            mediaData.width = width;
            mediaData.height = height;
        }
        // A size with a zero dimension is treated as unplayable. A stop is queued and
        // "invalid_video_size" is reported, which also sets state to ERROR right away.
        if (width != 0 && height != 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoSizeListener != null) {
                        videoSizeListener.onVideoSizeChange(width, height);
                    }
                }
            });
        } else {
            stop();
            notifyError("invalid_video_size", null);
        }

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onAudioSessionId(int audioSessionId) {

    }

    /**================Internal Logic Zone=====================**/
    public Player.EventListener playerEventListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // Reads the duration of the player's current period. Because of the max, the stored
            // duration only grows: a stored 30000 stays 30000 when a later period reports 28000.
            if (timeline != null && player != null) {
                Timeline.Period period = new Timeline.Period();
                int windowCount = timeline.getPeriodCount();
                int windowIndex = player.getCurrentPeriodIndex();
                // Guards the index against the period count, for example an empty timeline with
                // zero periods.
                if (windowCount > windowIndex) {
                    timeline.getPeriod(windowIndex, period);
                    long duration = period.getDurationMs();
                    // An unknown duration, which the library reports as a negative constant, fails
                    // the > 0 test and is skipped.
                    if (duration > 0 && mediaData != null) {
                        mediaData.duration = Math.max(mediaData.duration, (int) duration);
                        //notify duration changed
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressListener != null) {
                                    progressListener.durationChanged(mediaData.duration);
                                }
                            }
                        });
                    }
                }
            }
        }

        // A BehindLiveWindowException anywhere in the source cause chain triggers a restart
        // through restart() instead of an error report: the player has failed, so the state is
        // ERROR and the restart prepares the source again.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            boolean shouldRefresh = false;
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                Throwable cause = error.getSourceException();
                while (cause != null) {
                    if (cause instanceof BehindLiveWindowException) {
                        shouldRefresh = true;
                        break;
                    }
                    cause = cause.getCause();
                }
            }
            // The tag for listeners is chosen in order: the decoder error message if there is one,
            // otherwise the network tag, otherwise the exception's own message. notifyError
            // ignores the call if state is already ERROR.
            if (!shouldRefresh) {
                String errorTag = error.getMessage();
                if (!TextUtils.isEmpty(DownloadHelper.getDecoderErrorMessage(error))) {
                    errorTag = DownloadHelper.getDecoderErrorMessage(error);
                    Logger.e(getLogTag(), errorTag);
                } else if (!TextUtils.isEmpty(DownloadHelper.getNetworkErrorTag(error))) {
                    errorTag = DownloadHelper.getNetworkErrorTag(error);
                }
                notifyError(errorTag, error);
            } else {
                // State is set directly rather than through notifyError, so no listener hears of
                // this error. restart() needs ERROR here to take its re-prepare path.
                state = ERROR;
                restart();
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // trackTag is used only for the log line below.
            String trackTag = "unknown";
            switch (playbackState) {
                case Player.STATE_IDLE: {
                    trackTag = "idle";
                    break;
                }
                case Player.STATE_BUFFERING: {
                    trackTag = "buffering";
                    break;
                }
                case Player.STATE_READY: {
                    trackTag = "ready";
                    break;
                }
                case Player.STATE_ENDED: {
                    trackTag = "complete";
                    break;
                }

            }
            Logger.d(getLogTag(), "onPlayerStateChanged Current state = " + trackTag + " playWhenReady = " + playWhenReady);
            switch (playbackState) {
                case Player.STATE_READY: {
                    //刷新播放进度
                    sendMessage(MSG_UPDATE_PROGRESS, null, 0, 0, 0L);
                    //缓冲结束或准备完成
                    if (state == BUFFERING_START) {
                        state = STARTED;
                        notifyStarted();
                    } else if (state == PREPARING) {
                        state = PREPARED;
                        mainHandler.post(new PreparedNotifier(ExoMediaPlayer.this));
                        if ((mediaData != null) && (mediaData.playWhenReady)) {
                            sendStart(true);
                        }
                    }
                    break;
                }
                case Player.STATE_BUFFERING: {
                    // Buffering is not reported while paused, while preparing, or when it was
                    // already reported. For example, STARTED goes to BUFFERING_START here and back
                    // to STARTED on the next READY.
                    if ((state != PAUSED) && (state != PREPARING) && (state != BUFFERING_START)) {
                        state = BUFFERING_START;
                        mainHandler.post(new BufferingNotifier(ExoMediaPlayer.this));
                    }
                    break;
                }
                case Player.STATE_ENDED: {
                    // The next progress poll sees COMPLETED and pins the position to the duration.
                    state = COMPLETED;
                    mainHandler.post(new EndNotifier(ExoMediaPlayer.this));
                    break;
                }
            }

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Runs on the shared playback thread, so all queued player work is serialized in message
     * order.
     */
    public class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CREATE_PLAYER: {
                    // Creates a player only when none exists, so a repeated reset keeps the
                    // current one.
                    if (player == null) {
                        doCreatePlayer();
                    }
                    break;
                }

                case MSG_START_PLAYER: {
                    // The Boolean payload is the seek flag from sendStart. Any other payload is
                    // ignored.
                    if (msg.obj instanceof Boolean) {
                        doStartPlay((Boolean) msg.obj);
                    }
                    break;
                }

                case MSG_PAUSE_PLAYER: {
                    doPausePlay();
                    break;
                }

                case MSG_RESUME_PLAYER: {
                    doResumePlay();
                    break;
                }

                case MSG_STOP_PLAYER: {
                    doStopPlay();
                    break;
                }
                case MSG_RELEASE_PLAYER: {
                    doReleasePlayer();
                    break;
                }
                case MSG_SET_DATA_SOURCE: {
                    // A payload that is not a PlayItem reports "set_data_source_failed" instead of
                    // preparing.
                    if (msg.obj instanceof PlayItem) {
                        doPreparePlay((PlayItem) msg.obj);
                    } else {
                        notifyError("set_data_source_failed", null);
                    }
                    break;
                }
                case MSG_SET_DISPLAY: {
                    doSetDisplay(msg.obj);
                    break;
                }
                case MSG_SET_VOLUME: {
                    Object volume = msg.obj;
                    if (volume instanceof Integer) {
                        doSetVolume((Integer) volume);
                    }
                    break;
                }
                case MSG_SEEK_TO: {
                    Object obj = msg.obj;
                    if (obj instanceof Integer) {
                        doSeekTo((Integer) obj);
                    }
                    break;
                }
                case MSG_UPDATE_PROGRESS: {
                    // In COMPLETED, the position is pinned to the duration, so listeners see the
                    // end, for example 30000 of 30000.
                    if (state == COMPLETED) {
                        if (mediaData != null) {
                            mediaData.position = mediaData.duration;
                            notifyProgress(mediaData.position);
                        }
                    } else {
                        // Only STARTED reads the live position. Paused, buffering and preparing
                        // items keep the last stored value.
                        if (player != null && mediaData != null && state == STARTED) {
                            if (!seekInProgress) {
                                int position = (int) player.getCurrentPosition();
                                mediaData.position = position;
                                notifyProgress(mediaData.position);
                            }
                        }
                    }
                    // The buffered percentage is only reported while STARTED; the poll reschedules
                    // in every state but RELEASED, and the next READY starts it again.
                    if (player != null && state == STARTED) {
                        final int progress = player.getBufferedPercentage();
                        mainHandler.post(new BufferProgressNotifier(ExoMediaPlayer.this, progress));
                    }
                    //poll progress again in 500ms
                    if (state != RELEASED) {
                        // Re-queues itself every 500 ms. Once release has set RELEASED, the chain
                        // ends at the next poll, and a later READY starts it again.
                        ExoMediaPlayer.this.sendMessage(MSG_UPDATE_PROGRESS, null, 0, 0, 500L);
                    }
                    break;
                }
                case MSG_PREPARE: {
                    // Runs the one-argument setDataSource on the playback thread, which validates
                    // the path and prepares it without playing.
                    setDataSource((String) msg.obj);
                    break;
                }
            }
        }

    }

    /**
     * Immediate command with no payload. It replaces any pending message with the same code.
     */
    public final void sendCommand(int tag) {
        sendMessage(tag, null, 0, 0, 0L);
    }

    public final void sendCommand(int tag, Object object) {
        sendMessage(tag, object, 0, 0, 0L);
    }

    /**
     * Silently does nothing before reset() or after the thread has died. Pending messages with the
     * same code are removed first, so the latest wins: seekTo(1000) then seekTo(5000) before
     * either is handled runs only the 5000 seek. delay is in ms.
     */
    public final void sendMessage(int msgType, Object object, int arg1, int arg2, long delay) {
        if ((playerHandler == null) || //
                (playbackThread == null) || //
                     !(playbackThread.isAlive())) {
            return;
        }
        playerHandler.removeMessages(msgType);
        Message message = playerHandler.obtainMessage();
        message.what = msgType;
        message.obj = object;
        message.arg1 = arg1;
        message.arg2 = arg2;
        playerHandler.sendMessageDelayed(message, delay);
    }

    /**
     * seek=true lets doStartPlay jump to the item's stored position when it is above 0.
     */
    public final void sendStart(boolean seek) {
        sendCommand(MSG_START_PLAYER, Boolean.valueOf(seek));
    }

    /**
     * Integer codes as this class uses them: 1 started (notifyStarted), 2 paused, 3 stopped, 5
     * error.
     */
    public final void notifyStateChanged(final int eventType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ExoMediaPlayer.this.stateListener != null) {
                    ExoMediaPlayer.this.stateListener.onStateChanged(eventType);
                }
            }
        });
    }

    public final void notifyError(final String errorMessage, final Throwable t) {
        // The first error wins. Later errors are dropped until something moves state out of ERROR.
        // State changes at once on the calling thread, while the callbacks are posted.
        if (state == ERROR) {
            return;
        }
        state = ERROR;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ExoMediaPlayer.this.listener != null) {
                    ExoMediaPlayer.this.listener.onError(errorMessage, t);
                }
                if (ExoMediaPlayer.this.stateListener != null) {
                    ExoMediaPlayer.this.stateListener.onStateChanged(5);
                }
            }
        });
        Logger.d(TAG, "notifyError " + errorMessage);
    }

    public final boolean isValidSource(String path) {
        if (TextUtils.isEmpty(path)) {
            notifyError("file_path_null", null);
            return false;
        }
        if (isNetworkUrl(path)) {
            return true;
        }
        if (path.startsWith("file://")) {
            return true;
        }

        SFile file = SFile.create(path);
        if (!file.exists()) {
            notifyError("file_not_exist", null);
            return false;
        }
        if (file.length() == 0L) {
            notifyError("file_length_zero", null);
            return false;
        }
        return true;
    }

    private void doCreatePlayer() {
        Logger.d(TAG, LogUtils.newBuilder("doCreatePlayer(): Current state = ").append(state.toString()).toString());
        // Installs a cookie manager that accepts cookies only from the original server as the
        // process-wide default, replacing whatever default was set before.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(
                ObjectStore.getContext(),
                null,
                0
        );
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
        // BufferLoadControl gets a DefaultAllocator that trims on reset and hands out 65536-byte
        // segments.
        player = ExoPlayerFactory.newSimpleInstance(renderersFactory, //
                trackSelector, //
                new BufferLoadControl(new DefaultAllocator(true, 65536),
                        15000, //
                        30000, //
                        100, //
                        5000, //
                        -1, //
                        true));

        player.addListener(playerEventListener);
        // Routes the player's video and audio debug events, including size changes, to this
        // object.
        player.addVideoDebugListener(this);
        player.addAudioDebugListener(this);
        // Keeps prepare from starting playback on its own. doPreparePlay turns it on only for
        // items to play when ready.
        player.setPlayWhenReady(false);
        player.addAnalyticsListener(new EventLogger(trackSelector));
    }

    /**
     * Runs on the playback thread. mediaData and PREPARING are set before the source is built, so
     * the player events that follow see the new item.
     */
    public final void doPreparePlay(PlayItem media) {
        Logger.d(TAG, "doPreparePlay(): Received message");

        if (player == null) {
            Logger.d(TAG, "doPreparePlay(): No player.");
            return;
        }
        try {
            Logger.d(TAG, "doPreparePlay(): Current state = " + state.toString());
            mediaData = media;
            state = PREPARING;
            Uri uri;
            if (isNetworkUrl(mediaData.path)) {
                uri = Uri.parse(mediaData.path);
            } else {
                if (mediaData.path.startsWith("content://")) {
                    mediaData.path = SFile.create(mediaData.path).toFile().getAbsolutePath();
                }
                uri = Uri.parse(Uri.encode(mediaData.path));
            }
            Logger.d(TAG, "doPreparePlay uri = " + uri);
            if (displayTarget != null) {
                doSetDisplay(displayTarget);
            }
            if (mediaData.playWhenReady) {
                player.setPlayWhenReady(true);
            }
            // buildMediaSource throws for unsupported content types. The catch below turns that
            // into "prepare_failed".
            player.prepare(buildMediaSource(uri, null));
            mainHandler.post(new PreparingNotifier(ExoMediaPlayer.this));
        } catch (Exception e) {
            notifyError("prepare_failed", e);
            Logger.d(TAG, "doPreparePlay(): Occure exception " + e.toString());
        }
    }

    /**
     * Reached through sendStart from READY after a prepare, or from doResumePlay in PREPARED or
     * PAUSED.
     */
    private void doStartPlay(boolean seek) {
        if ((mediaData == null) || //
                (player == null)) {
            Logger.d(TAG, "doStartPlay(): No media data or no media player.");
            return;
        }
        try {
            Logger.d(TAG, "doStartPlay(): Current state = " + state.toString());
            state = STARTED;
            player.setPlayWhenReady(true);
            //有开始位置时先seek
            if (mediaData.position > 0 && seek) {
                doSeekTo(mediaData.position);
            }
            notifyStarted();
        } catch (Exception e) {
            notifyError("start_media_error", e);
            Logger.d(TAG, "doStartPlay(): Occure exception " + e.toString());
        }

    }

    public final void notifyStarted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStarted();
                }
                if (ExoMediaPlayer.this.stateListener != null) {
                    ExoMediaPlayer.this.stateListener.onStateChanged(1);
                }
            }
        });
    }

    private void doPausePlay() {
        if ((mediaData == null) || (player == null)) {
            Logger.d(TAG, "doPausePlay(): No media data or no media player.");
            return;
        }
        // Pausing twice does nothing. A completed or released item cannot be paused.
        if (state == PAUSED) {
            StringBuilder builder = LogUtils.newBuilder("doPausePlay(): No action, mCurrentState = ");
            LogUtils.appendAndLog(state, builder, TAG);
            return;
        }

        if ((state == COMPLETED) || //
                (state == RELEASED)) {
            StringBuilder builder = LogUtils.newBuilder("doPausePlay(): can not pause, state = ");
            LogUtils.appendAndLog(state, builder, TAG);
            return;
        }
        try {
            Logger.d(TAG, "doPausePlay(): Current state = " + state.toString());
            // Pausing during PREPARING also works: state becomes PAUSED, READY then leaves it
            // alone, and a later start() takes the PAUSED branch with sendStart(false).
            state = PAUSED;
            mediaData.playWhenReady = false;
            player.setPlayWhenReady(false);
            notifyStateChanged(2);
        } catch (Exception e) {
            Logger.d(TAG, LogUtils.newBuilder("doPausePlay(): Occure exception ").append(e.toString()).toString());
        }
    }

    /**
     * Every branch marks the item to play when ready first, so a re-prepare started here also plays once
     * ready.
     */
    private void doResumePlay() {
        if ((mediaData == null) || (player == null)) {
            Logger.d(TAG, "doResumePlay(): No media data or no media player.");
            return;
        }

        StringBuilder builder = LogUtils.newBuilder("doResumePlay(): Current state = ");
        LogUtils.appendAndLog(state, builder, TAG);

        // Set before the switch, so even the default branch leaves a preparing item marked to
        // start on READY.
        mediaData.playWhenReady = true;
        switch (state) {
            case PREPARED: {
                // In PREPARED, a start position above 0 is sought before playing.
                sendStart(mediaData.position > 0);
                break;
            }
            case PAUSED: {
                sendStart(false);
                break;
            }
            case STOPPED:
            case RELEASED: {
                if (mediaData.position == mediaData.duration) {
                    mediaData.position = 0;
                }
                // Re-prepares the same item. startPrepare resets its position to startPosition.
                startPrepare(mediaData);
                break;
            }
            case COMPLETED: {
                // Clearing startPosition makes a completed item replay from the beginning, since
                // startPrepare copies it into position.
                startPosition = 0;
                mediaData.position = 0;
                startPrepare(mediaData);
                break;
            }
            case ERROR: {
                // Re-prepares at the last reported position, through restart's ERROR path.
                restart();
                break;
            }
            default: {
                StringBuilder invalidBuilder = LogUtils.newBuilder("doResumePlay(): Do nothing as invalid state = ");
                LogUtils.appendAndLog(state, invalidBuilder, TAG);
                break;
            }
        }
    }

    public final void doSeekTo(int position) {
        if ((mediaData == null) || (player == null)) {
            Logger.d(TAG, "doSeekTo(): No media data or no player.");
            return;
        }
        //如果当前是准备状态，则当前position会起作用
        StringBuilder builder = LogUtils.newBuilder("doSeekTo(): Current state = ");
        LogUtils.appendAndLog(state, builder, TAG);
        // While preparing, the requested position is ignored. The item's position is reset to
        // startPosition and reported, and the real seek happens after READY through doStartPlay.
        // For example, seekTo(8000) with startPosition 3000 reports 3000.
        if (state == PREPARING) {
            Logger.d(TAG, LogUtils.newBuilder("doSeekTo(): prepareing ").append(startPosition).toString());
            //如果已经在准备，则设置开始播放位置
            mediaData.position = startPosition;
            notifyProgress(mediaData.position);
            return;
        }
        try {
            mediaData.position = position;
            player.seekTo(position);
            // Cleared as soon as the seek is issued, not when the player confirms it, so the next
            // poll reads the player position again.
            seekInProgress = false;
            mainHandler.post(new SeekCompletedNotifier(ExoMediaPlayer.this));
        } catch (Exception e) {
            Logger.d(TAG, LogUtils.newBuilder("doSeekTo(): Occure exception ").append(e.toString()).toString());
        }
    }

    private void doStopPlay() {
        if ((mediaData == null) || (player == null)) {
            Logger.d(TAG, "stopPlay(): No media data or no media player.");
            return;
        }
        StringBuilder builder = LogUtils.newBuilder("doStopPlay(): Current state = ");
        LogUtils.appendAndLog(state, builder, TAG);
        // IDLE, STOPPED, ERROR and RELEASED are left untouched. player.stop() keeps the player, so
        // doResumePlay can prepare the item again.
        if ((state == PREPARING) || //
                (state == PREPARED) || //
                (state == STARTED) || //
                (state == PAUSED) || //
                (state == COMPLETED) || //
                (state == BUFFERING_START)) {
            try {
                state = STOPPED;
                player.stop();
                notifyStateChanged(3);
            } catch (Exception e) {
                Logger.d(TAG, LogUtils.newBuilder("doStopPlay(): Occure exception ").append(e.toString()).toString());
            }
        } else {
            StringBuilder nothingBuilder = LogUtils.newBuilder("doStopPlay(): Do nothing as state = ");
            LogUtils.appendAndLog(state, nothingBuilder, TAG);
        }
    }

    public final void doReleasePlayer() {
        try {
            Logger.d(TAG, "doReleasePlayer(): Current state = " + state.toString());
            // RELEASED is set even when there is no player. With player null, later commands
            // return early until reset() creates a new one.
            state = RELEASED;
            if (player != null) {
                player.release();
                player = null;
                displayTarget = null;
            }

        } catch (Exception e) {
            Logger.d(TAG, LogUtils.newBuilder("doReleasePlayer(): Release occure exception ").append(e.toString()).toString());
        }
    }


    /**
     * Accepts a SurfaceHolder, Surface or TextureView. A null sent while a target is attached
     * detaches it through the setter that matches the old target's type and clears displayTarget,
     * so the same target attached again is bound again.
     */
    public final void doSetDisplay(Object surface) {
        if (player == null) {
            Logger.d(TAG, "doSetDisplay(): No media player.");
            return;
        }
        try {
            Logger.d(TAG, "doSetDisplay(): Current state = " + state.toString());
            if (displayTarget != null && surface == null) {
                //clear video surface
                Logger.d(TAG, "doSetDisplay(): clear video surface");
                // The null argument goes through the setter that matches the old target's type,
                // which detaches it.
                if (displayTarget instanceof SurfaceHolder) {
                    player.setVideoSurfaceHolder((SurfaceHolder) surface);
                } else if (displayTarget instanceof Surface) {
                    player.setVideoSurface((Surface) surface);
                } else if (displayTarget instanceof TextureView) {
                    player.setVideoTextureView((TextureView) surface);
                }
                displayTarget = null;
                return;
            }
            // Binding the same object again is a no-op.
            if (displayTarget == surface) {
                return;
            }
            Logger.d(TAG, "doSetDisplay(): set video surface");
            displayTarget = surface;
            if (surface instanceof SurfaceHolder) {
                player.setVideoSurfaceHolder((SurfaceHolder) surface);
            } else if (surface instanceof Surface) {
                player.setVideoSurface((Surface) surface);
            } else if (surface instanceof TextureView) {
                player.setVideoTextureView((TextureView) surface);
            }
            // Attaching a surface marks the item to play when ready. In PREPARED, playback begins
            // on the player at once.
            mediaData.playWhenReady = true;
            if (state == PREPARED) {
                player.setPlayWhenReady(true);
            }

        } catch (Exception e) {
            Logger.d(TAG, LogUtils.newBuilder("doSetDisplay(): occur exception ").append(e.toString()).toString());
        }
    }

    public final synchronized void doSetVolume(int volumeInPercent) {
        if ((player == null)) {
            return;
        }
        Logger.d(TAG, LogUtils.newBuilder("doSetVolume(): Current volume = ").append(volume).toString());
        // The raw request is stored. Only the clamped copy is applied: 150 stores 150 and applies
        // 1.0, and 40 applies 0.4.
        volume = volumeInPercent;
        if (volumeInPercent < 0) {
            volumeInPercent = 0;
        } else if (volumeInPercent > 100) {
            volumeInPercent = 100;
        }
        player.setVolume(volumeInPercent * 0.01F);
    }

    public final boolean isNetworkUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtmp://");
    }

    public static String getLogTag() {
        return TAG;
    }

    public final void notifyProgress(final int position) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onProgressChanged(position);
                }

            }
        });
    }

    public final void startPrepare(PlayItem mediaData) {
        StringBuilder builder = LogUtils.newBuilder("startPrepare(): Current state = ");
        LogUtils.appendAndLog(state, builder, TAG);
        // Overwrites any position the item carried. This runs on the caller's thread before the
        // prepare is queued, and the queued prepare replaces any prepare still pending.
        mediaData.position = startPosition; //开始位置使用startPosition
        sendCommand(MSG_SET_DATA_SOURCE, mediaData);
    }

    public final MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // The type comes from the URI's extension, or from ".ext" when an override is given. For
        // example, "a.m3u8" gives HLS, and "a.mp4" gives OTHER with retryCount retries. Any other
        // type, such as SmoothStreaming, throws.
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri) : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH: {
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mediaDataSourceFactory).createMediaSource(uri);
            }
            case C.TYPE_HLS: {
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            }
            case C.TYPE_OTHER: {
                ExtractorMediaSource.Factory extractorFactory = new ExtractorMediaSource.Factory(mediaDataSourceFactory);
                extractorFactory.setMinLoadableRetryCount(retryCount);
                return extractorFactory.createMediaSource(uri);
            }
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Built lazily, once per instance. The external cache is preferred when writable, and audio
     * media types get their own subfolder. If mkdirs fails, the base cache dir is used.
     */
    public final synchronized SimpleCache getCache() {
        if (mCache != null) {
            return mCache;
        } else {
            Context context = ObjectStore.getContext();
            String path = null;

            if (context != null) {
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir == null || !cacheDir.canWrite()) {
                    cacheDir = context.getCacheDir();
                }

                // With no media type, the base cache dir is used directly, without a subfolder.
                if (mediaType == null) {
                    path = cacheDir.getAbsolutePath();
                } else {
                    File landingDir = new File(cacheDir, "ad_exoplayer_landing_cache");

                    // Matched on the enum's name, so any media type whose name contains "AUDIO"
                    // gets the "audios" subfolder.
                    if (mediaType.toString().contains("AUDIO")) {
                        landingDir = new File(landingDir, "audios");
                    }

                    landingDir.mkdirs();

                    if (landingDir.exists() && landingDir.isDirectory()) {
                        path = landingDir.getAbsolutePath();
                    } else {
                        path = cacheDir.getAbsolutePath();
                    }
                }
            }
            // With no context, path stays null, new File(path) throws NullPointerException, and
            // the constructor's catch absorbs it.
            File cacheDir = new File(path);
            // A folder already locked by another SimpleCache in this process is not reused, and
            // null is returned.
            if (!SimpleCache.isCacheFolderLocked(cacheDir)) {
                // The least recently used entries are evicted once the cache exceeds 50 MiB
                // (52,428,800 bytes).
                LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024);
                mCache = new SimpleCache(cacheDir, evictor);
                return mCache;
            }
        }
        return null;
    }
}
