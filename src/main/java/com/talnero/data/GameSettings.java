/*
 * Static accessors over a Settings store named "game_settings", opened again on every call through
 * ObjectStore's context, so ObjectStore must hold a context before any of them runs. Each save
 * commits at once and ignores whether the write succeeded.
 */
package com.talnero.data;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

/**
 * The game's own values: event start times and the user id. Unset values read 0 or "".
 */
public class GameSettings {
    private static Settings settings() {
        return new Settings(ObjectStore.getContext(), "game_settings");
    }

    public static void saveString(String key, String value) {
        settings().set(key, value);
    }

    public static String getString(String key) {
        return settings().get(key);
    }

    public static String getUserId() {
        // Nothing here writes user_id under its own method; saveString("user_id", ...) is what
        // fills it.
        return settings().get("user_id");
    }

    public static void saveGameStartTime(long time) {
        settings().setLong("game_start_time", time);
    }

    public static long getGameStartTime() {
        return settings().getLong("game_start_time");
    }

    public static void saveGameResumeTime(long time) {
        settings().setLong("game_resume_time", time);
    }

    public static long getGameResumeTime() {
        return settings().getLong("game_resume_time");
    }

    public static void saveGameLevelStartTime(String level, long time) {
        // The level name is appended to the key, so each level keeps its own start time: level "3"
        // uses game_level_start_time_3.
        settings().setLong("game_level_start_time_" + level, time);
    }

    public static long getGameLevelStartTime(String level) {
        return settings().getLong("game_level_start_time_" + level);
    }
}
