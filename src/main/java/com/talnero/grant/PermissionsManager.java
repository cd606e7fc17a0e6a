/*
 * A single eager instance whose storage check is handed whole to CommonUtils.hasSdCardPermission.
 */
package com.talnero.grant;

import android.content.Context;

import com.talnero.utils.CommonUtils;

public class PermissionsManager {
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public boolean hasStoragePermission(Context context) {
        return CommonUtils.hasSdCardPermission(context);
    }
}
