/*
 * Shows the assistive items as a horizontally scrolling row in a popup beside the float ball. The
 * constructor builds the RecyclerView with its spacing decoration and 4dp end spacers and binds
 * the item list from AssistiveItemManager. showAt fetches the list again, orders it for the ball's
 * side, scrolls so the end nearest the ball is visible and shows the popup at the given
 * coordinates. computeWidth fits at most four items plus a glimpse of the next.
 */
package sunit.at.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sunit.at.adapter.BallAdapter;
import sunit.at.appinfo.AssistiveItem;
import sunit.at.data.AssistiveItemManager;
import sunit.at.decoration.SpacingDecoration;
import sunit.at.stats.FloatBallUtils;

public class MenuPopup extends PopupWindow {

    /**
     * Handed to the adapter on each showAt; computeWidth and FloatBallPopup's stats read it.
     */
    public List<AssistiveItem> items = new ArrayList<>();

    /**
     * Side the list was last ordered for; it starts at left, so the first right-side show reverses
     * the list.
     */
    public String side = "left";//left or right

    public RecyclerView list;
    public BallAdapter adapter;
    public static final int itemSize = FloatBallUtils.dpToPx(50);
    public static final int menuHeight = FloatBallUtils.dpToPx(71);
    public static final int itemSpacing = FloatBallUtils.dpToPx(4);
    public static final int menuPadding = FloatBallUtils.dpToPx(20);

    public MenuPopup(Context context) {
        // With no context nothing is built, and list and adapter stay null.
        if (context == null) {
            return;
        }
        final FrameLayout container = new FrameLayout(context);
        final FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        list = new RecyclerView(context);

        container.setBackground(ObjectStore.getContext().getResources().getDrawable(R.drawable.pop_menu_bg));
        container.addView(list, listParams);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        HashMap<String, Integer> decorationParams = new HashMap<>();
        decorationParams.put("right_decoration", itemSpacing);
        RecyclerView.ItemDecoration decoration = new SpacingDecoration(decorationParams);
        list.addItemDecoration(decoration);
        list.setLayoutManager(linearLayoutManager);
        items = AssistiveItemManager.getInstance().getItemList();
        adapter = new BallAdapter(context, items);
        final FrameLayout startView = new FrameLayout(context);
        // 4dp spacers placed before the first item and after the last.
        startView.setLayoutParams(new FrameLayout.LayoutParams(FloatBallUtils.dpToPx(4), ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.startView = startView;
        final FrameLayout endView = new FrameLayout(context);
        endView.setLayoutParams(new FrameLayout.LayoutParams(FloatBallUtils.dpToPx(4), ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.endView = endView;
        adapter.itemClickListener = new BallAdapter.ItemClickListener() {
        };
        list.setAdapter(adapter);
        setContentView(container);

        setWidth(computeWidth());
        setHeight(menuHeight);

        // Outside touches dismiss the menu, which runs the DismissListener that FloatBallPopup
        // sets.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
    }

    public void showAt(Activity activity, boolean isShowLeft, int menuX, int menuY) {
        Logger.d("AT.FloatPopupMenu", "#showAtLocation isShowLeft =" + isShowLeft + ", x = " + menuX + " , y = " + menuY);

        setWidth(computeWidth());
        setHeight(menuHeight);

        String currentSide = isShowLeft ? "left" : "right";
        List<AssistiveItem> currentItems = AssistiveItemManager.getInstance().getItemList();
        // Reversed only when the side differs from the last show, which flips the row order
        // between left and right placements.
        if (!TextUtils.equals(currentSide, side)) {
            Collections.reverse(currentItems);
        }
        side = currentSide;
        items = currentItems;
        adapter.items = currentItems;
        adapter.notifyDataSetChanged();
        // With four or more items the row may scroll, so it jumps to the end beside the ball: the
        // first item on the left, the last on the right.
        if (currentItems.size() >= 4) {
            if (isShowLeft) {
                list.scrollToPosition(0);
            } else {
                list.scrollToPosition(currentItems.size() - 1);
            }
        }

        // The same rotation-270 navigation-bar shift as FloatPopupBase.moveTo, applied here on
        // both sides.
        if (FloatBallUtils.hasNavigationBar()) {
            Activity hostActivity = AssistantZygoteProvider.getHostActivity();
            int rotation = hostActivity == null ? 0 : hostActivity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_270) {
                menuX += FloatBallUtils.getNavigationBarHeight();
            }
        }
        showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, menuX, menuY);

        // onShow runs for every item after the menu is shown.
        for (AssistiveItem item : currentItems) {
            item.onShow(activity.getApplicationContext());
        }
    }

    public int getMenuHeight() {
        return menuHeight;
    }

    /**
     * With more than four items the width is four items, a quarter item hinting at more, three
     * gaps and padding. At 3px per dp (item 150, gap 12, padding 60), five items give 733, three
     * give 534 and an empty list gets one item width, 150.
     */
    public int computeWidth() {
        if (items.size() == 0) {
            return itemSize;
        }

        if (items.size() > 4) {
            return itemSize * 4 + itemSize / 4 + itemSpacing * 3 + menuPadding;
        }
        return itemSize * items.size() + itemSpacing * (items.size() - 1) + menuPadding;
    }

    public List<AssistiveItem> getItems() {
        return items;
    }
}
