/*
 * Wraps one VideoPlayer for a single video and turns its listener callbacks into
 * ControllerCallback notifications and StatsAdapter statistics. start() creates and wires the
 * player on first use and restores the progress stage that PlayStatsManager holds under statsKey.
 * It then hands the URL and resume offset to the player. From there the four listener fields drive
 * everything: state events report buffering, pause and progress stats, completion marks the key
 * COMPLETE and clears the per-play flags, and size changes are cached and re-sent. The shared
 * state is the *StatsSent flags, lastEventType, the cached size and the player reference, which
 * release() or an error clears so the next start() builds a new player.
 */
package sunit.promotionvideo.controller;

import com.talnero.common.appertizers.Logger;

import sunit.promotionvideo.listener.MediaEventListener;
import sunit.promotionvideo.manager.PlayStatsManager;
import sunit.promotionvideo.manager.PlayerManager;
import sunit.promotionvideo.playback.VideoPlayerImpl;
import sunit.promotionvideo.player.VideoPlayer;

public class MediaVideoController {
    /**
     * Must be non-null, because every listener below calls it without a check; only
     * notifyVideoSize tests it.
     */
    public ControllerCallback callback;
    public boolean halfStatsSent = false;
    public boolean loop = true;
    public VideoPlayer player;
    public boolean playStatsSent = false;
    public boolean quarterStatsSent = false;
    public boolean soundEnabled = true;
    public boolean startStatsSent = false;
    /**
     * Each branch compares against lastEventType before it is overwritten at the end, so those
     * checks always see the previous event.
     */
    public VideoPlayer.StateListener stateListener = new VideoPlayer.StateListener() {
        public void onStateChanged(int eventType) {
            Logger.d("VP.MediaVideoController", "onEventChanged() : eventType = " + eventType);
            // Event 8 reports buffering start only while bufferingStatsSent is false, then sets
            // it. Event 1 reports buffering end only when the previous event was 8, and clears it
            // so that the next stall is reported too.
            if (eventType != 8) {
                if (eventType == 1) {
                    if (MediaVideoController.this.lastEventType == 8) {
                        StatsCallback statsCallback = MediaVideoController.this.statsCallback;
                        if (statsCallback != null) {
                            ((StatsAdapter) statsCallback).onBufferingEnd();
                        }
                        MediaVideoController.this.bufferingStatsSent = false;
                        Logger.d("VP.MediaVideoController", "statsBufferFinish");
                    }
                } else if (eventType == 2) {
                    StatsCallback statsCallback = MediaVideoController.this.statsCallback;
                    if (statsCallback != null) {
                        ((StatsAdapter) statsCallback).onPause();
                    }
                    Logger.d("VP.MediaVideoController", "statsPause");
                } else if (eventType != 3) {
                    if (eventType == 4) {
                        // Event 4 reports progress without requiring the previous event to be 1.
                        // It then clears the play and start flags so the next onStarted records
                        // them again.
                        MediaVideoController.reportPlaybackStats(MediaVideoController.this, false);
                        MediaVideoController.this.playStatsSent = false;
                        MediaVideoController.this.startStatsSent = false;
                    }
                } else {
                    // Event 3 reports progress only if the previous event was 1; for example, the
                    // sequence 8 then 3 sends nothing. Only playStatsSent is cleared here, so
                    // start stats are not repeated.
                    MediaVideoController.reportPlaybackStats(MediaVideoController.this, true);
                    MediaVideoController.this.playStatsSent = false;
                }
            } else if (!MediaVideoController.this.bufferingStatsSent) {
                StatsCallback statsCallback = MediaVideoController.this.statsCallback;
                if (statsCallback != null) {
                    ((StatsAdapter) statsCallback).onBufferingStart();
                }
                MediaVideoController.this.bufferingStatsSent = true;
                Logger.d("VP.MediaVideoController", "statsBuffering");
            }
            // Recorded after the branches so the checks above used the prior code; the callback
            // still receives every code, including repeated 8s that were not reported.
            MediaVideoController.this.lastEventType = eventType;
            MediaVideoController.this.callback.onEventChanged(eventType);
        }
    };
    /**
     * Optional; when set it must be a StatsAdapter, because each use casts it.
     */
    public StatsCallback statsCallback;
    public boolean bufferingStatsSent = false;
    /**
     * Resume offset read from PlayStatsManager in start(), passed to setDataSource and reported as
     * the start of progress stats.
     */
    public int startPosition = 0;
    public int videoWidth;
    public int videoHeight;
    public boolean autoStart = true;
    public boolean threeQuarterStatsSent = false;
    public int playCount = 0;
    public MediaEventListener playerListener = new MediaEventListener() {
        public void onCompleted() {
            Logger.d("VP.MediaVideoController", " ============================  onCompleted");
            MediaVideoController.this.callback.onCompleted();
            // The stage is written after the reset, so this key ends the call marked COMPLETE,
            // which isComplete() reads.
            PlayStatsManager.getInstance().reset(MediaVideoController.this.statsKey);
            PlayStatsManager.getInstance().setStage(MediaVideoController.this.statsKey, PlayStatsManager.ProgressStage.COMPLETE);
            MediaVideoController mediaVideoController = MediaVideoController.this;
            if (mediaVideoController.player != null) {
                StatsCallback statsCallback = mediaVideoController.statsCallback;
                if (statsCallback != null) {
                    // onComplete gets the full duration and the play count built up by start().
                    VideoPlayer videoPlayer = mediaVideoController.player;
                    ((StatsAdapter) statsCallback).onComplete(videoPlayer.getDuration(), mediaVideoController.playCount);
                }
                Logger.d("VP.MediaVideoController", "statsComplete");
            }
            // Clearing every flag and startTime lets the next play report start again. start()
            // does not restore them afterwards because none of its branches matches the COMPLETE
            // stage.
            MediaVideoController.this.quarterStatsSent = false;
            MediaVideoController.this.halfStatsSent = false;
            MediaVideoController.this.threeQuarterStatsSent = false;
            MediaVideoController.this.playStatsSent = false;
            MediaVideoController.this.startStatsSent = false;
            MediaVideoController.this.startTime = 0L;
        }

        public void onError(String reason, Throwable error) {
            Logger.d("VP.MediaVideoController", "onError() : reason = " + reason);
            // Dropping the reference makes onPrepared and onStarted return early and makes the
            // next start() create a fresh player.
            if (MediaVideoController.this.player != null) {
                MediaVideoController.this.player = null;
            }
            MediaVideoController.this.callback.onError(reason, error);
        }

        public void onPrepared() {
            Logger.d("VP.MediaVideoController", " ============================   onPrepared()");
            // Ignores preparation finishing after the player was released or failed.
            if (MediaVideoController.this.player == null) {
                return;
            }
            MediaVideoController.this.callback.onPrepared();
        }

        public void onPreparing() {
            Logger.d("VP.MediaVideoController", "   ============================  onPreparing()");
            MediaVideoController.this.callback.onPreparing();
        }

        public void onSeekCompleted() {
            Logger.d("VP.MediaVideoController", "onSeekCompleted()");
        }

        public void onStarted() {
            Logger.d("VP.MediaVideoController", " ============================   onStarted()");
            if (MediaVideoController.this.player == null) {
                return;
            }
            MediaVideoController.this.callback.onStarted();
            // Start first, then play; each is guarded by its flag, so a resumed video whose stage
            // is already past START sends nothing new.
            MediaVideoController.this.statsStart();
            MediaVideoController.this.statsPlay();
        }

        public void onBuffering() {
            Logger.d("VP.MediaVideoController", " ============================    onBuffering()");
        }
    };
    public VideoPlayer.VideoSizeListener videoSizeListener = new VideoPlayer.VideoSizeListener() {
        public void onVideoSizeChange(int width, int height) {
            // The fields are set before notifyVideoSize, which reads them; a size of 1280x0 fires
            // onVideoSizeChanged but no onFrameSizeChanged.
            MediaVideoController.this.videoWidth = width;
            MediaVideoController.this.videoHeight = height;
            MediaVideoController.this.callback.onVideoSizeChanged(width, height);
            MediaVideoController.this.notifyVideoSize();
        }
    };
    public VideoPlayer.ProgressListener progressListener = new VideoPlayer.ProgressListener() {
        public void durationChanged(int duration) {
        }

        // The playback position is forwarded as onSeekTo.
        public void onProgressChanged(int position) {
            MediaVideoController.this.callback.onSeekTo(position);
        }

        public void onBufferUpdate(int bufferedPercent) {
            MediaVideoController.this.callback.onBufferUpdate(bufferedPercent);
        }
    };
    public String sourceUrl = null;
    public String statsKey = null;
    public long startTime = 0;
    /**
     * -1 matches no event code, so an event 1 arriving as the first event cannot report buffering
     * end.
     */
    public int lastEventType = -1;

