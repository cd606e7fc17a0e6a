/*
 * Posts each toast to a Handler on the main looper, so callers on any thread can show one; the
 * toast's context and any resource string come from ObjectStore, which must be set first.
 */
package com.talnero.common.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talnero.common.lang.ObjectStore;

/**
 * Shows a toast from any thread, on the main thread.
 */
public class SafeToast {
    public static void showToast(int resId, int duration) {
        // The resource is looked up on the calling thread, before the post.
        showToast(ObjectStore.getContext().getString(resId), duration);
    }

    public static void showToast(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ObjectStore.getContext(), text, duration).show());
    }
}
