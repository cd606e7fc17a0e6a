/*
 * The placement id is joined into the query unescaped, so it must already be URL-safe, for example
 * "/123/game".
 */
package com.talnero.ads.utils;

public class PlacementUtils {
    /** The IMA ad tag (a VAST request) of an ad unit path. */
    public static String toAdTag(String placementId) {
        return "https://pubads.g.doubleclick.net/gampad/ads?iu=" + placementId
                + "&sz=640x480&gdfp_req=1&output=vast&env=vp&impl=s&unviewed_position_start=1";
    }
}
