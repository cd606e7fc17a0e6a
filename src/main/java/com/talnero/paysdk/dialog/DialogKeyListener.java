/*
 * Handles keys for BaseDialogFragment's dialog. Every back-key event is consumed, and only the
 * release calls cancelDialog, so one press cancels once.
 */
package com.talnero.paysdk.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key cancels the dialog through its listener.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final BaseDialogFragment fragment;

    DialogKeyListener(BaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            fragment.cancelDialog();
        }
        // Returning true for the press as well keeps the dialog from handling back by itself.
        return true;
    }
}
