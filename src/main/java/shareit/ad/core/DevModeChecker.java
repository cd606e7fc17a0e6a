/*
 * Decides dev mode from the running app's debuggable manifest flag alone.
 */
package shareit.ad.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DevModeChecker {
    /** A debuggable build is in dev mode. */
    public static boolean isDevMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
