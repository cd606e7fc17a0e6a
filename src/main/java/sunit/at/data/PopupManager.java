/*
 * Shows or resets the two floating popups according to the state held by AssistiveItemManager.
 * showPopup handles the entrance ball (FloatBallPopup) and the promote ball
 * (PromoteFloatBallPopup) independently. refreshData makes sure each popup instance exists and
 * then releases it.
 */
package sunit.at.data;

import android.view.Gravity;

import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;

import sunit.at.appinfo.EntranceItem;
import sunit.at.floatball.FloatBallPopup;
import sunit.at.floatball.PromoteFloatBallPopup;

public class PopupManager {
    public static PopupManager instance;

    public static PopupManager getInstance() {
        synchronized (PopupManager.class) {
            if (instance == null) {
                instance = new PopupManager();
            }
        }
        return instance;
    }

    /**
     * Creating a missing instance before release ensures that release always runs on an object.
     */
    public void refreshData() {
        if (FloatBallPopup.instance == null) {
            FloatBallPopup.instance = new FloatBallPopup();
        }
        FloatBallPopup.instance.release();

        if (PromoteFloatBallPopup.instance == null) {
            PromoteFloatBallPopup.instance = new PromoteFloatBallPopup();
        }
        PromoteFloatBallPopup.instance.release();
    }

    public void showPopup() {
        // getEntranceItem also prunes invalid items from the manager's list and returns null when
        // none remain, so the entrance ball needs at least one valid regular item.
        if (AssistiveItemManager.getInstance().getEntranceItem() != null) {
            if (FloatBallPopup.instance == null) {
                FloatBallPopup.instance = new FloatBallPopup();
            }
            FloatBallPopup popup = FloatBallPopup.instance;
            // The remaining checks use the popup's own entranceItem field, not the manager's.
            EntranceItem entranceItem = popup.entranceItem;
            if (entranceItem == null) {
                Logger.i("AT.FloatPopupView", "#show return, mEntranceItem = null");
            } else if (!entranceItem.isShow) {
                Logger.i("AT.FloatPopupView", "#show return, mEntranceItem.isShow() = " + popup.entranceItem.isShow);
            } else if (AssistantZygoteProvider.getHostActivity() == null) {
                Logger.i("AT.FloatPopupView", "#show return, getTopActivity() = null");
            } else if (!FloatBallPopup.instance.isShowing()) {
                Logger.d("AT.FloatPopupView", "#show");
                // The ball is placed at the popup's stored ballX and ballY over the host
                // activity's decor view. onShow and a TRANSPARENT stage scheduled after idleDelay
                // follow.
                FloatBallPopup.instance.showAtLocation(AssistantZygoteProvider.getHostActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY,
                        popup.ballX, popup.ballY);
                popup.entranceItem.onShow(AssistantZygoteProvider.getHostActivity());
                popup.scheduleStage(FloatBallPopup.TRANSPARENT, popup.idleDelay);
            }
        }

        if (AssistiveItemManager.getInstance().getSpecialItem() != null) {
            if (PromoteFloatBallPopup.instance == null) {
                PromoteFloatBallPopup.instance = new PromoteFloatBallPopup();
            }
            // The promote popup's show is called whenever a special item exists, with no showing
            // check here.
            PromoteFloatBallPopup.instance.show();
        }
    }
}
