/*
 * Records game analytics events: character creation, the tutorial, sessions, pause and resume,
 * levels, app start and permission consent. Each event's parameters go into a map passed to
 * BeylaEventUtil.onEventWithParam. Each start method saves the current time through GameSettings,
 * and the matching end method reads it back to compute a duration, so a start call must come
 * before its end call. Without one, the duration falls back to "0" or "-1". In debug builds,
 * showToastForTestUpload turns uploaded events back into on-screen toasts through a shared
 * Handler.
 */
package com.talnero.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.talnero.beyla.entity.EventEntity;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.AppDist;
import com.talnero.common.utils.apk.PackageUtils;
import com.talnero.common.widget.SafeToast;
import com.talnero.data.GameSettings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BaseStats {

    /**
     * Upper bound for a reported session play time, in seconds: 6 * 60 * 60 = 21600.
     */
    private static final int GAME_PLAY_MAX_INTERVAL_TIME = 6 * 60 *60;//6小时，单位秒


    /**
     * Epoch milliseconds as a decimal string, the format every "time" parameter here uses.
     */
    public static String getCurrentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Stores the start time as a millisecond string under the given GameSettings key, which
     * getIntervalTime later reads back.
     */
    private static String getAndSaveTime(String key) {
        String time = String.valueOf(System.currentTimeMillis());
        GameSettings.saveString(key, time);
        return time;
    }

    /**
     * Writes "0" rather than removing the key, because getIntervalTime treats "0" as "no start
     * recorded".
     */
    private static void clearSaveTimeValue(String key) {
        GameSettings.saveString(key, "0");
    }

    /**
     * 获取开始和结束之间的时间间隔
     */
    private static String getIntervalTime(String endTime, String startKey) {
        try {
            String startTime = GameSettings.getString(startKey);
            // Without a recorded start, or after a previous end has cleared it, the duration is
            // "0".
            if (TextUtils.isEmpty(startTime) || "0".equals(startTime)) {
                return "0";
            }
            // The result is in milliseconds, unlike the game, pause and level durations, which are
            // in seconds. For example, end "5000" and start "3000" give "2000".
            long diff = Long.parseLong(endTime) - Long.parseLong(startTime);
            // A negative gap, such as after the device clock moves back, is clamped to 0. A stored
            // value that is not a number falls into the catch and also yields "0".
            return String.valueOf(diff < 0 ? 0 : diff);
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    private static HashMap<String, String> genStatsInfo() {
        // A LinkedHashMap keeps insertion order, so sdk_version and user_id come first and
        // event-specific keys follow them.
        HashMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.put("sdk_version", "2.1.2.1");
        hashMap.put("user_id", GameSettings.getUserId());
        return hashMap;
    }

    /**
     * 在主线程中弹出调试用的事件提示
     */
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Shows the text that showToast put in msg.obj as a long toast.
            SafeToast.showToast((String) msg.obj, Toast.LENGTH_LONG);
        }
    };


    /**
     * game_createCharacter start
     */
    public static void createCharacterStart() {
        HashMap<String, String> params = genStatsInfo();
        params.put("time", getAndSaveTime("create_character_start"));
        BeylaEventUtil.onEventWithParam("game_create_character_start", params, true);
    }

    /**
     * game_createCharacter end
     */
    public static void createCharacterEnd(String action) {
        HashMap<String, String> params = genStatsInfo();
        String endTime = getCurrentTimeMillis();
        params.put("status", action);
        params.put("time", endTime);
        // The duration is measured against the time saved by createCharacterStart and is computed
        // before that saved value is cleared.
        params.put("duration", getIntervalTime(endTime, "create_character_start"));
        BeylaEventUtil.onEventWithParam("game_create_character_end", params, true);
        // Clearing the start means a second end call without a new start reports a duration of
        // "0".
        clearSaveTimeValue("create_character_start");
    }

    /**
     * game_guide start
     */
    public static void gameGuideStart() {
        HashMap<String, String> params = genStatsInfo();
        params.put("time", getAndSaveTime("game_guide_start"));
        BeylaEventUtil.onEventWithParam("game_guide_start", params, true);
    }

    /**
     * game_guide end
     */
    public static void gameGuideEnd(String action) {
        HashMap<String, String> params = genStatsInfo();
        String endTime = getCurrentTimeMillis();
        params.put("action", action);
        params.put("time", endTime);
        // Same pattern as the character flow, but the caller's value goes under "action" instead
        // of "status".
        params.put("duration", getIntervalTime(endTime, "game_guide_start"));
        BeylaEventUtil.onEventWithParam("game_guide_end", params, true);
        clearSaveTimeValue("game_guide_start");
    }

    /**
     * 自定义数据采集--统计游戏时长
     */
    public static void gameDurationTime(String time) {
        // The caller's string is sent unchanged, without the sdk_version and user_id fields that
        // genStatsInfo adds.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("duration", time);
        BeylaEventUtil.onEventWithParam("game_apptime", hashMap, true);
    }

    /**
     * game start
     */
    private static String getAndSaveGameStartTime() {
        long startTime = System.currentTimeMillis();
        // This start time is never cleared, so every later gameEnd measures from the most recent
        // gameStart.
        GameSettings.saveGameStartTime(startTime);
        return String.valueOf(startTime);
    }

    /**
     * game start
     */
    public static void gameStart() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("time", getAndSaveGameStartTime());
        BeylaEventUtil.onEventWithParam("game_start", hashMap, false);
    }

    /**
     * game end
     */
    private static String getGameEndIntervalTime(long endTime) {
        long startTime = GameSettings.getGameStartTime();
        // Integer division truncates to whole seconds: start 1,000,000 ms and end 1,090,500 ms
        // give 90.
        long diff = (endTime - startTime) / 1000;  //转换为秒
        // Gaps above 21600 s (7 hours gives 25200) or of zero or less are reported as "-1" instead
        // of a real value.
        if (diff > GAME_PLAY_MAX_INTERVAL_TIME || diff <= 0) {
            diff = -1;
        }
        return String.valueOf(diff);
    }

    /**
     * game end
     */
    public static void gameEnd() {
        HashMap<String, String> hashMap = new HashMap<>();
        long time = System.currentTimeMillis();
        hashMap.put("time", String.valueOf(time));
        // The same timestamp goes into both "time" and the play_time calculation, so the two
        // agree.
        hashMap.put("play_time", getGameEndIntervalTime(time));
        BeylaEventUtil.onEventWithParam("game_end", hashMap, false);
    }

    /**
     * game resume
     */
    private static String getAndSaveGameResumeTime() {
        long time = System.currentTimeMillis();
        // The resume time is kept after pause, so each pause measures from the latest resume.
        GameSettings.saveGameResumeTime(time);
        return String.valueOf(time);
    }

    /**
     * game resume
     */
    public static void gameResume() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("time", getAndSaveGameResumeTime());
        BeylaEventUtil.onEventWithParam("game_resume", hashMap, false);
    }

    /**
     * game pause
     */
    private static String getGamePauseIntervalTime(long endTime) {
        long startTime = GameSettings.getGameResumeTime();
        long diff = (endTime - startTime) / 1000;  //转换为秒
        // A resume time of 0 means no resume was recorded, so the duration becomes "0" rather than
        // the seconds since the epoch.
        if (startTime == 0) {
            diff = 0;
        }
        return String.valueOf(diff);
    }

    /**
     * game pause
     */
    public static void gamePause() {
        HashMap<String, String> hashMap = new HashMap<>();
        long time = System.currentTimeMillis();
        hashMap.put("time", String.valueOf(time));
        hashMap.put("duration", getGamePauseIntervalTime(time));
        BeylaEventUtil.onEventWithParam("game_pause", hashMap, false);
    }


    /**
     * game_lv_start
     */
    private static String getAndSaveGameLevelStartTime(String lv) {
        long startTime = System.currentTimeMillis();
        // The start time is stored per level string, so different levels can be timed at once.
        GameSettings.saveGameLevelStartTime(lv, startTime);
        return String.valueOf(startTime);
    }

    /**
     * game_lv_start
     */
    public static void gameLevelStart(String lv) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("level", lv);
        hashMap.put("time", getAndSaveGameLevelStartTime(lv));
        BeylaEventUtil.onEventWithParam("game_level_start", hashMap, true);
    }


    /**
     * game_lv_end
     */
    private static String getGameLevelEndIntervalTime(String lv, long endTime) {
        long startTime = GameSettings.getGameLevelStartTime(lv);
        // No stored start for this level gives "0". Otherwise the result is whole seconds, so
        // 90,500 ms gives "90".
        if (startTime == 0) {
            return "0";
        }
        return String.valueOf((endTime - startTime) / 1000);//转换为秒
    }

    /**
     * game_lv_end
     */
    public static void gameLevelEnd(String lv, boolean passed) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("level", lv);
        long time = System.currentTimeMillis();
        hashMap.put("time", String.valueOf(time));
        hashMap.put("duration", getGameLevelEndIntervalTime(lv, time));
        // The pass flag is sent as "1" or "0".
        hashMap.put("isPass", passed ? "1" : "0");
        BeylaEventUtil.onEventWithParam("game_level_end", hashMap, true);
    }

    /**
     * game_lv_end
     */
    public static void gameLevelEnd(String lv) {
        // Overload that reports the level as passed.
        gameLevelEnd(lv, true);
    }

    /**
     * 是否从 Google Play 安装
     */
    public static boolean isInstallFromGp() {
        try {
            Context context = ObjectStore.getContext();
            // Any failure, for example while getting the context or app id, is reported as not
            // installed from the store.
            return PackageUtils.isInstallFromGP(context, AppDist.getAppId(context));
        } catch (Exception e) {
            return false;
        }
    }

    public static void collectSdkPermission(String isAgree) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("is_agree", isAgree);
        // The "model" value is fixed, and is_agree is passed through as the caller gave it.
        hashMap.put("model", "base");
        BeylaEventUtil.onEventWithParam("sdk_base_permission", hashMap, true);
    }


    private static void showToast(String name, HashMap<String, String> hashMap) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // A null map is replaced with an empty one so the toast text still shows "{}".
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }
        try {
            Message msg = new Message();
            // The text looks like "event name:game_start,param:{time=...}" and is handed to
            // mHandler, whose handleMessage shows it.
            msg.obj = "event name:" + name + ",param:" + hashMap.toString();
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static String getSpecificValue(List<Pair<String, String>> params, String key) {
        // Returns "" for a null list or a missing key. Only the first pair whose first element
        // matches is used.
        if (params == null) {
            return "";
        }
        for (int i = 0; i < params.size(); i++) {
            Pair<String, String> item = params.get(i);
            if (key.equals(item.first)) {
                return item.second;
            }
        }
        return "";
    }


    public static void showToastForTestUpload(List<EventEntity> eventBeans) {
        // Does nothing outside debug logging or when the list is empty.
        if (!Logger.isDebugging()) {
            return;
        }
        if (eventBeans == null || eventBeans.size() == 0) {
            return;
        }
        for (EventEntity eventBean : eventBeans) {
            HashMap<String, String> hashMap = new HashMap<>();
            // Only four event names produce a toast, each showing a chosen subset of the event's
            // parameters. Other names are skipped.
            switch (eventBean.getName()) {
                case "game_start":
                    hashMap.put("time", getSpecificValue(eventBean.getParams(), "time"));
                    showToast(eventBean.getName(), hashMap);
                    break;
                case "game_end":
                    hashMap.put("time", getSpecificValue(eventBean.getParams(), "time"));
                    hashMap.put("play_time", getSpecificValue(eventBean.getParams(), "play_time"));
                    showToast(eventBean.getName(), hashMap);
                    break;
                case "game_level_start":
                    hashMap.put("level", getSpecificValue(eventBean.getParams(), "level"));
                    showToast(eventBean.getName(), hashMap);
                    break;
                case "game_level_end":
                    hashMap.put("level", getSpecificValue(eventBean.getParams(), "level"));
                    hashMap.put("duration", getSpecificValue(eventBean.getParams(), "duration"));
                    showToast(eventBean.getName(), hashMap);
                    break;
            }
        }
    }

    /**
     * 上报应用启动事件
     */
    public static void uploadAppInitEvent() {
        HashMap<String, String> hashMap = new HashMap<>();
        String time = getCurrentTimeMillis();
        boolean installFromGp = isInstallFromGp();
        hashMap.put("time", time);
        hashMap.put("installFromGp", String.valueOf(installFromGp));
        // installFromGp is sent as "true" or "false".
        BeylaEventUtil.onEventWithParam("game_appstart", hashMap, true);
    }
}
