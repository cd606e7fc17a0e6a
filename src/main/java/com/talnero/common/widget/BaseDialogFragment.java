/*
 * Adds a show overload that takes an Activity and casts it to FragmentActivity to reach the
 * support fragment manager; any other activity type throws ClassCastException.
 */
package com.talnero.common.widget;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The SDK's dialog base: an androidx dialog fragment that shows on a FragmentActivity host.
 */
public class BaseDialogFragment extends DialogFragment {

    public void show(Activity activity, String tag) {
        show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
    }
}
