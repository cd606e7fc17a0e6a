/*
 * Static entry points that route game requests to the sdk and activity held by GameApp.instance(),
 * and send advert and resume events back as named messages through the activity's SendMsgToUnity.
 * Calls that show UI or start activities are posted to the activity's UI thread. Ready checks,
 * banner hiding, analytics and social calls run on the caller's thread. Every method needs
 * GameApp.onCreate to have run first, and the ones that use ctx also need SetActivity to have
 * supplied an activity.
 */
package com.ralvivo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.ralvivo.sdk_module_core.advert.AdvertPacket;
import com.ralvivo.sdk_module_core.analy.AnalyPacket;

public class MuTaoBridge {
    public static final String TAG=MuTaoBridge.class.getSimpleName();
    /**
     * Gate for AppOpenInternet: while this is false, which is its initial value, that method
     * returns at once. Nothing in this class sets it to true.
     */
    public static boolean IsAppInternetShow = false;

    public static void InitSdk() {
        Log.d(TAG, "InitSdk");
    }

    public static void AdvertBannerShow() {
        Log.d(TAG, "AdvertBannerShow");
        // Showing the banner touches views, so the call is posted to the activity's UI thread.
        // This method returns before the banner is actually shown.
        GameApp.instance().ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameApp.instance().sdk.AdvertBannerShow();
            }
        });
    }

    public static void AdvertBannerHide() {
        Log.d(TAG, "AdvertBannerHide");

        GameApp.instance().sdk.AdvertBannerHide();
    }

    public static void AdvertInterstitialShow(final String ScenePortal) {
        Log.d(TAG, "AdvertInterstitialShow " + ScenePortal);
        GameApp.instance().ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Interstitials are keyed by scene only, so the second setScene argument is left
                // empty.
                GameApp.instance().sdk.AdvertInterstitialShow(new AdvertPacket("").setScene(ScenePortal,""));
            }
        });
    }

    public static boolean AdvertInterstitialIsReady(String ScenePortal) {
        Log.d(TAG, "AdvertInterstitialIsReady " + ScenePortal);
          // Runs on the caller's thread so the sdk's answer can be returned directly instead of
          // through a callback.
          return GameApp.instance().sdk.AdvertInterstitialIsReady(new AdvertPacket("").setScene(ScenePortal,""));
    }

    public static void AdvertRewardShow(final String ScenePortal,final String subPortal) {
        Log.d(TAG, "AdvertRewardShow " + ScenePortal);
        GameApp.instance().ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike interstitials, rewarded adverts pass subPortal as the second scene value.
                GameApp.instance().sdk.AdvertRewardShow(new AdvertPacket("").setScene(ScenePortal, subPortal));
            }
        });
    }


    public static boolean AdvertRewardIsReady(String ScenePortal) {
        Log.d(TAG, "AdvertRewardIsReady " + ScenePortal);
        return GameApp.instance().sdk.AdvertRewardIsReady(new AdvertPacket("").setScene(ScenePortal,""));
    }

    public static void AdvertRewardBadgeCheck(String Portal, String AdType) {
        Log.d(TAG, "AdvertRewardBadgeCheck " + Portal);
        // Portal and AdType fill the two scene slots of the packet.
        GameApp.instance().sdk.AdvertRewardBadgeCheck(new AdvertPacket("").setScene(Portal, AdType));
    }

    public static int AdvertEliminateTime() {
        Log.d(TAG, "AdvertEliminateTime ");
        return GameApp.instance().sdk.AdvertEliminateTime();
    }

    public static void AppGameExit() {
        Log.d(TAG, "AdvertBannerShow");
        GameApp.instance().ctx.ExitGame();
    }

    public static void AppSplashClose() {
        Log.d(TAG, "AppSplashClose");
        GameApp.instance().ctx.HideSplash();
    }

    /**
     * Opens this app's store page. It first tries a market details URI, and if starting that
     * throws (for instance when no app handles the scheme), it falls back to the web store page
     * for the same package name.
     */
    public static void AppStar() {
        Log.d(TAG, "AppStar");
        final Activity ctx = GameApp.instance().ctx;
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String packName = GameApp.instance().getPackageName();
                try {
                    ctx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packName)));
                } catch (Exception e) {
                    ctx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packName)));
                }

            }
        });
    }

    public static void AppShare(final String title, final String content) {
        Log.d(TAG, "AppShare " + content);
        final Activity ctx = GameApp.instance().ctx;
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a plain-text SEND intent carrying content and shows it through a system
                // chooser titled with title, so the user picks the target app.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", content);
                intent.setType("text/plain");
                ctx.startActivity(Intent.createChooser(intent, title));
            }
        });
    }

    /**
     * With showUI true, a confirmation dialog is shown first; with showUI false, the Wi-Fi
     * settings open at once. Either way nothing happens while IsAppInternetShow is false.
     */
    public static void AppOpenInternet(final boolean showUI) {
        Log.d(TAG, "AppOpenInternet ");
        if(IsAppInternetShow==false){
            return;
        }
        final Activity ctx = GameApp.instance().ctx;
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showUI)
                {
                    // The Cancel button only dismisses the dialog, and the Confirm button opens
                    // Wi-Fi settings.
                    final AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle("Connect Network").setMessage("\nBetter Experience! More fun!\n").setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    }).setNegativeButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            OpenWifiSetting(ctx);
                        }
                    }).create();
                    // Tapping outside the dialog does not close it, so the user has to choose one
                    // of the two buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                }
                else if (!showUI)
                {
                    OpenWifiSetting(ctx);
                }
            }
        });
    }


    /**
     * If starting the Wi-Fi settings screen fails, for example because no activity matches, the
     * exception is printed and swallowed.
     */
    private static void OpenWifiSetting(Activity activity) {
        try {
            activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether any Wi-Fi-type network is connected by checking every network the
     * connectivity service knows. It returns false when there is no service or when running below
     * Lollipop, where getAllNetworks does not exist.
     */
    private static boolean isWifiOpen(Activity activity) {
        // On an error, the result gathered so far is returned
        boolean isWifiOpen = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                return false;
            Network[] networks = connMgr.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // The OR keeps the result true once any Wi-Fi network has been seen connected.
                    // For example, networks [Wi-Fi disconnected, Wi-Fi connected] give false and
                    // then true.
                    isWifiOpen |= networkInfo.isConnected();
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (networkInfo.isConnected()) {
                    }
                }
            }
            return isWifiOpen;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWifiOpen;
    }


    public static void AnalysisLog(final String category, final String action, final String label, final long value) {
        // Shorthand that logs the event with isUser set to false.
        AnalysisLog(category,action,label,value,false);
    }

    public static void AnalysisLog(final String category, final String action, final String label, final long value, final boolean isUser) {
        Log.d(TAG, "AnalysisLog category:"+category+" action:"+action+" label:"+label+" value:"+value);
        // Packs the five values into one AnalyPacket and passes it to the sdk's AnalyLog.
        GameApp.instance().sdk.AnalyLog(new AnalyPacket("").SetData(category,action,label,value,isUser));
    }

    public static void SocialRankUpload(final String rankName, final int score) {
        Log.d(TAG, "SocialRankUpload");
        GameApp.instance().sdk.SocialRankUpload(rankName, score);
    }

    public static boolean SocialRankOpen(final String rankName) {
        Log.d(TAG, "SocialRankOpen");
        return GameApp.instance().sdk.SocialRankOpen(rankName);
    }

    /**
     * UnitySdkActivity calls this 350 ms after the game returns from the Home or recent-apps
     * screen. It forwards only the message name, with a null payload.
     */
    public static void OnResumeFromHome() {
        Log.d(TAG, "OnResumeFromHome");
        GameApp.instance().ctx.SendMsgToUnity("OnAppResumeFromHome", null);
    }

    /**
     * Each of these callbacks is reached from UnitySdkActivity's advert hooks and forwards a fixed
     * message name with a null payload.
     */
    public static void OnAdvertRewardOk() {
        Log.d(TAG, "OnAdvertRewardOk");

        GameApp.instance().ctx.SendMsgToUnity("OnAdvertRewardOk", null);
    }

    public static void OnAdvertRewardClose() {
        Log.d(TAG, "OnAdvertRewardClose");
          GameApp.instance().ctx.SendMsgToUnity("OnAdvertRewardClose", null);

    }

    public static void OnAdvertRewardNoFill() {
        Log.d(TAG, "OnAdvertRewardNoFill");
          GameApp.instance().ctx.SendMsgToUnity("OnAdvertRewardNoFill", null);
    }

    public static void OnAdvertInterstitialOk() {
        Log.d(TAG, "OnAdvertInterstitialOk");
          GameApp.instance().ctx.SendMsgToUnity("OnAdvertInterstitialOk", null);

    }
}
