package com.talnero.paysdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies a map into a new string map. String.valueOf turns each value into text, and a null value
 * into "null".
 */
public class ParamUtils {
    public static HashMap<String, String> toStringMap(Map<String, ?> params) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }
}
