/*
 * Represents the floating entrance ball itself. It holds fixed defaults for size, timing
 * durations, refresh intervals and visibility, and any of these can be overridden from the params
 * JSON. Its badge shows when any item kept by AssistiveItemManager wants one.
 */
package sunit.at.appinfo;

import android.content.Context;

import com.sunit.assistanttouch.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sunit.at.data.AssistiveItemManager;
import sunit.at.stats.FloatBallUtils;

public class EntranceItem extends AssistiveItem {

    /**
     * Neither interval is converted by this code; parseParams stores config values as given. The
     * defaults are 30 * 60 = 1800 and 1 * 60 = 60.
     */
    public long dataRefreshInterval = 30 * 60;
    public long initRefreshInterval = 1 * 60;
    public int sizePx;
    public long hiddenDurationMs;
    public long adsorptionDurationMs;
    public long transparentDurationMs;
    public boolean isShow;

    public EntranceItem() {
        sort = 0;
        itemId = "0";
        iconResId = R.drawable.at_entrance;
        titleResId = R.string.at_entrance;
        uid = "0";

        // The default size is 43 dp, converted to pixels once when the item is built.
        sizePx = FloatBallUtils.dpToPx(43);
        hiddenDurationMs = 1000;
        adsorptionDurationMs = 100;
        transparentDurationMs = 3000;
        isShow = true;
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {

        JSONObject jsonObject = new JSONObject(params);
        int sizeDp = jsonObject.optInt("sizeDp", -1);
        // Only a positive sizeDp replaces the size; an absent key (-1) or 0 keeps the current
        // pixel size.
        if(sizeDp > 0) {
            sizePx = FloatBallUtils.dpToPx(sizeDp);
        }
        hiddenDurationMs = jsonObject.optLong("hiddenDurationMs", hiddenDurationMs);
        adsorptionDurationMs = jsonObject.optLong("adsorptionDurationMs", adsorptionDurationMs);
        transparentDurationMs = jsonObject.optLong("transparentDurationMs", transparentDurationMs);
        dataRefreshInterval = jsonObject.optLong("dataRefreshInterval", dataRefreshInterval);
        initRefreshInterval = jsonObject.optLong("initRefreshInterval", initRefreshInterval);
        // When the key is absent this resets to true, rather than keeping the previous value as
        // the other keys do.
        isShow = jsonObject.optBoolean("isShow", true);
    }

    @Override
    public boolean handleClick(Context context) {

        super.handleClick(context);
        return true;
    }

    @Override
    public boolean needShowBadgeView(Context context) {
        // Returns true at the first item that needs a badge, and false for a null or empty list.
        // Each check runs that item's own Settings-based logic.
        List<AssistiveItem> list = AssistiveItemManager.getInstance().getItemList();
        if (list != null) {
            for (AssistiveItem item : list) {
                if (item.needShowBadgeView(context)) {
                    return true;
                }
            }
        }
        return false;
    }
}
