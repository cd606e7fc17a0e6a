/*
 * Describes one entry of the assistive ball menu. Subclasses set its defaults, parseJson overrides
 * them from config, and onClick handles clicks with a debounce, handleClick and stats reporting.
 * Badge state is kept in the shared Settings under three keys built from itemId: "_clicked",
 * "_show_ts" and "_show_r". setShowing(true) stamps the show time and clears the clicked flag.
 * handleClick sets the flag and counts one shown badge for today. needShowBadgeView reads all
 * three keys to decide whether to show the badge again.
 */
package sunit.at.appinfo;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantTouch;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sunit.at.stats.StatsReporter;

public class AssistiveItem {
    public String itemId;
    public int sort;
    /**
     * Default icon that subclasses replace; a value of 0 makes showIcon skip the local resource.
     */
    public int iconResId = R.drawable.at_item_skip_icon;
    public int titleResId;
    public String ballTitle;
    public String ballDesc;
    public String iconUrl;
    public String uid;
    public long lastClickTime;
    /**
     * Minimum gap in milliseconds between badge shows; parseJson reads the config value as minutes
     * and converts it.
     */
    public long viewInterval = 0;
    /**
     * Maximum number of badge shows counted per day before needShowBadgeView refuses.
     */
    public int viewCount = 1;
    /**
     * True while the badge is on screen; handleClick counts a show only when this is set, then
     * clears it.
     */
    public boolean showing = false;
    public String params;

    /**
     * An item that has not been clicked since its last show always keeps its badge. Once clicked,
     * the badge comes back only after viewInterval has passed since the last show, and only while
     * today's recorded count is below viewCount.
     */
    public boolean needShowBadgeView(Context context) {

        Settings sp = AssistantTouch.getSettings();
        boolean clicked = sp.getBoolean(itemId + "_clicked", false);
        Logger.i("AT.AssistiveItem", "%s#needShowBadgeView hasClicked = %s",
                getTitle(context), clicked);
        if (!clicked) {
            return true;
        }
        long lastShowTime = sp.getLong(itemId + "_show_ts", 0);
        Logger.i("AT.AssistiveItem", "%s#needShowBadgeView showLastTimestamp = %s differ = %s badgeViewInterval = %s",
                getTitle(context), lastShowTime, (System.currentTimeMillis() - lastShowTime), viewInterval);
        // A stored time later than now skips the interval check. Example: with viewInterval
        // 1,800,000 (30 min) and a show 600,000 ms ago, 600,000 < 1,800,000, so this returns
        // false.
        if (System.currentTimeMillis() > lastShowTime
                && System.currentTimeMillis() - lastShowTime < viewInterval) {
            Logger.i("AT.AssistiveItem", "%s#needShowBadgeView return false cause of badgeViewInterval illegal",
                    getTitle(context));

            return false;
        }
        // show count check
        String todayString = new SimpleDateFormat("yyyyMMdd,", Locale.getDefault()).format(new Date());
        String recorded = sp.get(itemId+"_show_r", "");

        int showCount = 0;
        // A record from another day does not match the key, so the count stays 0 and the day
        // starts fresh.
        if (!TextUtils.isEmpty(recorded) && recorded.contains(todayString)) {
            String[] splits = recorded.split(",");
            // Example: "<day>,SS" splits into two parts and the second has length 2, so showCount
            // is 2. A bare "<day>," splits into one part, because split drops trailing empty
            // strings, and counts 0.
            if (splits.length == 2) {
                showCount = splits[1].length();
            }
        }
        Logger.i("AT.AssistiveItem", "%s#needShowBadgeView showCount = %s badgeViewCountInDay = %s",
                getTitle(context), showCount, viewCount);
        // With the default viewCount of 1, a single counted show today blocks the badge for the
        // rest of the day.
        if (showCount >= viewCount) {
            Logger.i("AT.AssistiveItem", "%s#needShowBadgeView return false cause of badgeViewCountInDay illegal",
                    getTitle(context));
            return false;
        }
        Logger.i("AT.AssistiveItem", "%s#needShowBadgeView return true");
        return true;
    }

    /**
     * Clicks within 200 ms of the previous accepted click are dropped. An accepted click runs
     * handleClick and then reports the click to stats.
     */
    public void onClick(Context context) {
        if (System.currentTimeMillis() - lastClickTime < 200) {
            return;
        }

        lastClickTime = System.currentTimeMillis();
        Logger.i("AT.AssistiveItem", "#handleClick sort = %s title = %s", sort, getTitle(context));
        handleClick(context);
        StatsReporter.collectBallClicked(context, itemId, null);
    }

    public void onShow(Context context) {
        StatsReporter.collectBallShow(context, itemId, null);
    }

