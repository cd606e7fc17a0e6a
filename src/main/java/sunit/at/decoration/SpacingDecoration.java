/*
 * Reads the spacing map on every layout pass, so a change to it applies at the next layout; only
 * the right offset is ever set.
 */
package sunit.at.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Space after each item: "right_decoration" px on its right.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final HashMap<String, Integer> spacing;

    public SpacingDecoration(HashMap<String, Integer> spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Integer right = spacing.get("right_decoration");
        // A missing key gives 0, so no space is added.
        outRect.right = right == null ? 0 : right;
    }
}
