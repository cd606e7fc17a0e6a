/*
 * Holds one promoted game's data and turns it into actions: a rounded icon loaded with Glide, an
 * Intent chosen by jumpType (1 Play Store, 2 share link, 5 liberty link, while 3, 4 and 6 need
 * only a non-empty jumpUrl), a Play page launch, or an in-app download. The three get...Intent
 * methods each build their Intent once. They cache it in the matching field only when some
 * activity resolves it, and they may rewrite jumpUrl or friendLinkUrl along the way.
 * isJumpAvailable runs those getters, so calling it fills the caches. Opening Play registers the
 * static install receiver, and startDownload writes its request into InnerDownloadUtil's static
 * fields, which every item shares.
 */
package sunit.promotionvideo.item;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.sunit.promotionvideo.R;
import com.talnero.ads.download.AdDownloadParams;
import com.talnero.ads.download.AdSdkDownloaderManager;
import com.talnero.ads.download.InnerDownloadManager;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.utils.CommonUtils;

import sunit.at.download.FinalUrlCallback;
import sunit.at.download.InnerDownloadCallback;
import sunit.at.download.InnerDownloadUtil;
import sunit.at.receiver.ApkInstallReceiver;
import sunit.promotionvideo.util.LogUtils;

public class BaseVideoItem {
    public int gameId;
    public int jumpType;
    public String packageName;
    public int versionCode;
    public String videoUrl;
    public String gameName;

    public String jumpUrl;
    public String gpUrl;
    public String friendLinkUrl;
    public String apkSign;


    /**
     * Drawable resource that loadIcon shows while the remote icon is loading.
     */
    public int placeholderRes = R.drawable.video_game_big_icon;

    public String iconUrl;

    /**
     * Caches filled by the matching get...Intent method; once non-null they are returned as they
     * are, even if jumpType or the URLs change later.
     */
    public Intent libertyIntent;
    public Intent marketIntent;
    public Intent shareIntent;

    public String id;

    /**
     * A single receiver shared by all items; registerReceiver replaces it, so this field only
     * tracks the package and jumpType of the most recent registration.
     */
    public static ApkInstallReceiver receiver;

    public void loadIcon(Context context, ImageView imageView, String iconUrl) {

        // The radius comes from the application context rather than the passed one, so it is the
        // same whichever screen calls.
        int imageRadius = ObjectStore.getContext().getResources().getDimensionPixelSize(R.dimen.common_dimens_5dp);

        // With no URL the ImageView is left untouched and does not even get the placeholder.
        if (TextUtils.isEmpty(iconUrl)) return;
        Glide.with(context).load(iconUrl)
                .transform(new RoundedCorners(imageRadius))
                .placeholder(placeholderRes)
                .into(imageView);
    }

    public static void unregisterReceiver(Context context) {
        if (receiver != null) {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, so failures are swallowed; the field still holds the old instance
            // afterwards.
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {

            }
        }
    }

    public final Intent getMarketIntent(Context context) {
        if (marketIntent != null) {
            return marketIntent;
        }
        // Only jumpType 1 builds a Play Store Intent from jumpUrl; other types return null unless
        // an Intent is already cached, for example one stored by openGooglePlay.
        if (jumpType != 1) {
            return null;
        }
        try {
            Uri uri = Uri.parse(jumpUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The Intent is kept only if some activity on the device can handle it; otherwise null
            // is returned, and the next call builds it again.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                marketIntent = intent;
            }
        } catch (Exception e) {

        }
        return marketIntent;
    }

