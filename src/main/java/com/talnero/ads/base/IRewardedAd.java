package com.talnero.ads.base;

/** A full-screen ad that rewards the user who watches it to the end. */
public interface IRewardedAd extends InterstitialAd {
}
