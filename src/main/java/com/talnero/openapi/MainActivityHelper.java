package com.talnero.openapi;

import android.app.Activity;

import com.ralvivo.sdk.GameApp;

/**
 * The game's activity, which hosts the SDK's dialogs; null before the game has one.
 */
public class MainActivityHelper {

    public static Activity getHostActivity() {
        return GameApp.instance() == null ? null : GameApp.instance().ctx;
    }
}
