/*
 * Stand-in for the Fyber (Inneractive) ad SDK (not available here): it loads and shows nothing
 * real and answers through the listeners the loaders register, on the main looper.
 */
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onProgress(int total, int position);

    void onCompleted();

    void onPlayerError();
}
