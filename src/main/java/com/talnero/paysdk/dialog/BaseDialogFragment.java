/*
 * Base for the SDK's dialogs. onCreate sets a no-title translucent style, and onCreateDialog adds
 * the window animation. onActivityCreated hides the keyboard, stretches the window and installs
 * the back-key handler before the framework attaches the content. show, showSafely, onStart,
 * dismiss and onActivityCreated catch exceptions from the framework calls, so a failure there does
 * not reach the host. Subclasses call confirmDialog or cancelDialog, which both route to the one
 * DialogListener.
 */
package com.talnero.paysdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.talnero.common.appertizers.Logger;
import com.talnero.paysdk.R;
import com.talnero.paysdk.utils.WindowUtils;

/**
 * Dialog base that swallows exceptions from showing, starting, dismissing and activity creation.
 * Confirm and cancel both go to the single listener set by setCancelListener.
 */
public class BaseDialogFragment extends DialogFragment {
    /**
     * Receives both onConfirm and onCancel; while it is null, those calls do nothing.
     */
    private DialogListener cancelListener;
    /**
     * Called after every dismiss call, if set.
     */
    private DismissListener dismissListener;
    private boolean        windowAdjustEnabled = true;
    /**
     * The last tag passed to show, null until then.
     */
    protected String       mTag                = null;

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    public interface DismissListener {
        void onDismiss();
    }

    @Override
    public void onStart() {
        // Any exception from starting the dialog is printed, and the fragment carries on.
        try {
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            // The tag is kept even when show throws.
            mTag = tag;

            super.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            Logger.e("BaseDialogFragment", "show dialog exception ", e);
        }
    }

    /**
     * Unlike show, this reports whether showing succeeded and leaves mTag unchanged.
     */
    public boolean showSafely(FragmentManager fragmentManager, String tag) {
        try {
            super.show(fragmentManager, tag);
            return true;
        } catch (IllegalStateException e) {
            Logger.e("BaseDialogFragment", "safe show dialog exception ", e);
            return false;
        }
    }

    @Override
    public void dismiss() {
        // Any exception from the framework dismiss is dropped silently.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
        // The dismiss listener runs even when super.dismiss threw.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setCancelListener(DialogListener listener) {
        cancelListener = listener;
    }

    public void cancelDialog() {
        // Does nothing when no listener is set.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void confirmDialog() {
        // Confirm goes to the same listener field as cancel.
        if (cancelListener != null) {
            cancelListener.onConfirm();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs before super.onActivityCreated, while the dialog window can still be adjusted.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (windowAdjustEnabled) {
                // windowAdjustEnabled starts true and is never changed in this class.
                WindowUtils.adjustWindow(dialog.getWindow(), 0);
            }
            // Makes the back key go through cancelDialog rather than the framework's own cancel.
            dialog.setOnKeyListener(new DialogKeyListener(this));
        } else {
            // no dialog was created, so the content is shown as a plain fragment
            setShowsDialog(false);
        }
        try {
            // A NullPointerException from the super call is printed and ignored.
            super.onActivityCreated(savedInstanceState);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the framework's handling runs here, and cancelListener is not told. Only the
        // back-key path reaches cancelDialog.
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, on a translucent theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window can be null, so the animation is set only when it exists.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.sp_common_dialog_animstyle); // set animation resource
        }
        return dialog;
    }
}
