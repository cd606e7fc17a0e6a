/*
 * Application base class that stores itself as a static instance, has the subclass install its sdk
 * in SetSdk, then hands app creation and the current activity on to that sdk.
 */
package com.ralvivo.sdk;

import android.app.Application;

import com.ralvivo.sdk.unity.UnitySdkActivity;

public abstract class GameApp extends Application {

    private static GameApp _instance;

    public static GameApp instance() {
        return _instance;
    }

    public UnitySdkActivity ctx;
    public IMuTaoSdk sdk;

    public abstract void SetSdk(GameApp app);

    @Override
    public void onCreate() {
        super.onCreate();
        _instance=this;
        // SetSdk must assign the sdk field here, because OnAppCreate is called on it immediately
        // after.
        SetSdk(this);
        sdk.OnAppCreate(this);
    }


    public void SetActivity(UnitySdkActivity ctx) {
        this.ctx=ctx;
        sdk.SetActivity(ctx);

    }
}
