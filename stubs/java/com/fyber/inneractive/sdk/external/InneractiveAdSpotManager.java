/*
 * Stand-in for the Fyber (Inneractive) ad SDK (not available here): it loads and shows nothing
 * real and answers through the listeners the loaders register, on the main looper.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot();
    }
}