    public final Intent getLibertyIntent(Context context) {
        if (libertyIntent != null) {
            return libertyIntent;
        }
        if (jumpType != 5) {
            return null;
        }
        String portal = "stvsdk_" + context.getPackageName();
        if (TextUtils.isEmpty(jumpUrl)) {
            // An empty jumpUrl gets a default link that already carries both parameters, so the
            // checks below add nothing to it.
            jumpUrl = "libertys://gamedetail/40?portal=" + portal + "&game_id=" + gameId;
        }
        if (!jumpUrl.contains("portal")) {
            if (!jumpUrl.contains("?")) {
                jumpUrl = jumpUrl + "?portal=" + portal;
            } else {
                jumpUrl = jumpUrl + "&portal=" + portal;
            }
        }

        if (!jumpUrl.contains("game_id")) {
            if (!jumpUrl.contains("?")) {
                jumpUrl = jumpUrl + "?game_id=" + gameId;
            } else {
                jumpUrl = jumpUrl + "&game_id=" + gameId;
            }

        }
        try {
            // URI_INTENT_SCHEME parses intent-style URIs. Component and selector are then cleared
            // and the action is forced to VIEW with BROWSABLE, so the parsed string cannot pin a
            // specific component.
            final Intent intent = Intent.parseUri(jumpUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setAction(Intent.ACTION_VIEW);
            // setFlags replaces any flags parsed from the URI with NEW_TASK alone, which
            // startActivity needs when the context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                libertyIntent = intent;
            }
        } catch (final Exception e) {

        }
        return libertyIntent;
    }

