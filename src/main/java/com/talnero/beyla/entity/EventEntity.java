/*
 * Copies a parameter map into the ordered list of pairs the event keeps.
 */
package com.talnero.beyla.entity;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One recorded event: its name and its parameters in the order given.
 */
public class EventEntity {
    private final String name;
    private final List<Pair<String, String>> params = new ArrayList<>();

    public EventEntity(String name, Map<String, String> params) {
        this.name = name;
        if (params != null) {
            // The order follows the map's iteration order, so only an ordered map such as
            // LinkedHashMap keeps the caller's order; a null map gives no params.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                this.params.add(Pair.create(entry.getKey(), entry.getValue()));
            }
        }
    }

    public String getName() {
        return name;
    }

    public List<Pair<String, String>> getParams() {
        return params;
    }
}
