/*
 * Builds the main float ball from the entrance item's icon, timings and size, and pairs it with a
 * horizontal MenuPopup that a tap opens beside the ball. expand positions and shows the menu and
 * starts a stats session in StatsReporter with a new sid and start time; DismissListener closes
 * that session when the menu goes away. Pressing the ball while the menu is open reaches
 * onStage(DISMISS), which records the exit reason before dismissing. release stops the timers and
 * clears the static instance.
 */
package sunit.at.floatball;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.analytics.StatsUtils;
import com.talnero.common.appertizers.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import sunit.at.appinfo.AssistiveItem;
import sunit.at.appinfo.EntranceItem;
import sunit.at.data.AssistiveItemManager;
import sunit.at.stats.FloatBallUtils;
import sunit.at.stats.StatsReporter;
import sunit.at.textutil.StringBuilders;

public class FloatBallPopup extends FloatPopupBase {

    public EntranceItem entranceItem;
    /*以下字段与统计相关*/
    public String exitReason = "normal";

    public FloatBallPopup() {
        Logger.d("AT.FloatPopupView", "#FloatPopup");
        if (context == null) {
            Logger.w("AT.FloatPopupView", "mContext is null");
        } else {
            ballName = "FloatBall";
            // The position is the "x,y" string that adsorb saves under ballName; on a first run it
            // is 0,100.
            ballX = FloatBallUtils.readFirstIntSetting(context, ballName, 0 + "," + 100);
            ballY = FloatBallUtils.readSecondIntSetting(context, ballName, 0 + "," + 100);
            Logger.d("AT.FloatPopupView",
                    StringBuilders.startBuilder("mBallName = ").append(ballName).append(" , xy=").append(ballX).append(",").append(ballY)
                    .toString());
        }

        this.entranceItem = AssistiveItemManager.getInstance().getEntranceItem();
        if (context == null || entranceItem == null) {
            Logger.i("AT.FloatPopupView", "#initLocation return, mEntranceItem = null");
        } else {
            // If the entrance is hidden or missing, no content view is set and ball and container
            // stay null, which the base class null-checks before touching them.
            if (!entranceItem.isShow) {
                Logger.i("AT.FloatPopupView", "#initLocation return, not show Entrance");
            } else {
                // In the base class, transparentDelay is the wait from half alpha to half-hidden
                // and idleDelay is the wait before turning half transparent.
                transparentDelay = entranceItem.hiddenDurationMs;
                adsorbDelay = entranceItem.adsorptionDurationMs;
                idleDelay = entranceItem.transparentDurationMs;
                ballSize = entranceItem.sizePx;
                // Runs after ballSize is set because a right-side ballX is remapped to screenWidth
                // - ballSize.
                adjustToOrientation();
                setWidth(ballSize);
                setHeight(ballSize);

                container = new FrameLayout(context);
                FrameLayout.LayoutParams ballParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                );
                ball = new ImageView(context);
                entranceItem.showIcon(context, ball);
                container.addView(ball, ballParams);
                setContentView(container);
            }
        }

        menu = new MenuPopup(context);
        // The listener closes the stats session opened in expand on every dismissal, whatever
        // caused it.
        menu.setOnDismissListener(new DismissListener(this));
    }

    @Override
    public void expand() {
        if (!menu.isShowing()) {
            Logger.d("AT.FloatPopupView", "#mIsShowMenu");
            // Example with ballSize 129 and ballX 0: the menu starts at 142, 13px right of the
            // ball; on the right side it ends 13px left of ballX.
            int menuX = isOnLeft() ? ballX + ballSize + 13 : ballX - menu.computeWidth() - 13;
            // A menu that would run past the bottom is lifted to end at screenHeight: ballY 1850,
            // menu height 213 and screen height 2000 give menuY 1787.
            int menuY = ballY + menu.getMenuHeight() > screenHeight ? screenHeight - menu.getMenuHeight() : ballY;

            final Activity activity = AssistantZygoteProvider.getHostActivity();
            final List<AssistiveItem> ballItems = menu.getItems();

            //BALLS_EXPAND
            final HashMap<String, String> expandParams = StatsReporter.buildCommonParams(activity);
            // Each expansion starts a new session. The gap since the previous ballShowTime is
            // reported, or -1 if none was recorded, and ballShowTime is then reset so the collapse
            // event can time this menu.
            StatsReporter.sessionId = String.valueOf(UUID.randomUUID());
            long lastBallShowTime = StatsReporter.ballShowTime;
            final long lastBallDuration = lastBallShowTime <= 0 ? -1 : System.currentTimeMillis() - lastBallShowTime;
            StatsReporter.ballShowTime = System.currentTimeMillis();
            expandParams.put("sid", StatsReporter.sessionId);
            expandParams.put("items", StatsReporter.ballItemsToJson(ballItems));
            expandParams.put("duration", lastBallDuration < 0 ? "-1" : StatsUtils.getTimeScope(lastBallDuration * 1.0f / 1000.0f, StatsReporter.durationScaleSteps));

            FloatBallUtils.sendStatsEvent(activity, "AT_BALLS_EXPAND", expandParams);

            Logger.d("SA.Stats", "collectBallsExpand: " + expandParams.toString());
            menu.showAt(AssistantZygoteProvider.getHostActivity(), isOnLeft(), menuX, menuY);

            if (entranceItem != null) {
                entranceItem.onClick(AssistantZygoteProvider.getHostActivity());
            }
        }
        // Runs whether or not the menu was already open.
        AssistiveItemManager.getInstance().refreshIfNeeded(AssistantZygoteProvider.getHostActivity());
    }

    public void release() {
        Logger.d("AT.FloatPopupView", "#release");
        cancelMessages();
        dismiss();
        instance = null;
    }

    @Override
    public void onStage(int stage) {
        switch (stage) {
            case DISMISS:
                if (menu != null && menu.isShowing()) {
                    Logger.d("AT.FloatPopupView", "#hideMenu");
                    // Set before dismiss because DismissListener reads exitReason during the
                    // dismissal.
                    exitReason = "click_float_ball";
                    menu.dismiss();
                }
                break;
            case TRANSPARENT:
            case HIDDEN:
            case TOUCHED:
            case IDLE:
            default:
                break;
        }
    }

    public static FloatBallPopup instance;
}