    public MediaVideoController(ControllerCallback controllerCallback, String statsKey) {
        this.callback = controllerCallback;
        this.statsKey = statsKey;
    }

    public boolean isComplete() {
        return PlayStatsManager.getInstance().getStage(this.statsKey) == PlayStatsManager.ProgressStage.COMPLETE;
    }

    public void createPlayer() {
        // start() casts this player to VideoPlayerImpl, so the factory must return that type; all
        // four listeners attached below share this controller's state.
        this.player = PlayerManager.getInstance().createPlayer();
        this.player.reset();
        this.player.setPlayListener(this.playerListener);
        this.player.setOnVideoSizeListener(this.videoSizeListener);
        this.player.setOnProgressListener(this.progressListener);
        this.player.setOnStateListener(this.stateListener);
    }

    public void start(String url, boolean autoStart, boolean loop) {
        Logger.d("VP.MediaVideoController", "mPlayerWrapper = " + this.player);
        if (this.player == null) {
            createPlayer();
        }
        // onReset is sent on every start, before the data source is set, even when the player is
        // reused.
        this.callback.onReset();
        ((VideoPlayerImpl) this.player).setAutoStart(autoStart);
        this.sourceUrl = url;
        this.loop = loop;
        this.autoStart = autoStart;
        this.startTime = System.currentTimeMillis();
        this.startPosition = PlayStatsManager.getInstance().getStartPosition(this.statsKey);
        PlayStatsManager.ProgressStage stage = PlayStatsManager.getInstance().getStage(this.statsKey);
        // Restore the progress stats already reported for this video
        if (stage == PlayStatsManager.ProgressStage.START) {
            this.startStatsSent = true;
        } else if (stage == PlayStatsManager.ProgressStage.QUARTER) {
            this.startStatsSent = true;
            this.quarterStatsSent = true;
        } else if (stage == PlayStatsManager.ProgressStage.HALF) {
            this.startStatsSent = true;
            this.quarterStatsSent = true;
            this.halfStatsSent = true;
        } else if (stage == PlayStatsManager.ProgressStage.THREEQUARTER) {
            this.startStatsSent = true;
            this.quarterStatsSent = true;
            this.halfStatsSent = true;
            this.threeQuarterStatsSent = true;
        }
        Logger.d("VP.MediaVideoController", "start");
        // The resume offset goes to the player together with the URL.
        this.player.setDataSource(url, this.startPosition);
        int position = this.startPosition;
        // A resume at a non-zero position counts as a play only when nothing was counted yet. A
        // first call at 5000 gives playCount 1, a second call at 5000 keeps 1, and a call at 0
        // makes it 2.
        if (position == 0 || this.playCount == 0) {
            this.playCount++;
        }
    }

