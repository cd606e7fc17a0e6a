/*
 * Reports the end of a float-ball menu session when the menu popup closes. It restarts the ball's
 * fade countdown, then sends a collapse event that uses the session id and start time recorded by
 * FloatBallPopup.expand, and finally resets the owner's exit reason.
 */
package sunit.at.floatball;

import android.app.Activity;
import android.widget.PopupWindow;

import com.talnero.analytics.StatsUtils;
import com.talnero.common.appertizers.Logger;

import java.util.HashMap;
import java.util.List;

import sunit.at.appinfo.AssistiveItem;
import sunit.at.stats.FloatBallUtils;
import sunit.at.stats.StatsReporter;

public class DismissListener implements PopupWindow.OnDismissListener {

    @Override
    public void onDismiss() {
        final Activity activity = owner.getActivity();
        // The stage handler drops messages while the menu is showing, so the TRANSPARENT countdown
        // is restarted here once the menu has closed.
        owner.scheduleStage(FloatBallPopup.TRANSPARENT, owner.idleDelay);

        final List<AssistiveItem> ballItems = owner.menu.items;
        final String exitReason = owner.exitReason;

        //BALLS_COLLAPSE
        final HashMap<String, String> collapseParams = StatsReporter.buildCommonParams(activity);
        collapseParams.put("sid", StatsReporter.sessionId);
        collapseParams.put("items", StatsReporter.ballItemsToJson(ballItems));
        collapseParams.put("reason", exitReason);
        long duration = System.currentTimeMillis() - StatsReporter.ballShowTime;
        // The milliseconds since expand become seconds, bucketed by durationScaleSteps; a negative
        // difference is sent as -1.
        collapseParams.put("duration", duration < 0 ? "-1" : StatsUtils.getTimeScope(duration * 1.0f / 1000.0f, StatsReporter.durationScaleSteps));

        Logger.d("SA.Stats", "collectBallsCollapse: " + collapseParams.toString());
        FloatBallUtils.sendStatsEvent(activity, "AT_BALLS_COLLAPSE", collapseParams);

        // Reset so that a later dismissal, such as from an outside touch, reports normal unless
        // onStage sets click_float_ball again.
        owner.exitReason = "normal";
    }

    public final FloatBallPopup owner;

    public DismissListener(FloatBallPopup owner) {
        this.owner = owner;
    }
}
