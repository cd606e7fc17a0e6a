/*
 * Declares what the modules may use of the game's activity: its handler and Activity, a message to
 * the game, and the reward and interstitial outcomes.
 */
package com.ralvivo.sdk_module_core;

import android.app.Activity;
import android.os.Handler;

/**
 * The game's activity as the sdk modules see it.
 */
public interface IGameActivity {
    Handler GetHandler();

    Activity GetCtx();

    void SendMsgToUnity(String method, String msg);

    void OnAdvertRewardOk();

    void OnAdvertRewardClose();

    void OnAdvertRewardNoFill();

    void OnAdvertInterstitialOk();
}
