/*
 * Hosts the game. onCreate stacks the Unity player and a plain coloured splash view in one
 * FrameLayout; the splash is added last, so it covers the player. The activity then registers
 * itself with GameApp. HideSplash removes the splash on the UI thread and tells the SDK the splash
 * has closed. SendMsgToUnity sends every message to the GAME_OBJECT GameObject.
 */
package com.blast.stackycolors;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvivo.sdk.GameApp;
import com.ralvivo.sdk.unity.UnitySdkActivity;
import com.unity3d.player.UnityPlayer;

/**
 * The launcher activity: the Unity player under a splash cover until the game closes it.
 */
public class MainActivity extends UnitySdkActivity {
    /** The GameObject of the game's scripts that receives the SDK's messages. */
    public static final String GAME_OBJECT = "MuTaoSdk";

    private UnityPlayer unityPlayer;
    private View splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unityPlayer = new UnityPlayer(this);
        splash = new View(this);
        splash.setBackgroundColor(Color.rgb(0x2a, 0x6f, 0xdb));
        FrameLayout root = new FrameLayout(this);
        root.addView(unityPlayer);
        root.addView(splash);
        setContentView(root);
        // Runs after setContentView, so the SDK receives an activity whose views already exist.
        GameApp.instance().SetActivity(this);
    }

    @Override
    public void HideSplash() {
        runOnUiThread(() -> {
            // The parent check makes the removal happen once: a second HideSplash finds the splash
            // detached and neither removes it nor calls OnSplashClose again.
            if (splash.getParent() != null) {
                ((FrameLayout) splash.getParent()).removeView(splash);
                GameApp.instance().sdk.OnSplashClose();
            }
        });
    }

    @Override
    public View GetUnityPlayer() {
        return unityPlayer;
    }

    @Override
    public Activity GetCtx() {
        return this;
    }

    @Override
    public void SendMsgToUnity(String method, String msg) {
        // A null message is turned into an empty string before it reaches the player.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, msg == null ? "" : msg);
    }
}
