/*
 * Base game activity that receives the sdk's advert callbacks, runs a delayed exit and detects
 * returns from the Home screen. While resumed, it listens for close-system-dialogs broadcasts. A
 * homekey or recentapps reason, or a call to ExitGame, sets a flag. After an onStop, onResume
 * checks that flag and sends a resume-from-home message 350 ms later. ExitGame shows the launcher
 * and posts a 15-second task that finishes the activity only if it is still stopped. Advert
 * callbacks from the sdk are forwarded to MuTaoBridge.
 */
package com.ralvivo.sdk.unity;

import androidx.fragment.app.FragmentActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.ralvivo.sdk.GameApp;
import com.ralvivo.sdk.MuTaoBridge;
import com.ralvivo.sdk_module_core.IGameActivity;

public abstract class UnitySdkActivity extends FragmentActivity implements IGameActivity {
    /**
     * Created when the activity is constructed on the main thread, so it posts to the main looper.
     * It is shared with the sdk through GetHandler and used for the delayed exit and the resume
     * message.
     */
    public Handler handler = new Handler();
    /**
     * Set when the user leaves through Home, recent apps or ExitGame. It is cleared by
     * checkFromStop after each return from a stopped state.
     */
    private boolean isHomeKeyPressed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the title bar is removed before any content is
        // attached to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Handler GetHandler() {
        return handler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkFromStop must read isStop before it is reset. Resetting the flag first would hide
        // every return from a stopped state.
        checkFromStop();
        isStop = false;
        // The receiver is registered only while resumed and unregistered in onPause, which keeps
        // the register and unregister calls paired.
        startWatch();

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopWatch();

    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }



    /**
     * True between onStop and the next onResume. Both runExit and checkFromStop read it.
     */
    public boolean isStop = false;


    /**
     * Finishes the activity only if it is still stopped when the task fires. Returning to the game
     * within the delay therefore cancels the exit.
     */
    private Runnable runExit = new Runnable() {
        public void run() {
            if (isStop)
                finish();
        }
    };



    public void ExitGame() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory("android.intent.category.HOME");
        startActivity(intent);

        // Marks this exit like a Home press, so a later return sends OnAppResumeFromHome.
        OnHomeKeyPress("Home");

        try {
            // Removing any earlier pending runExit keeps repeated ExitGame calls to a single
            // timer, restarted at 15000 ms from the latest call.
            handler.removeCallbacks(runExit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.postDelayed(runExit, 15000);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Activity results are forwarded to the sdk. Anything it throws is printed and not
            // rethrown.
            GameApp.instance().sdk.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Example: Home is pressed, onStop sets isStop, then onResume calls this with the flag true,
     * so OnResumeFromHome fires 350 ms later. A stop without a Home press, such as another
     * activity covering this one, only clears the flag.
     */
    private void checkFromStop() {
        if (isStop) {
            if (isHomeKeyPressed) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MuTaoBridge.OnResumeFromHome();
                    }
                }, 350);
            }
            isHomeKeyPressed = false;
        }
    }


    public abstract    void HideSplash();
    public abstract    View GetUnityPlayer();

    @Override
    public void OnAdvertRewardOk() {
        Log.d("", "OnAdvertRewardOk");
        MuTaoBridge.OnAdvertRewardOk();
    }

    @Override
    public void OnAdvertRewardClose() {
        Log.d("", "OnAdvertRewardClose");
        MuTaoBridge.OnAdvertRewardClose();
    }

    @Override
    public void OnAdvertRewardNoFill() {
        Log.d("", "OnAdvertRewardNoFill");
        MuTaoBridge.OnAdvertRewardNoFill();
    }

    @Override
    public void OnAdvertInterstitialOk() {
        Log.d("", "OnAdvertInterstitialOk");
        MuTaoBridge.OnAdvertInterstitialOk();
    }


    private void OnHomeKeyPress(String reason) {
        isHomeKeyPressed = true;
    }



    /**
     * Reasons other than homekey and recentapps, including globalactions, are ignored, as are
     * broadcasts that carry no reason extra.
     */
    class InnerReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        OnHomeKeyPress("Home");
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        OnHomeKeyPress("Recent");
                    }
                }
            }
        }
    }

    private InnerReceiver mReceiver = new InnerReceiver();
    private IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    public void startWatch() {
        if (mReceiver != null)
            registerReceiver(mReceiver, mFilter);
    }

    public void stopWatch() {
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }
}
