/*
 * Holds the assistive items for the floating ball: a sorted list of regular items, plus an
 * entrance item (ballType "0") and a special promote item (ballType "100") kept apart from the
 * list. The singleton's constructor runs requestData. It seeds the list with the local share and
 * more items, replaces it from JSON cached under "at_items", and schedules a DataRequestTask that
 * fetches fresh JSON through GameInfoFetcher and passes it back into parseItems. refreshIfNeeded
 * reruns requestData once both the load interval and the refresh interval have elapsed. The
 * requesting flag stops a second fetch from being scheduled while one is in flight.
 */
package sunit.at.data;

import android.content.Context;
import android.text.TextUtils;

import com.sunit.assistanttouch.openapi.AssistantTouch;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.utils.TaskHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunit.at.appinfo.AssistiveItem;
import sunit.at.appinfo.EntranceItem;
import sunit.at.appinfo.ExternalPromoteItem;
import sunit.at.appinfo.JumpItem;
import sunit.at.appinfo.MoreItem;
import sunit.at.appinfo.ShareItem;
import sunit.at.cloud.GameInfoFetcher;

public class AssistiveItemManager {
    /**
     * Created lazily by getInstance under the class lock.
     */
    public static AssistiveItemManager instance;

    /**
     * parseItems replaces the contents under a lock on this list; requestData and getItemList also
     * change it directly.
     */
    public final List<AssistiveItem> items = new LinkedList<>();
    /**
     * Set only by parseItems and never cleared, so a later parse with no type "0" entry keeps the
     * previous entrance item; specialItem behaves the same for type "100".
     */
    public EntranceItem entranceItem;
    public ExternalPromoteItem specialItem;
    /**
     * Set true just before the fetch is scheduled; DataRequestTask clears it in both execute and
     * callback.
     */
    public AtomicBoolean requesting = new AtomicBoolean(false);
    public GameInfoFetcher fetcher;

    public static AssistiveItemManager getInstance() {
        synchronized (AssistiveItemManager.class) {
            if (instance == null) {
                instance = new AssistiveItemManager();
            }
        }
        return instance;
    }

    /**
     * Removes items that are no longer valid from the live list, so each call rechecks validity
     * and a removed item stays gone until the next parse. The caller receives the shared list
     * itself.
     */
    public List<AssistiveItem> getItemList() {
        Iterator<AssistiveItem> iterator = items.iterator();
        StringBuilder titles = new StringBuilder();
        while (iterator.hasNext()) {
            AssistiveItem item = iterator.next();
            if (!item.isValid(AssistantTouch.applicationCtx)) {
                iterator.remove();
                continue;
            }
            titles.append(item.itemId).append("#").append(item.getTitle(AssistantTouch.applicationCtx)).append(",");
        }

        Logger.i("AT.DM", "#getAssistiveItemList assistiveItemList = " + titles);
        return items;
    }

    /**
     * The stored entrance item is returned only while at least one valid regular item remains, so
     * an empty list hides the entrance.
     */
    public EntranceItem getEntranceItem() {
        List<AssistiveItem> itemList = getItemList();
        if (itemList == null
                || itemList.size() == 0) {
            Logger.i("AT.DM", "#getEntranceAssistiveItem assistiveItemList is null. So no need to show entrance");
            return null;
        }

        return entranceItem;
    }

    public ExternalPromoteItem getSpecialItem() {
        return specialItem;
    }

    /**
     * Calling requestData here means the first getInstance call loads the cache and schedules a
     * fetch.
     */
    public AssistiveItemManager() {
        this.requestData();
    }

