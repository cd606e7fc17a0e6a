package com.talnero.ads.utils;

import android.app.Application;
import android.content.Context;

public class ProcessUtils {
    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }
}
