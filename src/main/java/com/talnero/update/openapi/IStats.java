/*
 * A single callback carries each stats event as an id plus string parameters, with the Context to
 * send it from.
 */
package com.talnero.update.openapi;

import android.content.Context;

import java.util.HashMap;

/**
 * Where the update's stats go; the SDK's start hands in one that feeds its event sink.
 */
public interface IStats {
    void onEvent(Context context, String eventId, HashMap<String, String> params);
}
