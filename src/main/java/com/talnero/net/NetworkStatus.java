/*
 * Built only by getNetworkStatus, which takes one snapshot of the active network and sorts it into
 * three kinds; the instance never changes afterwards. Any connected network that is not wifi
 * counts as MOBILE, and only then is its subtype mapped to a generation.
 */
package com.talnero.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The active network: offline, wifi, or mobile with its generation.
 */
public class NetworkStatus {
    public enum NetType {OFFLINE, MOBILE, WIFI}

    public enum MobileDataType {UNKNOWN, MOBILE_2G, MOBILE_3G, MOBILE_4G}

    /**
     * Both are set once in the private constructor; mobileDataType is UNKNOWN unless netType is
     * MOBILE.
     */
    private final NetType netType;
    private final MobileDataType mobileDataType;

    private NetworkStatus(NetType netType, MobileDataType mobileDataType) {
        this.netType = netType;
        this.mobileDataType = mobileDataType;
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        NetworkInfo info = NetUtils.activeNetwork(context);
        // A network that exists but is still connecting counts as offline.
        if (info == null || !info.isConnected()) {
            return new NetworkStatus(NetType.OFFLINE, MobileDataType.UNKNOWN);
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return new NetworkStatus(NetType.WIFI, MobileDataType.UNKNOWN);
        }
        return new NetworkStatus(NetType.MOBILE, mobileDataType(info.getSubtype()));
    }

    private static MobileDataType mobileDataType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return MobileDataType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return MobileDataType.MOBILE_3G;
            // Example: an active LTE connection gives MOBILE with MOBILE_4G.
            case TelephonyManager.NETWORK_TYPE_LTE:
                return MobileDataType.MOBILE_4G;
            // Any subtype not listed above reads UNKNOWN.
            default:
                return MobileDataType.UNKNOWN;
        }
    }

    public NetType getNetType() {
        return netType;
    }

    public MobileDataType getMobileDataType() {
        return mobileDataType;
    }
}
