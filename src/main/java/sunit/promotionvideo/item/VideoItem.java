/*
 * Adds accessors, a network check and a JSON factory to BaseVideoItem. parse builds an item from
 * one server entry. It drops the entry when it lacks a gameId or packageName, or when the
 * installed copy of that package is already at or above the promoted version.
 */
package sunit.promotionvideo.item;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.net.NetworkStatus;
import com.talnero.utils.CommonUtils;

import java.util.UUID;

import org.json.JSONObject;

import sunit.promotionvideo.util.LogUtils;

public class VideoItem extends BaseVideoItem {

    public String getJumpUrl() {
        return jumpUrl;
    }


    /**
     * Counts Wi-Fi and 2G, 3G or 4G mobile as usable. Offline, unknown or other mobile types,
     * other network types, a null status and any exception all leave netType at -1 and return
     * false.
     */
    public boolean isNetworkUsable() {
        Context context = ObjectStore.getContext();
        boolean result = true;
        int netType = -1;
        try {

            NetworkStatus status = NetworkStatus.getNetworkStatus(context);
            if (status != null) {
                if (status.getNetType() == NetworkStatus.NetType.MOBILE) {
                    // 可以使用的网络有2G, 3G, 4G
                    if (status.getMobileDataType() == NetworkStatus.MobileDataType.UNKNOWN) {
                        netType = -1;
                    } else if (status.getMobileDataType() == NetworkStatus.MobileDataType.MOBILE_2G) {
                        netType = 1;
                    } else if (status.getMobileDataType() == NetworkStatus.MobileDataType.MOBILE_3G) {
                        netType = 2;
                    } else if (status.getMobileDataType() == NetworkStatus.MobileDataType.MOBILE_4G) {
                        netType = 4;
                    } else {
                        netType = -1;
                    }
                } else if (status.getNetType() == NetworkStatus.NetType.WIFI) {
                    netType = 8;
                } else if (status.getNetType() == NetworkStatus.NetType.OFFLINE) {
                    netType = -1;
                } else {
                    netType = -1;
                }
            }
        } catch (Exception e) {
            netType = -1;
        }
        if (netType == -1) {
            result = false;
        }
        return result;
    }

    public static VideoItem parse(Context context, JSONObject jo) {
        VideoItem item = new VideoItem();
        try {
            // Each parse assigns a fresh random id, so parsing the same entry twice yields two
            // distinct ids.
            item.id = UUID.randomUUID().toString();
            item.gameId = jo.optInt("gameId", 0);
            // Missing keys default to jumpType 3 and versionCode -1, and optString returns an
            // empty string for any missing text field.
            item.jumpType = jo.optInt("jumpType", 3);
            item.versionCode = jo.optInt("versionCode", -1);
            item.videoUrl = jo.optString("videoUrl");
            item.jumpUrl = jo.optString("jumpUrl");
            item.apkSign = jo.optString("apkSign");
            item.iconUrl = jo.optString("iconUrl");
            item.gameName = jo.optString("gameName");
            item.packageName = jo.optString("packageName");
            item.gpUrl = jo.optString("gpUrl");
        } catch (Exception e) {
            Logger.e("VP.VideoItem", String.format("#parseJson e = %s", e));
        }

        // gameId 0 is also the missing-key default, so an entry whose gameId really is 0 is
        // rejected as well.
        if (item.gameId == 0 || TextUtils.isEmpty(item.packageName)) {
            Logger.i("VP.VideoItem", LogUtils.newBuilder("#parseJson : appInfo.gameId = ").append(item.gameId).append(", appInfo.packageName = ").append(item.packageName).toString());
            return null;
        }
        int curGameCode = CommonUtils.getVersionCodeByPkgName(context, item.packageName);
        // Example: with code 10 installed, a promoted versionCode of 10 or less is rejected and 11
        // is kept, as is the default -1 rejected. A lookup result of 0 or below keeps the item
        // whatever its version.
        if (curGameCode > 0 && item.versionCode <= curGameCode) {
            return null;
        }
        return item;
    }

    public String getGameName() {
        return gameName;
    }

    public int getVersionCode() {
        return versionCode;
    }

}
