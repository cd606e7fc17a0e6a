/*
 * Caches a promoted video list in settings, refreshes it from the network, and picks which item to
 * show in rotation. The constructor reads the cached JSON under vp_items, parses it, and queues a
 * SyncTask when a connection is reported. That task's response goes through the same parser and
 * replaces the cache. For display, getShowVideoInfo returns the item at currentIndex. A click runs
 * that item's jump action, then saveShowingAppIndex drops items that can no longer jump and moves
 * the saved index on.
 */
package sunit.promotionvideo.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.sunit.promotionvideo.R;
import com.sunit.promotionvideo.openapi.VideoPromote;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.AppStarter;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.widget.SafeToast;
import com.talnero.net.NetUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunit.promotionvideo.install.DownloadHelper;
import sunit.promotionvideo.item.BaseVideoItem;
import sunit.promotionvideo.item.GameVideoAdRequester;
import sunit.promotionvideo.item.VideoItem;
import sunit.promotionvideo.popup.VideoPopWindow;
import sunit.promotionvideo.stats.StatsReporter;

/**
 * Holds the promoted video list, the rotation index saved under video_promotion_last_index, and a
 * flag that allows one queued sync at a time. The sync's worker and the UI thread read and change
 * the list and the index under this object's lock.
 */
public class PromoteManager {

    private static final String TAG = "VP.DM";

    /**
     * Reloaded from settings at the start of every parseItems call, and brought back into range by
     * getShowVideoInfo before it is used.
     */
    public int currentIndex = 0;
    public final List<VideoItem> items;
    public static PromoteManager instance ;
    public GameVideoAdRequester source ;
    /**
     * Set to true before a SyncTask is queued and cleared by that task on both success and
     * failure, so at most one sync is waiting at a time.
     */
    public AtomicBoolean requesting = new AtomicBoolean(false) ;

    public PromoteManager() {
        items = new LinkedList<>();
        loadLocalData();
    }

    /**
     * The first call builds the instance, and building it loads the cached list and may queue a
     * network sync.
     */
    public static PromoteManager getInstance() {
        synchronized (PromoteManager.class) {
            if (instance == null) {
                synchronized (PromoteManager.class) {
                    instance = new PromoteManager();
                }
            }
        }

        return instance;
    }

    /**
     * Expects an object whose params value is a string holding a JSON array, and each element of
     * that array is itself a JSON object string. Elements for which VideoItem.parse returns null
     * are skipped. A JSONException is logged and leaves the old list in place.
     */
    public final synchronized void parseItems(String itemString) {
        List<VideoItem> list;
        try {
            // Read before the JSON is parsed, so the saved index is restored even when the data
            // that follows is malformed.
            currentIndex = VideoPromote.getSettings().getInt("video_promotion_last_index");
            JSONObject jsonObject = new JSONObject(itemString);
            String videoItemString = jsonObject.optString("params");
            JSONArray videoItemListData = new JSONArray(videoItemString);
            list = new LinkedList<>();
            for (int i = 0; i < videoItemListData.length(); i++) {
                String videoItemData = videoItemListData.optString(i);
                JSONObject videoData = new JSONObject(videoItemData);
                VideoItem videoItem = VideoItem.parse(VideoPromote.applicationCtx, videoData);
                if (videoItem != null) {
                    list.add(videoItem);
                }
            }

            // The new list is built in full before this swap, so an error partway through parsing
            // never leaves a half-filled list.
            synchronized (items) {
                items.clear();
                items.addAll(list);
            }

            if(!items.isEmpty()){
                for ( VideoItem item :items){
                    // Starts a download for every item in the new list, using the current host
                    // activity.
                    DownloadHelper.startDownload(getHostActivity() ,item);
                }
            }

            Logger.d(TAG, "#parseVideoPromoteItems videoItemList = %s", items.toString());
        } catch (JSONException e) {
            Logger.e(TAG, "#parseAssistantItems with local data error = " + e);
        }
    }

    public final Activity getHostActivity() {
        return AssistantZygoteProvider.getHostActivity();
    }

    public void loadLocalData() {
        String storedItems = VideoPromote.getSettings().get("vp_items", "");
        Logger.i(TAG, "#loadLocalStoredData :%s", storedItems);
        // An empty cache, as before the first sync, is not parsed.
        if (!TextUtils.isEmpty(storedItems))
            parseItems(storedItems);

        Pair<Boolean, Boolean> result = NetUtils.checkConnected(ObjectStore.getContext());
        // A sync is attempted if either flag returned by checkConnected is true. With no
        // connection, only the cached list is used.
        if (result.first || result.second) {
            if(source == null){
                source = new GameVideoAdRequester();
            }
            if (requesting.get()) {
                Logger.i(TAG, "Http isRequesting return");
            } else {
                requesting.set(true) ;
                // Queued with a 1000 ms delay. SyncTask reads source, so source must be set before
                // this call.
                TaskHelper.exec( new SyncTask(this , "Request.sync") , 1000L);
            }
        }
    }

