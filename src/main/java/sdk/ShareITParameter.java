/*
 * Static string constants for an app ID and three ad unit IDs; ShareITSdk's constructor passes the
 * three unit IDs to ShareMTSdk.
 */
package sdk;

public class ShareITParameter {
    public final static String ShareITAppID = "YOUR_SHAREIT_APP_ID";

    public final static String AdBannerUnitId          = "YOUR_BANNER_UNIT_ID";               //这个是banner广告
    public final static String AdInterstitialUnitId    = "YOUR_INTERSTITIAL_UNIT_ID";         //这个是插屏广告
    public final static String AdRewardUnitId          = "YOUR_REWARD_UNIT_ID";               //这个是激励广告
}
