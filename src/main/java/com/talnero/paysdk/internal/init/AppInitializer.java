package com.talnero.paysdk.internal.init;

import android.app.Application;

import com.talnero.paysdk.config.ConfigUrlManager;

public class AppInitializer {
    /** Fills the URL kinds the merchant left unset with the default hosts; URLs set earlier stay. */
    public static void init(Application application) {
        ConfigUrlManager.getInstance().initDefaults();
    }
}
