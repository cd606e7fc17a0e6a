/*
 * Tracks per-key playback for the promotion videos in one shared instance, with every method
 * synchronized so the maps can be touched from any thread. Only the bound view's reports count. A
 * report records position and duration and, for a key whose stage was set, moves the stage forward
 * by quarters. The start position of the next show is the last reported position, and reset
 * forgets both.
 */
package sunit.promotionvideo.manager;

import com.sunit.promotionvideo.view.PromotionMediaView;

import java.util.HashMap;
import java.util.Map;

/**
 * What was watched of each video, by its key: the progress stage reached, and the position and
 * duration last reported by the bound view, from which the next show resumes.
 */
public class PlayStatsManager {
    public enum ProgressStage {START, QUARTER, HALF, THREEQUARTER, COMPLETE}

    private static final PlayStatsManager instance = new PlayStatsManager();

    private final Map<String, ProgressStage> stages = new HashMap<>();
    /**
     * Holds the pair {position, duration} as last reported by the bound view.
     */
    private final Map<String, int[]> progress = new HashMap<>();
    private PromotionMediaView view;

    public static PlayStatsManager getInstance() {
        return instance;
    }

    /** From now on only this view's playback is counted. */
    public synchronized void bindView(PromotionMediaView view) {
        this.view = view;
    }

    /**
     * Keeps the bound view's position and moves a started video's stage on at each quarter
     * passed; a stage never goes back.
     */
    public synchronized void onProgress(PromotionMediaView from, String key, int position, int duration) {
        // Views are compared by identity, and a duration of 0 or less is dropped before any
        // division.
        if (from != view || duration <= 0) {
            return;
        }
        // Progress is kept even for a key with no stage, so its position can still be resumed.
        progress.put(key, new int[]{position, duration});
        ProgressStage stage = stages.get(key);
        // Only a key whose stage was set gets tracked here. This method never reaches COMPLETE;
        // only setStage does, and after that the stage stays.
        if (stage == null || stage == ProgressStage.COMPLETE) {
            return;
        }
        // Uses long arithmetic so 4 × position cannot overflow. For example, 45000 of 100000 gives
        // 1.8, which truncates to 1, so START becomes QUARTER. Any position past the end is capped
        // at 3, THREEQUARTER.
        int quarters = Math.min(3, (int) (4L * position / duration));
        if (quarters > stage.ordinal()) {
            stages.put(key, ProgressStage.values()[quarters]);
        }
    }

    public synchronized void reset(String key) {
        stages.remove(key);
        progress.remove(key);
    }

    public synchronized void setStage(String key, ProgressStage stage) {
        stages.put(key, stage);
    }

    public synchronized ProgressStage getStage(String key) {
        return stages.get(key);
    }

    /**
     * Gives the same value as getPosition: 0 for an unknown key.
     */
    public synchronized int getStartPosition(String key) {
        return getPosition(key);
    }

    public synchronized int getPosition(String key) {
        int[] reported = progress.get(key);
        return reported == null ? 0 : reported[0];
    }

    public synchronized int getDuration(String key) {
        int[] reported = progress.get(key);
        return reported == null ? 0 : reported[1];
    }
}
