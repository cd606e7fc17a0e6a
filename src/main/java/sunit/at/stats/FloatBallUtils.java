/*
 * Holds the float ball's shared helpers, all static and stateless. Events go straight to the event
 * library. Sizes are in pixels and come from system resources looked up by name. Saved positions
 * are read as "x,y" strings from the app settings, and a missing or bad value falls back to the
 * given default.
 */
package sunit.at.stats;

import android.content.Context;
import android.content.res.Resources;

import com.talnero.common.appertizers.Settings;
import com.talnero.openapi.BeylaEventUtil;

import java.util.HashMap;

/**
 * The float ball's event sending, sizes and saved positions. Sizes without a Context use the
 * system's display metrics.
 */
public class FloatBallUtils {

    /**
     * The context is not used; every event is sent with the same trailing false flag.
     */
    public static void sendStatsEvent(Context context, String eventName, HashMap<String, String> params) {
        BeylaEventUtil.onEventWithParam(eventName, params, false);
    }

    /**
     * Uses the system's density rather than a Context's. For example, at density 2.75, 10 dp gives
     * 27.5, which rounds to 28 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The x of an "x,y" setting, read from the default on a missing or bad value. */
    public static int readFirstIntSetting(Context context, String key, String defaultValue) {
        return readIntSetting(context, key, defaultValue, 0);
    }

    /**
     * Reads the y part. For example, "120,300" gives 300, and so does a default of "120,300" when
     * the stored value is "abc".
     */
    public static int readSecondIntSetting(Context context, String key, String defaultValue) {
        return readIntSetting(context, key, defaultValue, 1);
    }

    /**
     * A parse failure or a value without that part falls back to the default. The default must
     * itself hold an int at that index, or the fallback throws too.
     */
    private static int readIntSetting(Context context, String key, String defaultValue, int index) {
        try {
            return Integer.parseInt(new Settings(context).get(key, defaultValue).split(",")[index].trim());
        } catch (Exception e) {
            return Integer.parseInt(defaultValue.split(",")[index].trim());
        }
    }

    public static int getStatusBarHeight() {
        return systemDimension("status_bar_height");
    }

    /**
     * getIdentifier returns 0 when the platform has no such resource, and that case counts as no
     * navigation bar.
     */
    public static boolean hasNavigationBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight() {
        return systemDimension("navigation_bar_height");
    }

    /**
     * Unlike the sizes above, the screen sizes are read from the given context's resources.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Gives 0 when the platform lacks the named dimension, so callers get 0 rather than an
     * exception.
     */
    private static int systemDimension(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