    public int getDuration() {
        VideoPlayer videoPlayer = this.player;
        if (videoPlayer == null) {
            // 0 means no player exists yet or it was released or failed.
            return 0;
        }
        return videoPlayer.getDuration();
    }

    public void setMuted(boolean muted) {
        // With sound enabled, volume is 0 when muted and 100 otherwise; with sound disabled the
        // player is forced to 0 whatever muted says.
        if (this.soundEnabled) {
            this.callback.setVolume(true, muted);
            VideoPlayer videoPlayer = this.player;
            if (videoPlayer != null) {
                videoPlayer.setVolume(muted ? 0 : 100);
            }
            StatsCallback statsCallback = this.statsCallback;
            if (statsCallback != null) {
                ((StatsAdapter) statsCallback).onMuteChanged(muted);
            }
        } else {
            this.callback.setVolume(false, muted);
            VideoPlayer videoPlayer = this.player;
            if (videoPlayer != null) {
                videoPlayer.setVolume(0);
            }
            StatsCallback statsCallback = this.statsCallback;
            if (statsCallback != null) {
                ((StatsAdapter) statsCallback).onUnmuteChanged(muted);
            }
        }
    }

    /**
     * Sends progress stats only when a player exists and reports a non-zero position and duration.
     * When requirePlaying is true, the previous state event must also have been 1. It is static
     * and takes the controller so the state listener can call it.
     */
    public static void reportPlaybackStats(MediaVideoController controller, boolean requirePlaying) {
        if (controller.player != null && (!requirePlaying || controller.lastEventType == 1) && controller.player.getCurrentPosition() != 0 && controller.player.getDuration() != 0) {
            StatsCallback statsCallback = controller.statsCallback;
            if (statsCallback != null) {
                int duration = controller.player.getDuration();
                int startPosition = controller.startPosition;
                int currentPosition = controller.player.getCurrentPosition();
                int videoHeight = controller.videoHeight;
                int videoWidth = controller.videoWidth;
                ((StatsAdapter) statsCallback).onProgressStats(duration, startPosition, currentPosition, videoHeight, videoWidth);
            }
        }
    }

