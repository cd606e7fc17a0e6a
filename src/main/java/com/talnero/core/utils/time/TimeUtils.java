/*
 * Compares millisecond times as calendar dates and as times of day in the device's default time
 * zone, each through a fresh Calendar.
 */
package com.talnero.core.utils.time;

import java.util.Calendar;

public class TimeUtils {
    public static boolean isSameDay(long time) {
        return isSameDay(System.currentTimeMillis(), time);
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = calendar(a);
        Calendar cb = calendar(b);
        // The year is checked as well because day-of-year repeats: the 10th of January of two
        // different years both have day 10.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whether the time of day of now lies in [begin, end); a scope whose end is before its begin
     * runs over midnight.
     */
    public static boolean isCurrentInTimeScope(long now, int beginHour, int beginMinute, int endHour, int endMinute) {
        Calendar c = calendar(now);
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int begin = beginHour * 60 + beginMinute;
        int end = endHour * 60 + endMinute;
        // Example, 22:00 to 06:00: begin 1320 exceeds end 360, so 23:30 (1410) and 05:59 (359) are
        // inside and 12:00 (720) is not; an equal begin and end match no minute at all.
        return begin <= end ? minute >= begin && minute < end : minute >= begin || minute < end;
    }

    private static Calendar calendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }
}
