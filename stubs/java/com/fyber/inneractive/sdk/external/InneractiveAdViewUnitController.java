/*
 * Stand-in for the Fyber (Inneractive) ad SDK (not available here): it loads and shows nothing
 * real and answers through the listeners the loaders register, on the main looper.
 */
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

/** The banner: a plain view bound into the loader's layout, with an impression once on screen. */
public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener listener;

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.listener = listener;
    }

    public void bindView(ViewGroup parent) {
        View ad = new View(parent.getContext());
        ad.setMinimumHeight(50);
        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdImpression(spot);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        ad.setOnClickListener(v -> listener.onAdClicked(spot));
        parent.addView(ad);
    }
}
