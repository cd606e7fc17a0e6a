/*
 * Implements IMuTaoSdk by forwarding advert calls to a ShareMTSdk instance and leaderboard,
 * app-create and activity-result calls to a SocialGPlay instance, while every Oauth and Charge
 * method is an empty body. Before interstitials are forwarded, the HomeResume and Eliminate scenes
 * are checked against remote int switches read through SHAREitGameWrapper.getIntConfig, and
 * several scene names are rewritten. SetActivity stores the game activity, schedules the first
 * banner and records in the static IsInstallByGP whether the installer was com.android.vending,
 * which those switch checks read. The leaderboard methods read the stored activity, so they depend
 * on SetActivity having run.
 */
package sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.blast.stackycolors.R;
import com.ralvivo.sdk.IMuTaoSdk;
import com.ralvivo.sdk_module_core.IGameActivity;
import com.ralvivo.sdk_module_core.advert.AdvertPacket;
import com.ralvivo.sdk_module_core.analy.AnalyPacket;
import com.ralvivo.sdk_module_core.charge.ChargePacket;
import com.ralvivo.sdk_module_core.oauth.OauthPacket;
import com.ralvivo.sdk_module_shareit.ShareMTSdk;
import com.ralvivo.sdk_module_socialgp.SocialGPlay;
import com.talnero.aggregationsdk.SHAREitGameWrapper;

public class ShareITSdk implements IMuTaoSdk
{
    /**
     * Close and Open are the values the remote switches are compared with; a switch counts as on
     * only when it equals Open (1).
     */
    private static final int Close = 0;
    private static final int Open = 1;

    /**
     * Set only in SetActivity; SocialRankUpload and SocialRankOpen call ctx.GetCtx(), so they
     * throw NullPointerException if called before SetActivity.
     */
    private IGameActivity ctx;
    private ShareMTSdk sdkShareIT;
    /**
     * Static and written only by checkIsInstallFromGP; it stays false until SetActivity runs, and
     * keeps its previous value if the installer lookup throws.
     */
    private static boolean IsInstallByGP;

    public SocialGPlay   social;

    /**
     * Ad unit IDs are fixed here from ShareITParameter; the Application reaches both SDKs later
     * through OnAppCreate.
     */
    public ShareITSdk(Application app)
    {
        sdkShareIT = new ShareMTSdk(ShareITParameter.AdBannerUnitId, ShareITParameter.AdInterstitialUnitId, ShareITParameter.AdRewardUnitId);
        social = new SocialGPlay();
    }

