/*
 * Callback for the share install dialog. It starts the Intent it was given when the user chooses
 * to install, and logs rather than throws if the launch fails. The item argument is not kept, and
 * cancelling does nothing.
 */
package sunit.at.appinfo;

import android.content.Context;
import android.content.Intent;

import com.talnero.common.appertizers.Logger;

import sunit.at.floatball.ShareDialog;
import sunit.at.textutil.StringBuilders;

public class ShareInstallCallback implements ShareDialog.InstallCallback {
    public final Context context;
    public final Intent intent;

    public ShareInstallCallback(final ShareItem item, Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onInstall() {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("AT.Share", StringBuilders.startBuilder("#installSHAREit e = ").append(e.getMessage()).toString());
        }
    }

    @Override
    public void onCancel() {

    }
}
