/*
 * Stand-in for the Fyber (Inneractive) ad SDK (not available here): it loads and shows nothing
 * real and answers through the listeners the loaders register, on the main looper.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    private final String spotId;
    private String keywords;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