    @Override
    public void SetActivity(IGameActivity ctx)
    {
        this.ctx = ctx;
        sdkShareIT.SetActivity(ctx);

        //延迟显示横幅广告
        ctx.GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdvertBannerShow();
            }
        }, 500);

        social.SetActivity(ctx);

        // The installer check uses the activity's own package name.
        checkIsInstallFromGP(ctx.GetCtx(), ctx.GetCtx().getPackageName());
    }

    @Override
    public void OnAppCreate(Application app)
    {
        sdkShareIT.OnAppCreate(app);
        social.OnAppCreate(app);
    }

    @Override
    public void OnSplashClose()
    {
        sdkShareIT.OnSplashClose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        social.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OauthInit(OauthPacket packet)
    {
    }

    @Override
    public void OauthLogin(OauthPacket packet)
    {
    }

    @Override
    public void OauthInfo(OauthPacket packet)
    {
    }

    @Override
    public void OauthClear(OauthPacket packet)
    {
    }

    @Override
    public void OauthFriends(OauthPacket packet)
    {
    }

    @Override
    public void ChargeInit(ChargePacket packet)
    {
    }

    @Override
    public void ChargePay(ChargePacket packet)
    {
    }

    @Override
    public void ChargeConsume(ChargePacket packet)
    {
    }

    @Override
    public void ChargeOrderHandingQuery()
    {
    }

    @Override
    public void AdvertBannerShow()
    {
        sdkShareIT.AdvertBannerShow();
    }

    @Override
    public void AdvertBannerHide()
    {
        sdkShareIT.AdvertBannerHide();
    }

    @Override
    public void AdvertInterstitialShow(AdvertPacket packet)
    {
        // Gate step: HomeResume and Eliminate return without showing anything when their switches
        // are off; every other scene goes straight on.
        if ("HomeResume".equals(packet.scene))
        {
            if (!AdvertCanReFocus())
            {
                return;
            }
        }
        else if ("Eliminate".equals(packet.scene))
        {
            if (!AdvertCanEliminate())
            {
                return;
            }
        }

        // Rename step, applied to the packet in place so the caller sees it: HomeResume becomes
        // itl_game_regain_focus and GameOver becomes itl_game_level_end, while RePlay, Eliminate
        // and any unlisted scene pass with the same name.
        if ("RePlay".equals(packet.scene))
        {
            packet.scene = "RePlay";
        }
        else if ("HomeResume".equals(packet.scene))
        {
            packet.scene = "itl_game_regain_focus";
        }
        else if ("GameOver".equals(packet.scene))
        {
            packet.scene = "itl_game_level_end";
        }
        else if ("Eliminate".equals(packet.scene))
        {
            packet.scene = "Eliminate";
        }

        sdkShareIT.AdvertInterstitialShow(packet);
    }

    @Override
    public boolean AdvertInterstitialIsReady(AdvertPacket packet)
    {
        return sdkShareIT.AdvertInterstitialIsReady(packet);
    }

    @Override
    public void AdvertRewardShow(AdvertPacket packet)
    {
        // "Home" is lowercased to "home" before forwarding, the same mapping
        // AdvertRewardBadgeCheck applies; the packet is changed in place.
        if ("Home".equals(packet.scene))
        {
            packet.scene = "home";
        }

        sdkShareIT.AdvertRewardShow(packet);
    }

    @Override
    public boolean AdvertRewardIsReady(AdvertPacket packet)
    {
        return sdkShareIT.AdvertRewardIsReady(packet);
    }

    @Override
    public void AdvertRewardBadgeCheck(AdvertPacket packet)
    {
        if ("Home".equals(packet.scene))
        {
            packet.scene = "home";
        }

        sdkShareIT.AdvertRewardBadgeCheck(packet);
    }

    @Override public int AdvertEliminateTime()
    {
        return sdkShareIT.AdvertEliminateTime();
    }

    @Override
    public void AnalyLog(AnalyPacket packet)
    {
        // Any negative value is sent as "-1"; zero and above are sent as their string form.
        String strLevelID = "-1";

        if (packet.value >= 0)
        {
            strLevelID = "" + packet.value;
        }

        // Only LevelStart and LevelEnd actions are forwarded; any other action is dropped without
        // logging.
        if ("LevelStart".equals(packet.action))
        {
            sdkShareIT.LogLevelStart(strLevelID);
        }
        else if ("LevelEnd".equals(packet.action))
        {
            sdkShareIT.LogLevelEnd(strLevelID);
        }
    }

    @Override
    public void SocialRankUpload(String strName, int iScore)
    {
        // The board ID is read from the leaderboard_id string resource through ctx, which
        // SetActivity must already have set.
        social.SocialRankUpload(ctx.GetCtx().getString(R.string.leaderboard_id), iScore);
    }

    @Override
    public boolean SocialRankOpen(String strName)
    {
        return social.SocialRankOpen(ctx.GetCtx().getString(R.string.leaderboard_id));
    }

    /**
     * Returns true only when the HomeResume switches allow it; Open is passed as the second
     * argument for both keys.
     */
    private static boolean AdvertCanReFocus()
    {
        int iShowHomeResume = SHAREitGameWrapper.getIntConfig("HomeResumeShow", Open, false);
        int iShowHomeResumeForGP = SHAREitGameWrapper.getIntConfig("HomeResumeGP", Open, false);

        // Example: HomeResumeShow=1 and HomeResumeGP=0 gives false for a com.android.vending
        // install but true for any other installer, since only HomeResumeShow is checked then.
        if (IsInstallByGP)
        {
            if ((iShowHomeResume != Open) || (iShowHomeResumeForGP != Open))
            {
                return false;
            }
        }
        else
        {
            if (iShowHomeResume != Open)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rule as AdvertCanReFocus for the Eliminate keys, except that EliminateGP is read with
     * Close as its second argument instead of Open.
     */
    private static boolean AdvertCanEliminate()
    {
        int iShowEliminate = SHAREitGameWrapper.getIntConfig("EliminateShow", Open, false);
        int iShowEliminateForGP = SHAREitGameWrapper.getIntConfig("EliminateGP", Close, false);

        // Example: EliminateShow=1 and EliminateGP=0 returns false when IsInstallByGP is true and
        // true otherwise.
        if (IsInstallByGP)
        {
            if ((iShowEliminate != Open) || (iShowEliminateForGP != Open))
            {
                return false;
            }
        }
        else
        {
            if (iShowEliminate != Open)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets IsInstallByGP to true only when the installer name equals com.android.vending; a null
     * installer name gives false because equals is called on the literal.
     */
    private static void checkIsInstallFromGP(Context context, String packageName)
    {
        try
        {
            String installerPackageName = context.getPackageManager().getInstallerPackageName(packageName);
            IsInstallByGP = "com.android.vending".equals(installerPackageName);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
