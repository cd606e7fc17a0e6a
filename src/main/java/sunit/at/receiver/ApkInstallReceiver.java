/*
 * Registers on the application context for package-added and package-replaced broadcasts and
 * matches them by package name. After the first match, the same application context unregisters
 * it, so each registration sends at most one report.
 */
package sunit.at.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.HashMap;

import sunit.at.stats.FloatBallUtils;
import sunit.at.stats.StatsReporter;

/**
 * Waits for the promoted package to be installed after a jump to the store, reports it once and
 * stops listening.
 */
public class ApkInstallReceiver extends BroadcastReceiver {
    public final String packageName;
    public final int jumpType;

    public ApkInstallReceiver(String packageName, int jumpType) {
        this.packageName = packageName;
        this.jumpType = jumpType;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // The scheme-specific part of package:name is the package name itself; broadcasts for
        // other packages are ignored and the receiver keeps waiting.
        if (data == null || !packageName.equals(data.getSchemeSpecificPart())) {
            return;
        }
        HashMap<String, String> params = StatsReporter.buildCommonParams(context);
        params.put("sid", StatsReporter.sessionId);
        params.put("gamePackage", packageName);
        params.put("jumpType", String.valueOf(jumpType));
        FloatBallUtils.sendStatsEvent(context, "AT_INSTALL_FINISH", params);
        context.getApplicationContext().unregisterReceiver(this);
    }
}
