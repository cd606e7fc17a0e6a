/*
 * Declares the calls every module receives: the app's creation, the game's activity once it
 * exists, the splash closing, and activity results passed on to it.
 */
package com.ralvivo.sdk_module_core;

import android.app.Application;
import android.content.Intent;

/**
 * The lifecycle that every sdk module follows.
 */
public interface IContext {
    void OnAppCreate(Application app);

    void SetActivity(IGameActivity activity);

    void OnSplashClose();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