    private void statsStart() {
        if (this.player == null) {
            return;
        }
        Logger.d("VP.MediaVideoController", "statsStart pos : " + this.player.getCurrentPosition());
        // Set once per play. start() presets it from a stored stage, and event 4 or completion
        // clears it.
        if (this.startStatsSent) {
            return;
        }
        StatsCallback statsCallback = this.statsCallback;
        if (statsCallback != null) {
            StatsAdapter statsAdapter = (StatsAdapter) statsCallback;
            // The stage is stored under the adapter's media id. Without an adapter or media info
            // nothing is stored, but the flag is still set.
            if (statsAdapter.mediaInfo != null) {
                PlayStatsManager.getInstance().setStage(statsAdapter.mediaInfo.id, PlayStatsManager.ProgressStage.START);
            }
        }
        this.startStatsSent = true;
        Logger.d("VP.MediaVideoController", "statsStart");
    }

    private void statsPlay() {
        // Assumes a player exists, as its only caller onStarted has already checked.
        int currentPosition = this.player.getCurrentPosition();
        if (this.playStatsSent) {
            return;
        }
        Logger.d("VP.MediaVideoController", "statsPlay : " + currentPosition);
        this.playStatsSent = true;
    }

    public void release() {
        if (this.player == null) {
            return;
        }
        Logger.d("VP.MediaVideoController", "releasePlayer");
        // Pauses, then drops the reference so the next start() builds a new player.
        this.player.pause();
        this.player = null;
    }

    public void notifyVideoSize() {
        // A zero in either dimension means the size is not known yet, so nothing is sent.
        if (this.videoWidth == 0 || this.videoHeight == 0) {
            return;
        }
        if (this.callback != null) {
            this.callback.onFrameSizeChanged(this.videoWidth, this.videoHeight);
        }
    }
}
