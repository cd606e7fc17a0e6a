/*
 * Stand-in for the Fyber (Inneractive) ad SDK (not available here): it loads and shows nothing
 * real and answers through the listeners the loaders register, on the main looper.
 */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** A request fills unless a test sets fill to false; then it fails with NO_FILL. */
public class InneractiveAdSpot {
    public static boolean fill = true;
    private static int count;

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private final String id = "spot" + (++count);
    private final List<InneractiveUnitController> controllers = new ArrayList<>();
    private RequestListener listener;
    private boolean ready;
    private boolean destroyed;

    public void addUnitController(InneractiveUnitController controller) {
        controller.spot = this;
        controllers.add(controller);
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * The request's spot id and keywords are ignored in this stub, and every spot fills or fails
     * by the static fill flag alone, unlike the SDK, which requests an ad for that spot.
     */
    public void requestAd(InneractiveAdRequest request) {
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (filled) {
                ready = true;
                listener.onInneractiveSuccessfulAdRequest(this);
            } else {
                listener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            }
        });
    }

    public InneractiveUnitController getSelectedUnitController() {
        return ready ? controllers.get(0) : null;
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public String getLocalUniqueId() {
        return id;
    }

    public void destroy() {
        destroyed = true;
    }
}
