package com.talnero.longevity.night;

import android.content.Context;

import com.talnero.core.CloudConfig;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;
import com.talnero.core.net.ServerTimeManager;
import com.talnero.core.utils.ScreenUtils;
import com.talnero.core.utils.time.TimeUtils;

public class NightNotifyHelper {

    private static final String DEFAULT_TIME_RANGE = "01:00-06:00";
    /**
     * Read once, when the class loads. A later cloud change to night_notify_switch takes effect
     * only in a new process.
     */
    private static boolean switchEnabled = CloudConfig.getBooleanConfig(ObjectStore.getContext(), "night_notify_switch", false);

    public static boolean shouldNotify(Context context) {
        // All four must hold: switch on, screen off, no notify stored for today, and now inside
        // the night window.
        return switchEnabled && ScreenUtils.isScreenOff(context) && !isNotifiedToday(context) && isInNightTimeScope(context);
    }

    public static void setLastNotifyTime(Context context, long time) {
        Settings settings = new Settings(context, "night_notify");
        settings.setLong("key_night_time", time);
    }

    /**
     * Reads the stored time with a default of 0 and compares its day against the server timestamp.
     */
    private static boolean isNotifiedToday(Context context) {
        Settings settings = new Settings(context, "night_notify");
        long lastShowTime = settings.getLong("key_night_time", 0);
        return TimeUtils.isSameDay(ServerTimeManager.getInstance().getServerTimestamp(), lastShowTime);
    }

    /**
     * The config must look like "HH:MM-HH:MM". For example, "01:00-06:00" gives a begin of 1:00
     * and an end of 6:00. Any parse failure, such as a missing dash or colon or a non-number,
     * falls through to a fixed 00:00 to 07:00 window.
     */
    public static boolean isInNightTimeScope(Context context) {
        try {
            String timeScopeStr = CloudConfig.getStringConfig(context, "night_notify_time", DEFAULT_TIME_RANGE);
            String[] timeScopeArr = timeScopeStr.split("-");
            String[] beginTimeArr = timeScopeArr[0].split(":");
            String[] endTimeArr = timeScopeArr[1].split(":");
            int beginHours = Integer.valueOf(beginTimeArr[0]);
            int beginMinutes = Integer.valueOf(beginTimeArr[1]);
            int endHours = Integer.valueOf(endTimeArr[0]);
            int endMinutes = Integer.valueOf(endTimeArr[1]);
            return TimeUtils.isCurrentInTimeScope(ServerTimeManager.getInstance().getServerTimestamp(), beginHours, beginMinutes, endHours, endMinutes);
        } catch (Exception e) {
        }
        return TimeUtils.isCurrentInTimeScope(ServerTimeManager.getInstance().getServerTimestamp(), 0, 0, 7, 0);
    }

}
