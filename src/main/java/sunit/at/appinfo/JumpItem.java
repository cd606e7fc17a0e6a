/*
 * Opens a configured URL as an activity. The Intent is built lazily from jumpUrl and jumpAction,
 * and cached in jumpIntent.
 */
package sunit.at.appinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sunit.assistanttouch.R;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpItem extends AssistiveItem {
    public String jumpUrl;
    public String jumpAction;
    /**
     * Once set, resolveIntent returns this cached Intent, so changes to jumpUrl or jumpAction are
     * not read again while it is non-null.
     */
    public Intent jumpIntent;

    public JumpItem() {
        sort = 4;
        itemId = "4";
        iconResId = R.drawable.at_item_skip_icon;
        uid = "4";
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        JSONObject jsonObject = new JSONObject(params);
        jumpAction = jsonObject.optString("jumpAction");
        jumpUrl = jsonObject.optString("jumpUrl");
    }

    @Override
    public boolean handleClick(Context context) {
        // If resolution still yields null, startActivity throws and this returns false. The base
        // bookkeeping (clicked flag, show count) is recorded only after a successful launch.
        if (jumpIntent == null) {
            jumpIntent = resolveIntent(context);
        }
        try {
            context.startActivity(jumpIntent);
        } catch (Exception e) {
            return false;
        }
        super.handleClick(context);
        return true;
    }

    @Override
    public boolean isValid(Context context) {
        // Stores the resolved Intent in the cache as a side effect, so a valid item later clicks
        // without resolving again.
        return super.isValid(context) && (jumpIntent = resolveIntent(context)) != null;
    }

    /**
     * Returns null when jumpUrl is empty or no activity can handle the built Intent.
     */
    public Intent resolveIntent(Context context) {
        if (jumpIntent != null) {
            return jumpIntent;
        }
        if (TextUtils.isEmpty(jumpUrl)) {
            return null;
        }

        Intent intent;
        try {
            intent = Intent.parseUri(jumpUrl, Intent.URI_INTENT_SCHEME);
            // Only the action and data parsed from the URI decide the target, because the
            // component and selector are cleared. The flags are replaced by NEW_TASK alone, which
            // is needed to start an activity from a non-activity Context.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // If the text is not a valid intent URI, a plain Intent is built with jumpUrl as its
            // data and the same action and flag.
            intent = new Intent();
            intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
            intent.setData(Uri.parse(jumpUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }
}
