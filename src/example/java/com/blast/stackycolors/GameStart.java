/*
 * Starts the game under Robolectric and plays the engine's part. The activity is set up first.
 * After each bridge call, step() runs the main looper for a set stretch of wall-clock time, so
 * that posted work and delayed callbacks finish before the next call. The rewarded and
 * interstitial requests are each made twice in a row. At the end it prints the log items captured
 * under the SDK's tag and the number of messages the game received.
 */
package com.blast.stackycolors;

import android.os.Looper;

import com.ralvivo.sdk.MuTaoBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's example (not a test): it plays the Unity engine's part. The app and its
 * activity start under Robolectric, then the bridge is called as the game's scripts would call it;
 * each message the game receives is printed ("game <- ...") by the Unity stand-in, and the SDK's
 * events after them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void play() {
        Robolectric.buildActivity(MainActivity.class).setup();
        step("the game starts", Duration.ofSeconds(2));

        MuTaoBridge.AppSplashClose();
        step("splash closed", Duration.ofSeconds(2));
        MuTaoBridge.AdvertBannerShow();
        step("banner shown", Duration.ofSeconds(1));

        MuTaoBridge.AdvertRewardShow("Home", "");
        step("rewarded ad asked for", Duration.ofSeconds(3));
        MuTaoBridge.AdvertRewardShow("Home", "");
        step("rewarded ad asked for again", Duration.ofSeconds(3));
        MuTaoBridge.AdvertInterstitialShow("GameOver");
        step("interstitial asked for", Duration.ofSeconds(3));
        MuTaoBridge.AdvertInterstitialShow("GameOver");
        step("interstitial asked for again", Duration.ofSeconds(3));

        MuTaoBridge.AnalysisLog("Level", "LevelStart", "level", 7);
        MuTaoBridge.AnalysisLog("Level", "LevelEnd", "level", 7);
        MuTaoBridge.SocialRankUpload("best", 1200);
        step("level 7 played, score uploaded", Duration.ofSeconds(1));

        System.out.println("== the SDK's events:");
        // Reads what Robolectric's ShadowLog captured under that tag; if nothing was logged under
        // it, the loop prints nothing.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Beyla")) {
            System.out.println("   " + item.msg);
        }
        System.out.println("== the game received " + UnityPlayer.messages.size() + " messages");
    }

    /**
     * Each round idles the main looper by 100 ms of virtual time, then sleeps 20 ms of real time
     * so background threads can deliver their results. The loop ends when the wall-clock wait is
     * over. A round takes at least 20 ms, so a 2 s wait runs at most 100 rounds, which is up to 10
     * s of looper time. If the sleep is interrupted, the step returns early and its label is never
     * printed.
     */
    private static void step(String what, Duration wait) {
        long end = System.currentTimeMillis() + wait.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        System.out.println("-- " + what);
    }
}