    /**
     * Does the persisted bookkeeping for a click and returns true. It appends one "S" to today's
     * record, or replaces an older day's record with a new one. Clearing showing afterwards means
     * a badge is counted once, however many clicks follow.
     */
    public boolean handleClick(Context context) {
        Settings sp = AssistantTouch.getSettings();
        sp.setBoolean(itemId + "_clicked", true);
        Logger.i("AT.AssistiveItem", "#handleClick isLastShowingBadgeView = %s title = %s",
                showing, getTitle(context));
        if (showing) {
            String todayString = new SimpleDateFormat("yyyyMMdd,", Locale.getDefault()).format(new Date());
            String recorded = sp.get(itemId+"_show_r", "");
            Logger.i("AT.AssistiveItem", "%s#recordShown recorded = %s ts = %s",
                    getTitle(context), recorded, System.currentTimeMillis());
            if (!TextUtils.isEmpty(recorded) && recorded.contains(todayString)) {
                sp.set(itemId+"_show_r", recorded + "S");
            } else {
                sp.set(itemId+"_show_r", todayString + "S");
            }
            showing = false;
        }
        return true;
    }

    /**
     * A configured ballTitle wins over the resource. Any failure looking up titleResId, such as an
     * unset id, gives an empty string instead of throwing.
     */
    public String getTitle(Context context) {
        if (!TextUtils.isEmpty(ballTitle)) {
            return ballTitle;
        }
        try {
            return context.getResources().getString(titleResId);
        } catch (Exception e) {
            Logger.w("AT.AssistiveItem", itemId + "#getFuncTitle e = " + e);
            return "";
        }
    }

    public String getBallDesc() {
        return ballDesc;
    }

    /**
     * Needs a non-empty uid and a sort of 0 or more. parseJson sets uid to "" when the config
     * omits it, which makes the item invalid.
     */
    public boolean isValid(Context context) {
        return !TextUtils.isEmpty(uid) && sort >= 0;
    }

    public void showIcon(Context context, ImageView imageView) {
        showIcon(context, imageView, true);
    }


    /**
     * The local resource is set first so something shows at once, and it is also the placeholder
     * while Glide loads iconUrl. Nothing is loaded when iconUrl is empty.
     */
    public void showIcon(Context context, ImageView imageView, boolean circle) {
        if (iconResId != 0) {
            imageView.setImageResource(iconResId);
        }
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        if(circle) {
            Glide.with(context).load(iconUrl).placeholder(iconResId).centerCrop().apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
        } else {
            Glide.with(context).load(iconUrl).placeholder(iconResId).centerCrop().into(imageView);
        }

    }

    /**
     * Most keys fall back to the current field value when absent. uid and params use optString
     * without a fallback and become "" instead. A JSONException thrown by parseParams is logged
     * and swallowed, so fields already assigned above keep their new values.
     */
    public void parseJson(Context context, JSONObject jsonObject) {
        try {
            uid = jsonObject.optString("uid");
            sort = jsonObject.optInt("sort", sort);
            ballTitle = jsonObject.optString("funcBallTitle", ballTitle);
            ballDesc = jsonObject.optString("funcBallDesc", ballDesc);
            iconUrl = jsonObject.optString("iconUrl", iconUrl);
            viewCount = jsonObject.optInt("viewCount", viewCount);
            // Example: a viewInterval of 30 becomes 30 × 60,000 = 1,800,000 ms.
            viewInterval = jsonObject.has("viewInterval") ? jsonObject.optLong("viewInterval") * TimeUnit.MINUTES.toMillis(1) : viewInterval;
            params = jsonObject.optString("params");
            if (TextUtils.isEmpty(params)) {
                return;
            }
            parseParams(context, params);
        } catch (JSONException e) {
            Logger.e("AT.AssistiveItem", String.format("%s#parseJson e = %s", itemId, e));
        }
    }

    /**
     * Hook for subclasses. parseJson calls it only with a non-empty params string. The base
     * version ignores the input.
     */
    public void parseParams(Context context, String params) throws JSONException {

    }

    /**
     * The show time is stamped and the clicked flag reset only on a change from hidden to shown.
     * Repeated calls with true therefore do not restart the viewInterval window.
     */
    public void setShowing(boolean badgeShown) {
        Settings sp = AssistantTouch.getSettings();
        if (badgeShown && !showing) {
            sp.setLong(itemId + "_show_ts", System.currentTimeMillis());
            sp.setBoolean(itemId + "_clicked", false);
        }
        this.showing = badgeShown;
    }

    /**
     * Sorts ascending by the sort value. Equal values are ordered by uid, descending.
     */
    public static class ItemComparator implements Comparator<AssistiveItem> {

        @Override
        public int compare(AssistiveItem o, AssistiveItem t1) {
            int sort1 = o.sort;
            int sort2 = t1.sort;
            // Ties call uid.compareTo, so uid must be non-null on both items whenever their sort
            // values are equal.
            return sort1 == sort2 ? t1.uid.compareTo(o.uid) : sort1 - sort2;
        }
    }
}
