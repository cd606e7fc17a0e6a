/*
 * Shows a single promoted-app ball that cycles through the apps of an ExternalPromoteItem. A tap
 * runs the item's click and sets clicked. When the fade cycle next reaches HIDDEN, onStage drops
 * apps that can no longer be opened, moves to the next app with wrap-around, stores the index and
 * redraws the icon, dismissing the ball once no apps remain. show places the static instance at
 * the saved position and starts the fade cycle; with no apps or no host activity it reports an
 * error instead.
 */
package sunit.at.floatball;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

import java.util.ArrayList;
import java.util.List;

import sunit.at.appinfo.AppInfo;
import sunit.at.appinfo.ExternalPromoteItem;
import sunit.at.data.AssistiveItemManager;
import sunit.at.stats.FloatBallUtils;
import sunit.at.stats.StatsReporter;
import sunit.at.textutil.StringBuilders;

public class PromoteFloatBallPopup extends FloatPopupBase {

    public ExternalPromoteItem promote;
    /**
     * Set by expand, so the app switches only after a tap, on the next HIDDEN stage; with the base
     * delays that is 4 seconds after the tap.
     */
    public boolean clicked = false;

    public PromoteFloatBallPopup() {
        if (context == null) {
            Logger.w("AT.PromoteFloatBall", "mContext is null");
        } else {
            ballName = "PromoteFloatBall";
            promote = AssistiveItemManager.getInstance().getSpecialItem();
            // 60dp, larger than the base's 43dp default; set before defaultPosition so the bottom
            // offset accounts for it.
            ballSize = FloatBallUtils.dpToPx(60);

            if (screenWidth > 0 && screenHeight > 0) {
                // Static default: x at screenWidth and y 100px above the lowest ball position. It
                // replaces the initial 0,200 and stays for later instances.
                defaultPosition = screenWidth + "," + (screenHeight - ballSize - 100);
            }

            ballX = FloatBallUtils.readFirstIntSetting(context, ballName, PromoteFloatBallPopup.defaultPosition);
            ballY = FloatBallUtils.readSecondIntSetting(context, ballName, PromoteFloatBallPopup.defaultPosition);
            // Runs after the saved position is read, so a position stored in the other orientation
            // is remapped.
            adjustToOrientation();
            Logger.d("AT.PromoteFloatBall",
                    StringBuilders.startBuilder("PmBallName = ").append(ballName).append(" , xy=").append(ballX).append(",").append(ballY)
                    .toString());
        }

        // With no apps, the popup gets no content view and ball stays null.
        if (context == null || isEmpty()) {
            return;
        }
        setWidth(ballSize);
        setHeight(ballSize);

        container = new FrameLayout(context);
        FrameLayout.LayoutParams ballParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        ball = new ImageView(context);

        promote.showIcon(context, ball, false);
        container.addView(ball, ballParams);
        setContentView(container);
    }

    @Override
    public void onStage(int stage) {
        switch (stage) {
            case HIDDEN:
                if (clicked && !isEmpty()) {
                    // Taken before pruning, so a switch is reported only when there was more than
                    // one app to rotate between.
                    boolean hadMultipleApps = promote.promoteApps.size() > 1;
                    // drop apps that are no longer available
                    List<AppInfo> invalidApps = new ArrayList<>();
                    // only those up to the shown app move its index back
                    int removedCount = 0;
                    for (AppInfo app : promote.promoteApps) {
                        if (!app.isJumpAvailable(context)) {
                            invalidApps.add(app);
                            // indexOf works on the list before removal, so removedCount counts the
                            // removals at or before the shown app.
                            if (promote.promoteApps.indexOf(app) <= promote.currentIndex) {
                                removedCount++;
                            }
                        }
                    }
                    promote.promoteApps.removeAll(invalidApps);
                    // advance to the next app, wrapping to the first one
                    if (promote.currentIndex - removedCount < promote.promoteApps.size() - 1) {
                        int index = promote.currentIndex;
                        if (index >= 0) {
                            if (removedCount > 0) {
                                promote.currentIndex = index + 1 - removedCount;
                            } else {
                                promote.currentIndex = index + 1;
                            }
                        } else {
                            promote.currentIndex = 0;
                        }
                    } else {
                        promote.currentIndex = 0;
                    }
                    new Settings(context).setInt("100", promote.currentIndex);
                    Logger.d("AT.ExternalPromote", "#saveShowingAppIndex = " + promote.currentIndex);
                    promote.updateShowingApp();
                    clicked = false;
                    // When every app was pruned, the ball is dismissed and its icon is left
                    // unchanged.
                    if (promote.promoteApps.size() == 0) {
                        dismiss();
                        break;
                    }
                    if (hadMultipleApps) {
                        StatsReporter.reportPromoteSwitch(context, promote.itemId, promote.getCurrentApp());
                    }
                    promote.showIcon(context, ball, false);
                }
                break;
            case DISMISS:
            case TOUCHED:
            case TRANSPARENT:
            case IDLE:
            default:
                break;
        }
    }

    @Override
    public void expand() {
        if (isEmpty()) {
            return;
        }

        promote.onClick(context);

        clicked = true;
        AssistiveItemManager.getInstance().refreshIfNeeded(context);
    }

    public final boolean isEmpty() {
        if (promote == null) {
            return true;
        }
        return promote.promoteApps.size() == 0;
    }

    public void release() {
        Logger.d("AT.PromoteFloatBall", "#release");
        cancelMessages();
        dismiss();
        instance = null;
    }

    public void show() {
        if (instance.isShowing()) {
            return;
        }

        if (isEmpty()) {
            StatsReporter.reportPromoteError(ObjectStore.getContext(), "100", null, "104");
            return;
        }

        if (AssistantZygoteProvider.getHostActivity() == null) {
            StatsReporter.reportPromoteError(ObjectStore.getContext(), "100", null, "105");
            Logger.i("AT.PromoteFloatBall", "#show return, getTopActivity() = null");
            return;
        }

        Logger.d("AT.PromoteFloatBall", "#show");
        instance.showAtLocation(AssistantZygoteProvider.getHostActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, ballX, ballY);
        promote.onShow(context);
        // Starts the cycle; with the base delays the ball turns half transparent 3s after showing
        // and hides 1s later.
        scheduleStage(TRANSPARENT, idleDelay);
    }

    public static PromoteFloatBallPopup instance;
    public static String defaultPosition = 0 + "," + 200;
}
