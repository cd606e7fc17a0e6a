/*
 * Shares the host app. It first tries a configured or built-in share Intent. Failing that, it
 * shows a shared dialog that offers a store page through ShareInstallCallback, or a toast when no
 * store can handle it.
 */
package sunit.at.appinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantTouch;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.widget.SafeToast;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import sunit.at.floatball.ShareDialog;

public class ShareItem extends AssistiveItem {

    public String jumpAction;
    public String jumpUrl;
    public String promoteTitle;
    public String promoteContent;

    public ShareItem() {
        sort = 1;
        itemId = "1";
        iconResId = R.drawable.at_item_share;
        titleResId = R.string.at_share;
        uid = "1";
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        // The base parseParams ignores its input, so only the four keys below are read.
        super.parseParams(context, params);
        JSONObject jsonObject = new JSONObject(params);
        jumpAction = jsonObject.optString("jumpAction");
        jumpUrl = jsonObject.optString("jumpUrl");
        promoteTitle = jsonObject.optString("promoteTitle");
        promoteContent = jsonObject.optString("promoteContent");
    }

    /**
     * Always runs the base bookkeeping and returns true, whichever path is taken. Without a host
     * activity the fallback is only logged, with no dialog and no toast.
     */
    @Override
    public boolean handleClick(Context context) {
        int succ = 0;
        Intent shareIntent = buildShareIntent(context);
        if (shareIntent != null && shareIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
                succ = 1;
            } catch (Exception e) {
            }
        }
        if (succ == 0) {
            Activity hostAct = AssistantZygoteProvider.getHostActivity();
            if (hostAct == null) {
                Logger.e("AT.Share", "#installSHAREit break cause of has no hostAct");
            } else {
                Intent intent = buildMarketIntent(context);
                if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                    // A single static dialog is reused across clicks. Its title, content and
                    // callback are overwritten each time, so it always reflects the latest click.
                    if (ShareDialog.dialog == null) {
                        ShareDialog.dialog = new ShareDialog();
                    }
                    ShareDialog.dialog.title = promoteTitle;
                    ShareDialog.dialog.content = promoteContent;
                    ShareDialog.dialog.callback = new ShareInstallCallback(this, context, intent);
                    ShareDialog.dialog.show(hostAct,null);
                } else {
                    SafeToast.showToast(R.string.at_toast_install_failed, Toast.LENGTH_SHORT);
                }
            }
        }
        super.handleClick(context);
        return true;
    }

    @Override
    public boolean isValid(Context context) {
        // Valid when either a share target or the store page can be resolved.
        return super.isValid(context) && (buildShareIntent(context) != null || buildMarketIntent(context) != null);
    }

    /**
     * Builds a view Intent for a fixed store details URI, restricted to one store package. Returns
     * null when that store cannot handle it.
     */
    public final Intent buildMarketIntent(Context context) {
        Uri uri = Uri.parse("market://details?id=com.lenovo.anyshare.gps");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return intent;
        }
        return null;
    }

    /**
     * With no jumpUrl, uses a custom send action with the package name and portal as extras.
     * Otherwise it parses jumpUrl, clears the component and selector, and removes all URI grant
     * flags, so the launched activity gets no URI permissions from this Intent.
     */
    public final Intent buildShareIntent(Context context) {
        Intent shareIntent;
        if (TextUtils.isEmpty(jumpUrl)) {
            shareIntent = new Intent();
            shareIntent.setAction("com.talnero.action.external.SEND_SELF");
            shareIntent.putExtra("package_name", context.getPackageName());
            shareIntent.putExtra("portal", "atsdk_" + AssistantTouch.getAppId());
        } else {
            try {
                shareIntent = Intent.parseUri(jumpUrl, Intent.URI_INTENT_SCHEME);
                shareIntent.setComponent(null);
                shareIntent.setSelector(null);
                shareIntent.setFlags(shareIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            } catch (URISyntaxException e) {
                // A URL that fails to parse gives an empty Intent, which receives only the action
                // below and no data.
                shareIntent = new Intent();
                e.printStackTrace();
            }
            shareIntent.setAction(TextUtils.isEmpty(jumpAction)
                    ? Intent.ACTION_VIEW
                    : jumpAction);
        }
        // Returns null when nothing on the device can handle the Intent.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            return shareIntent;
        }
        return null;
    }

}
