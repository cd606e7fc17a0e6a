/*
 * Holds the context in a public static field that is null until it is set, and one shared
 * SdkConfig whose helper hands out BeylaIdHelper's id lookup.
 */
package shareit.ad.context;

import android.content.Context;

import com.talnero.ads.openapi.apis.IBeylaIdHelper;
import com.talnero.beyla.util.BeylaIdHelper;

/** The ad SDK's application context, set at the SDK's start, and its config. */
public class AppContextHolder {
    public static Context context;
    public static final SdkConfig sdkConfig = new SdkConfig();

    public static Context get() {
        return context;
    }

    public static class SdkConfig {
        public IBeylaIdHelper getBeylaIdHelper() {
            return BeylaIdHelper::getBeylaId;
        }
    }
}
