/*
 * Gives the base application its SDK: SetSdk stores a new SDK object on the app it is passed, then
 * initialises the aggregation with the app id from ShareITParameter.
 */
package com.blast.stackycolors;

import com.ralvivo.sdk.GameApp;
import com.talnero.aggregationsdk.SHAREitAggregation;

import sdk.ShareITParameter;
import sdk.ShareITSdk;

/**
 * The game's Application: it picks the SDK and starts it.
 */
public class GameApplication extends GameApp {
    @Override
    public void SetSdk(GameApp app) {
        app.sdk = new ShareITSdk(app);
        SHAREitAggregation.init(app, ShareITParameter.ShareITAppID);
    }
}
