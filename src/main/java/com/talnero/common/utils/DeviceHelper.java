/*
 * Static lookups of device identity, SIM and memory facts, each read straight from a system
 * service or from a Settings store named "device". The id and SIM lookups turn a missing value, a
 * missing service or a refused permission into "" or 0, so callers can put the results into
 * requests as they are.
 */
package com.talnero.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.talnero.common.appertizers.Settings;

import java.util.UUID;

/**
 * Device facts that the SDK's requests and stats carry.
 */
public class DeviceHelper {
    private static final String KEY_DEVICE_ID = "device_id";

    /** A random id made once and kept in the settings. */
    public static String getOrCreateDeviceId(Context context) {
        Settings settings = new Settings(context, "device");
        String id = settings.get(KEY_DEVICE_ID);
        // Empty means never made, since get(key) reads "" for a missing key; the new id is 32 hex
        // characters, a UUID without its four dashes.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            // Stored before returning, so later calls return this same id until the app's stored
            // data is cleared.
            settings.set(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static String getAndroidID(Context context) {
        String id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The advertising id comes from Google Play services, which this build does not have. */
    public static String getGAID(Context context) {
        return "";
    }

    public static int supportSimCount(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getPhoneCount reports the phone slots the device has, not the SIMs inserted.
        return tm == null ? 0 : tm.getPhoneCount();
    }

    public static int activeSimCount(Context context) {
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return sm == null ? 0 : sm.getActiveSubscriptionInfoCount();
        } catch (SecurityException e) {
            return 0;
        }
    }

    public static long getAvailMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }

    public static long getTotalMemory() {
        return Runtime.getRuntime().maxMemory();
    }
}
