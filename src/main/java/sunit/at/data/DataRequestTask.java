/*
 * Runs the cloud fetch for an AssistiveItemManager as a TaskHelper task. execute fetches the game
 * info, parses its "data" into the manager and caches it. callback, which receives an Exception
 * from TaskHelper, logs it, clears the requesting flag, records the load time and asks
 * PopupManager to show the popups.
 */
package sunit.at.data;

import com.sunit.assistanttouch.openapi.AssistantTouch;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.utils.TaskHelper;

import org.json.JSONObject;

public class DataRequestTask extends TaskHelper.Task {
    public final AssistiveItemManager manager;
    public DataRequestTask(AssistiveItemManager manager, Object key) {
        super(key);
        this.manager = manager;
    }

    /**
     * This is the only place where "at_load_data_time" is written, and only while a host activity
     * exists; refreshIfNeeded reads it.
     */
    @Override
    public void callback(Exception e) {
        Logger.e("AT.DM", "#requestServerData E = " + e);
        this.manager.requesting.set(false);
        if (AssistantZygoteProvider.getHostActivity() != null) {
            new Settings(AssistantZygoteProvider.getHostActivity()).setLong("at_load_data_time", System.currentTimeMillis());
        }
        PopupManager.getInstance().showPopup();
    }

    /**
     * A null result from the fetcher leaves the items and the cache untouched.
     */
    @Override
    public void execute() {
        JSONObject jsonObject = this.manager.fetcher.requestGameInfo(AssistantTouch.applicationCtx);
        String data = "";
        if (jsonObject != null) {
            // optString gives "" when "data" is missing; the string is cached under "at_items"
            // even when parseItems fails to parse it.
            data = jsonObject.optString("data");
            this.manager.parseItems(data);
            AssistantTouch.getSettings().set("at_items", data);
        }
        this.manager.requesting.set(false);
    }
}
