/*
 * Stand-in for the Unity engine's player (the engine can't be had here): a plain view in place of
 * the game's surface, and UnitySendMessage, which prints and keeps each message the game's scripts
 * would receive.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    /** Each message received, as "object.method(message)". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println("game <- " + line);
    }
}
