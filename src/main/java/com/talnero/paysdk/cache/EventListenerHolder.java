/*
 * One process-wide holder keeps the merchant's event listener. Callers fetch the single instance
 * with getInstance, setListener stores a listener, and getListener hands back the one set last, or
 * null before any set.
 */
package com.talnero.paysdk.cache;

import android.content.Context;

import java.util.HashMap;

/**
 * Holds the listener the merchant hands in for the game events of payments.
 */
public class EventListenerHolder {
    public interface EventListener {
        void onEvent(Context context, String event, HashMap<String, String> params);
    }

    private static final EventListenerHolder INSTANCE = new EventListenerHolder();
    private EventListener listener;

    public static EventListenerHolder getInstance() {
        return INSTANCE;
    }

    public EventListener getListener() {
        return listener;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }
}
