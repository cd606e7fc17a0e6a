/*
 * Stand-in for the MoPub ad SDK (not available here): it loads and shows nothing real and
 * answers through the listener the loader registers, on the main looper.
 */
package com.mopub.common;

public class MoPubReward {
    private final boolean successful;

    public MoPubReward(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
