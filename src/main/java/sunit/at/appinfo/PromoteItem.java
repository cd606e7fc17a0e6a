/*
 * Promotes apps from a list parsed out of the params JSON array. A click uses the first app that
 * can still be jumped to and removes the unavailable ones it passes over.
 */
package sunit.at.appinfo;

import android.content.Context;
import android.widget.Toast;

import com.sunit.assistanttouch.R;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.widget.SafeToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sunit.at.textutil.StringBuilders;

public class PromoteItem extends AssistiveItem {

    public List<AppInfo> promoteApps = new ArrayList<>();

    public PromoteItem() {
        sort = 3;
        itemId = "3";
        iconResId = R.drawable.at_item_more;
        titleResId = R.string.at_promote;
        uid = "3";
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        JSONArray jsonArray = new JSONArray(params);
        promoteApps.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            AppInfo appInfo = AppInfo.parseJson(context, jsonArray.optString(i), itemId);
            if (appInfo != null) {
                promoteApps.add(appInfo);
            }
        }
    }

    @Override
    public boolean handleClick(Context context) {
        // Example: for the list [A unavailable, B available, C], A is removed, B is used and C is
        // not checked.
        AppInfo app = null;
        Iterator<AppInfo> iterator = promoteApps.iterator();
        // take the first available app, dropping unavailable ones on the way
        while (iterator.hasNext()) {
            AppInfo candidate = iterator.next();
            if (candidate.isJumpAvailable(context)) {
                app = candidate;
                break;
            }
            iterator.remove();
        }
        Logger.i("AT.Promote", "will download promoteApp = "+app);
        // When no app is usable this shows a toast and still returns true, but skips the base
        // bookkeeping, so no click or show is recorded.
        if (app == null) {
            SafeToast.showToast(R.string.at_app_need_not_update, Toast.LENGTH_LONG);
            return true;
        }

        // The literal "3" is the same value as this item's itemId.
        app.jump(context, getTitle(context), ballDesc, "3");
        super.handleClick(context);
        return true;
    }

    /**
     * Removes unavailable apps and logs the ones left. The item is valid only if the base checks
     * pass and at least one app remains.
     */
    @Override
    public boolean isValid(Context context) {
        Iterator<AppInfo> iterator = promoteApps.iterator();
        StringBuilder list = new StringBuilder();
        while (iterator.hasNext()) {
            AppInfo app = iterator.next();
            if (!app.isJumpAvailable(context)) {
                iterator.remove();
                continue;
            }
            list.append(app.toString()).append("\n");
        }
        Logger.i("AT.Promote", StringBuilders.startBuilder("all promoteApp size = ").append(promoteApps.size())
                .append("\n").append(list.toString()).toString());
        return super.isValid(context) && promoteApps.size() > 0;
    }
}