    /**
     * Returns null on an empty list. An out-of-range index is reset to 0 and saved, so index 5
     * with 3 items returns the first item. A download is also started for the item returned.
     */
    public synchronized VideoItem getShowVideoInfo() {
        if (items.isEmpty())
            return null;
        Activity activity = getHostActivity();
        if (currentIndex < 0 || currentIndex > items.size() - 1) {
            currentIndex = 0;
            VideoPromote.getSettings().setInt("video_promotion_last_index", 0);
        }
        VideoItem videoItem = items.get(currentIndex);
        Logger.d(TAG, "#getShowVideoInfo index : %s ,videoData is %s", currentIndex, videoItem.toString());
        DownloadHelper.startDownload(activity ,videoItem);
        return items.get(currentIndex);
    }

    /**
     * Removes every item whose jump is not available, then picks the next index. With 4 items
     * left, index 3 wraps to 0. With 5 items and 1 removed, index 1 gives 1 + 1 - 1 = 1. With
     * nothing removed, index 2 of 4 moves to 3. The result is written to a Settings built from the
     * given context.
     */
    public synchronized void saveShowingAppIndex(Context context) {
        List<BaseVideoItem> videoDataListToRemove = new ArrayList<>();
        for (VideoItem item : items) {
            if (!item.isJumpAvailable(context))
                videoDataListToRemove.add(item);
        }
        items.removeAll(videoDataListToRemove);
        if (currentIndex >= items.size() - 1) {
            currentIndex = 0;
        } else if (videoDataListToRemove.size() > 0) {
            currentIndex = currentIndex + 1 - videoDataListToRemove.size();
        } else {
            currentIndex++;
        }

        Settings settings = new Settings(context);
        settings.setInt("video_promotion_last_index", currentIndex);
        Logger.d(TAG, "#saveShowingAppIndex = " + currentIndex);
    }

    public long lastClickTime;

    public void onClick(Context context, VideoItem videoData) {
        // A click within 1000 ms of the previous accepted one is ignored, and the rotation index
        // is not advanced.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = System.currentTimeMillis();

        Logger.d(TAG, "#onClick videoData= " + videoData);
        StatsReporter.reportClick(context, videoData);
        VideoPopWindow.getInstance().hide("click");

        // jumpType chooses the action: 1 market, 2 share, 3 and 4 download, 5 liberty intent, 6
        // browser. Any other value falls back to openGooglePlay.
        if (videoData.isJumpAvailable(context)) {
            try {
                // Any earlier receiver is unregistered first. Only cases 1 and 6 register a new
                // one.
                BaseVideoItem.unregisterReceiver(context);
                switch (videoData.jumpType) {
                    case 1: {
                        Intent intent = videoData.getMarketIntent(context);
                        context.startActivity(intent);
                        videoData.registerReceiver(context);
                        break;
                    }
                    case 2: {
                        Intent intent = videoData.getShareIntent(context);
                        context.startActivity(intent);
                        break;
                    }
                    case 3:
                    case 4: {
                        videoData.startDownload(context, videoData.packageName + "-" + videoData.versionCode, videoData);
                        break;
                    }
                    case 5: {
                        Intent intent = videoData.getLibertyIntent(context);
                        context.startActivity(intent);
                        break;
                    }
                    case 6: {
                        // The receiver is registered and the browser open is reported only when
                        // the browser actually started.
                        if (AppStarter.startBrowserNoChoice(context, videoData.jumpUrl, true)) {
                            videoData.registerReceiver(context);
                            StatsReporter.reportOpenBrowser(context, videoData.packageName, videoData.jumpType);
                        }
                        break;
                    }
                    default:
                        videoData.openGooglePlay(context);
                        break;
                }
            } catch (Exception e) {
                Logger.e("VP.VideoItem", videoData.toString() + "#downloadApp e = " + e);
                videoData.openGooglePlay(context);
            }
        } else {
            SafeToast.showToast(R.string.vp_app_need_not_update, Toast.LENGTH_LONG);
        }
        // Reached after both the jump path and the toast path, so every accepted click prunes the
        // list and advances the rotation.
        PromoteManager.getInstance().saveShowingAppIndex(context);
    }
}