    /**
     * Local items replace the list on every call. A successful parseItems replaces the whole list,
     * so they remain only when there is no cache or it fails to parse.
     */
    public void requestData() {
        // 本地item
        items.clear();
        // The local items are added before the context check, so they are present even when there
        // is no application context.
        ShareItem shareItem = new ShareItem();
        JumpItem moreItem = new MoreItem();

        if (shareItem.isValid(AssistantTouch.applicationCtx)) {
            items.add(shareItem);
        }

        if (moreItem.isValid(AssistantTouch.applicationCtx)) {
            items.add(moreItem);
        }

        // Without an application context there is no settings store, so neither the cache nor the
        // fetch can be used.
        if (AssistantTouch.applicationCtx == null) {
            return;
        }

        // 保存在本地的items
        String itemsJson = AssistantTouch.getSettings().get("at_items", "");
        if (!TextUtils.isEmpty(itemsJson)) {
            parseItems(itemsJson);
        }

        // 去云端拉取新的items
        if (fetcher == null) {
            // Created once and reused; DataRequestTask.execute calls it through this field, so it
            // has to be set before the task is scheduled.
            fetcher = new GameInfoFetcher();
        }
        // With a fetch already in flight, only the local and cached items are applied on this
        // call.
        if (requesting.get()) {
            Logger.i("AT.DM", "Http isRequesting return");
            return;
        }
        requesting.set(true);

        // The network fetch runs in DataRequestTask.execute, which is scheduled through
        // TaskHelper.
        TaskHelper.exec(new DataRequestTask(this, "Request.sync"), 1000);
    }

    public void refreshIfNeeded(Context context) {
        long lastLoadTime = (new Settings(context)).getLong("at_load_data_time");
        long lastRefreshTime = (new Settings(context)).getLong("at_refresh_data_time");

        long interval = System.currentTimeMillis() - lastLoadTime;
        long diffInterval = System.currentTimeMillis() - lastRefreshTime;
        // With no entrance item, the defaults are 300 s and 1800 s. For example, a load 6 minutes
        // ago and a refresh 20 minutes ago give 360000 > 300000 but 1200000 > 1800000 fails, so no
        // refresh happens.
        long initTime = getInstance().entranceItem == null ? 300 : getInstance().entranceItem.initRefreshInterval;
        long refreshTime = getInstance().entranceItem == null ? 30 * 60 : getInstance().entranceItem.dataRefreshInterval;
        // Intervals are configured in seconds, elapsed times are in milliseconds
        boolean greaterInitInterval = interval > initTime * 1000L;
        boolean greaterInterval = diffInterval > refreshTime * 1000L;
        Logger.d("AT.DM",
                "#isShouldRefresh()  -> initTimeInterval = " + interval
                        + ", refreshInterval =  " + diffInterval
                        + ", greaterInterval init,refresh :" + greaterInitInterval + "," + greaterInterval);
        // Both intervals must be exceeded. Only the refresh time is written here; the load time is
        // written by DataRequestTask.callback.
        if (greaterInitInterval && greaterInterval) {
            requestData();
            new Settings(context).setLong("at_refresh_data_time", System.currentTimeMillis());
        }
    }

    /**
     * Each array entry is read as a string and then parsed as an object. Unknown ballTypes yield
     * null from ItemFactory and are skipped. Types "0" and "100" go to their own fields, and other
     * items join only if valid. A malformed entry throws and aborts the parse, leaving the list
     * unchanged, although entrance or special fields already set from earlier entries stay set.
     */
    public final void parseItems(String itemsJson) {
        try {
            JSONArray array = new JSONArray(itemsJson);
            List<AssistiveItem> items = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                String entry = array.optString(i);
                JSONObject value = new JSONObject(entry);
                String type = value.optString("ballType");
                AssistiveItem item = ItemFactory.createItem(type);
                if (item != null) {
                    item.parseJson(AssistantTouch.applicationCtx, value);
                    if ("0".equalsIgnoreCase(type)) {
                        entranceItem = (EntranceItem) item;
                    } else if ("100".equalsIgnoreCase(type)) {
                        specialItem = (ExternalPromoteItem) item;
                    } else if (item.isValid(AssistantTouch.applicationCtx)) {
                        items.add(item);
                    }
                }
            }

            // Built in a local list first, so the shared list is swapped in one locked step and
            // sorted with ItemComparator.
            synchronized (this.items) {
                this.items.clear();
                this.items.addAll(items);
                Collections.sort(this.items, new AssistiveItem.ItemComparator());
            }
        } catch (JSONException e1) {
            // On failure the list keeps whatever requestData had already put into it.
            Logger.e("AT.DM", "#parseAssistantItems with local data error = " + e1);
        }
    }
}