    public final Intent getShareIntent(Context context) {
        if (shareIntent != null) {
            return shareIntent;
        }
        if (jumpType != 2) {
            return null;
        }
        // Applies the same parameter rewriting as getLibertyIntent, but to friendLinkUrl, with a
        // different default link.
        String portal = "stvsdk_" + context.getPackageName();
        if (TextUtils.isEmpty(friendLinkUrl)) {
            friendLinkUrl = "shareits://gamedetail/40?portal=" + portal + "&game_id=" + gameId;
        }

        if (!friendLinkUrl.contains("portal")) {
            if (!friendLinkUrl.contains("?")) {
                friendLinkUrl = friendLinkUrl + "?portal=" + portal;
            } else {
                friendLinkUrl = friendLinkUrl + "&portal=" + portal;
            }
        }

        if (!friendLinkUrl.contains("game_id")) {
            if (!friendLinkUrl.contains("?")) {
                friendLinkUrl = friendLinkUrl + "?game_id=" + gameId;
            } else {
                friendLinkUrl = friendLinkUrl + "&game_id=" + gameId;
            }
        }

        try {
            Intent intent = Intent.parseUri(friendLinkUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {//handle share
                //share to a friend;
                shareIntent = intent;
            }
        } catch (Exception e) {

        }
        return shareIntent;
    }

    /**
     * True when a jump target is available and the installed game is missing or older than the promoted version.
     */
    public boolean isJumpAvailable(Context context) {
        // && binds tighter than ||, so each jumpType test pairs only with its own jumpUrl check.
        // Evaluation short-circuits: getShareIntent and getLibertyIntent run only when the earlier
        // tests failed, and each getter that does run may cache an Intent or rewrite a URL.
        boolean canJump = (getMarketIntent(context) != null
                || getShareIntent(context) != null
                || jumpType == 3 && !TextUtils.isEmpty(jumpUrl)
                || jumpType == 4 && !TextUtils.isEmpty(jumpUrl)
                || getLibertyIntent(context) != null
                || jumpType == 6 && !TextUtils.isEmpty(jumpUrl));

        if (!canJump) return canJump;


        // Example: a promoted versionCode of 12 with 10 installed gives true, and with 12
        // installed gives false; a negative lookup result also gives true.
        int gameVersionCode = CommonUtils.getVersionCodeByPkgName(context, packageName);
        return (gameVersionCode < 0 || gameVersionCode < versionCode);

    }


    @Override
    public String toString() {
        return String.format("[gameId = %s, jumpType = %s, pkgName = %s," +
                        " versionCode = %s," +
                        "videoUrl = %s, jumpUrl = %s, gpUrl = %s," +
                        " friendLinkUrl = %s," +
                        "iconUrl = %s, gameName = %s]",
                gameId, jumpType, packageName, versionCode, videoUrl, jumpUrl, gpUrl, friendLinkUrl, iconUrl, gameName);
    }

    public final void registerReceiver(Context context) {
        // Unregistering first means at most one receiver is registered through the static field
        // when several items are opened in turn.
        unregisterReceiver(context);
        receiver = new ApkInstallReceiver(packageName, jumpType);
        receiver.register(context);
    }

    public final void startDownload(Context context, String tag, VideoItem videoItem) {
        // This item's own jumpUrl gates the call, while the URL actually downloaded is the one
        // from videoItem.
        if (TextUtils.isEmpty(jumpUrl))
            return;
        // A shared flag allows one download request at a time across all items; this method sets
        // the flag but never clears it.
        if (InnerDownloadUtil.downloading.get()) {
            Logger.i("InnerDownloadUtil", tag + " isRequesting download");
            return;
        }
        InnerDownloadUtil.downloading.set(true);
        // These statics describe the single active request and are only overwritten once the flag
        // allows a new one.
        InnerDownloadUtil.videoItem = videoItem;
        InnerDownloadUtil.downloadUrl = videoItem.getJumpUrl();
        InnerDownloadUtil.packageName = videoItem.packageName;
        InnerDownloadUtil.versionCode = videoItem.getVersionCode();
        InnerDownloadUtil.jumpType = videoItem.jumpType;

        String jumpUrl = videoItem.getJumpUrl();
        String pkgUrl = videoItem.gpUrl;
        String name = videoItem.getGameName();
        int versionCode = videoItem.getVersionCode();
        String packageName = videoItem.packageName;
        name = TextUtils.isEmpty(name) ? packageName : name;
        // status 1: the file is already downloaded
        if (InnerDownloadManager.getDownloadStatus(jumpUrl) == 1) {
            // Status 1 skips the downloader and goes straight to completion handling with the
            // existing file.
            String filePath = InnerDownloadManager.getFilePath(jumpUrl);
            Logger.d("InnerDownloadUtil", "onDownloadComplete, path is :" + filePath);
            InnerDownloadUtil.onDownloadComplete(filePath, true);
        } else {
            // Otherwise the download starts at once, with jumpUrl as the main URL, gpUrl as the
            // second, and the two callbacks attached.
            AdSdkDownloaderManager.unifiedDownloader(context, new AdDownloadParams.Builder()
                    .appendPkgInfo(packageName, "", versionCode, name, 0L)
                    .appendUrls(jumpUrl, pkgUrl, new String[]{""})
                    .appendIsInnerDownload(true)
                    .appendCallbacks(new InnerDownloadCallback(), new FinalUrlCallback(jumpUrl, context, packageName))
                    .actionType(0)
                    .portal("sunit_video_promote")
                    .autoStart(true)
                    .build());
        }
        // The notification-click receiver and the handler thread are set up on both paths, and
        // every call creates new instances of them.
        IntentFilter filter = new IntentFilter("com.sunit.download.notify.click");
        InnerDownloadUtil.installReceiver = new InnerDownloadUtil.InstallResultReceiver();
        context.registerReceiver(InnerDownloadUtil.installReceiver, filter);

        InnerDownloadUtil.handlerThread = new InnerDownloadUtil.InstallHandlerThread();
        InnerDownloadUtil.handlerThread.start();
    }

    /**
     * Opens the game's Google Play page and registers the receiver.
     */
    public final void openGooglePlay(final Context context) {
        Intent intent;
        // Without a package name nothing opens and no receiver is registered.
        if (TextUtils.isEmpty(packageName)) {
            intent = null;
        } else {
            // gpUrl is overwritten with the Play details URL built from packageName, replacing any
            // value from the server.
            gpUrl = LogUtils.newBuilder("https://play.google.com/store/apps/details?id=").append(packageName).toString();
            try {
                Uri uri = Uri.parse(gpUrl);

                Intent marketViewIntent = new Intent(Intent.ACTION_VIEW, uri);
                marketViewIntent.setPackage("com.android.vending");
                marketViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (marketViewIntent.resolveActivity(context.getPackageManager()) != null) {
                    marketIntent = marketViewIntent;
                }
            } catch (Exception e) {

            }
            // If the new Intent did not resolve, this falls back to whatever marketIntent already
            // held, such as one cached by getMarketIntent.
            intent = marketIntent;
        }
        if (intent == null || context == null) {
            return;
        }
        context.startActivity(intent);
        // The install receiver is registered only after the Play page has been launched.
        registerReceiver(context);
    }
}
