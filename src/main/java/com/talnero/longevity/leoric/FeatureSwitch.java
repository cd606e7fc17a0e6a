package com.talnero.longevity.leoric;

public class FeatureSwitch {

    private static volatile String cachedProcessName;

    /**
     * Always returns false, whatever the process or configuration.
     */
    public static boolean isEnabled() {
        return false;
    }
}
