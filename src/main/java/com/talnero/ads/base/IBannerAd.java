/*
 * Lets a banner from any network hand back one view to add.
 */
package com.talnero.ads.base;

import android.view.View;

/** A loaded banner: its view goes into the container. */
public interface IBannerAd {
    View getAdView();
}
