/*
 * Test helpers for Robolectric. start builds MainActivity and blocks until the cloud sync sets the
 * "cloud_init" flag. The idle helpers run the main looper between real sleeps, so worker threads
 * and their posted work both progress. The ad networks' fill flags are reset for each test, and
 * event lines are read from the captured log. The test server is reached over plain HTTP for setup
 * and request counts.
 */
package com.blast.stackycolors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;
import com.unity3d.player.UnityPlayer;
import com.unity3d.services.banners.UnityBanners;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The app started as the program starts it, with its ad cloud config synced from the stand-in
 * server; the stand-in server's test calls; waiting for the SDK's worker threads.
 */
public class TestApp {
    public static MainActivity start() {
        // Clears messages left by an earlier test, so assertions see only this run.
        UnityPlayer.messages.clear();
        // setup() drives the activity through create, start and resume, as a real launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> new Settings(ObjectStore.getContext(), "init").getBoolean("cloud_init", false));
        // the sync's worker ends its run just after it stores the config
        sleep(100);
        return activity;
    }

    /** Every network fills and every video is watched to its end again. */
    public static void resetNetworks() {
        InneractiveAdSpot.fill = true;
        MoPubRewardedVideos.fill = true;
        UnityBanners.fill = true;
        AdsLoader.fill = true;
        InneractiveFullscreenUnitController.watchToEnd = true;
    }

    /** Runs what the main looper holds until the condition holds, for 30 s at the most. */
    public static void idleUntil(BooleanSupplier condition) {
        // The condition is checked before each round, so a condition that already holds returns at
        // once. Otherwise the loop idles the looper and sleeps 10 ms, and the assert fails once 30
        // s have passed.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure rather than ignored.
            throw new AssertionError(e);
        }
    }

    /** Lets worker threads run for a while, then runs what they posted. */
    public static void sleepAndIdle(long ms) {
        sleep(ms);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The event sink's lines of this event, in order. */
    public static List<String> events(String name) {
        // The name plus a space must prefix the line, so "AT_BALL_SHOW" does not also match
        // "AT_BALL_SHOW_FAILED".
        return ShadowLog.getLogsForTag("Beyla").stream().map(l -> l.msg).filter(m -> m.startsWith(name + " "))
                .collect(Collectors.toList());
    }

    /** How many requests whose line (method, host and path, body size) holds this text the stand-in server has had. */
    public static long requests(String text) {
        // The trailing space keeps a shorter path from also counting a longer one that starts with
        // it.
        return server("/__requests", null).lines().filter(l -> l.contains(text + " ")).count();
    }

    /** Asks the stand-in server (its /__set, /__reset, /__requests) and returns its answer. */
    public static String server(String pathAndQuery, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.hellay.net" + pathAndQuery).openConnection();
            // Setting doOutput makes HttpURLConnection send a POST; without a body the request is
            // a GET.
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped unchecked so callers, including stream lambdas, need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
