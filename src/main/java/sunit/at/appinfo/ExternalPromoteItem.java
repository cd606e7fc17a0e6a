/*
 * Rotates through a list of promoted apps parsed from the params JSON array. The chosen position
 * is kept in currentIndex and persisted in Settings under itemId. iconUrl follows the current app.
 * A click either jumps to that app or shows a toast. isValid removes apps that can no longer be
 * jumped to.
 */
package sunit.at.appinfo;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.widget.SafeToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sunit.at.stats.StatsReporter;

public class ExternalPromoteItem extends AssistiveItem {

    /**
     * Debounce timestamp for this item's own onClick, which uses a 1000 ms window in place of the
     * base 200 ms.
     */
    public long lastPromoteClickTime;

    public List<AppInfo> promoteApps = new ArrayList<>();

    /**
     * Position in promoteApps of the app on show. It is persisted under itemId and reset to 0 when
     * out of range.
     */
    public int currentIndex = 0;

    public ExternalPromoteItem() {
        sort = 100;
        itemId = "100";
        iconResId = 0;
        titleResId = R.string.at_promote;
        uid = "100";
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        JSONArray jsonArray = new JSONArray(params);
        Settings sp = new Settings(context);
        // The saved index is read back before the list is rebuilt, so updateShowingApp can check
        // it against the new size.
        currentIndex = sp.getInt(itemId);
        promoteApps.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            AppInfo appInfo = AppInfo.parseJson(context, jsonArray.optString(i), itemId);
            if (appInfo != null) {
                promoteApps.add(appInfo);
            }
        }
        updateShowingApp();
        Logger.i("AT.ExternalPromote", "Promote apps size = "+promoteApps.size()+" list = "+promoteApps.toString());
    }

    /**
     * Expects a non-empty promoteApps. An index out of range is reset to 0 and saved, but only
     * when a host activity is available. Example: with 2 apps and a stored index of 5, this
     * returns the app at 0.
     */
    public final AppInfo getCurrentApp() {
        if (currentIndex > promoteApps.size() - 1 || currentIndex < 0) {
            currentIndex = 0;
            Activity hostActivity = AssistantZygoteProvider.getHostActivity();
            if (hostActivity != null) {
                Settings sp = new Settings(hostActivity.getApplicationContext());
                sp.setInt(itemId, currentIndex);
            }
        }
        return promoteApps.get(currentIndex);
    }

    public final void updateShowingApp() {
        // With no apps, iconUrl is cleared so showIcon loads nothing; iconResId is 0 here, so no
        // local icon is set either.
        if (promoteApps.size() <= 0) {
            iconUrl = "";
            return;
        }
        AppInfo app = getCurrentApp();
        iconUrl = app.iconUrl;
    }

    /**
     * Replaces the base onClick. It debounces, then jumps to the current app or shows a toast,
     * then runs the base handleClick bookkeeping. The stats report includes the app.
     */
    @Override
    public void onClick(Context context) {
        if (System.currentTimeMillis() - lastPromoteClickTime < 1000) {
            return;
        }
        lastPromoteClickTime = System.currentTimeMillis();
        Logger.i("AT.ExternalPromote", "#handleClick sort = %s, index = %s , title = %s",
                sort, currentIndex, getTitle(context));
        AppInfo app = getCurrentApp();
        if (app.isJumpAvailable(context)) {
            app.jump(context, getTitle(context), getBallDesc(), itemId);
        } else {
            SafeToast.showToast(R.string.at_app_need_not_update, Toast.LENGTH_LONG);
        }
        handleClick(context);
        StatsReporter.collectBallClicked(context, itemId, app);
    }

    @Override
    public void onShow(Context context) {
        StatsReporter.collectBallShow(context, itemId, getCurrentApp());
    }

    /**
     * Removes apps that are no longer available as a side effect, which can leave currentIndex out
     * of range until getCurrentApp resets it. The item is valid only if at least one app remains.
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
        return super.isValid(context) && promoteApps.size() > 0;
    }
}
