/*
 * A dialog fragment shows update text with confirm and cancel buttons, and can later swap the
 * button row for a progress bar and a download text. One shared instance is handed out by
 * getInstance and cleared in dismiss. Callers must call setContent before show, because
 * onViewCreated reads those arguments in setupViews, and setCallback to receive the confirm and
 * cancel events. The progress methods check each view for null, so they can run before or after
 * the view exists.
 */
package sunit.update.flow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sunit.update.R;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.DevBrandUtils;
import com.talnero.common.widget.BaseDialogFragment;

public class UpdateDialog extends BaseDialogFragment {
    /**
     * Shared instance set by getInstance and cleared in dismiss, so the first getInstance after a
     * dismiss builds a new fragment.
     */
    public static UpdateDialog instance;
    /**
     * Gets confirm and cancel events; dismissAndCancel nulls it after one onCancel, so a later
     * back press on the same fragment reports nothing more.
     */
    public DialogCallback callback;
    public TextView contentText;
    public TextView downloadText;
    public View progressLayout;
    public ProgressBar progressBar;
    public TextView confirmButton;
    public TextView cancelButton;
    public View buttonLayout;
    /**
     * Set true only after show gets through without an exception and false in dismiss; isShowing
     * just reports it.
     */
    public boolean showing;

    // On MIUI the dialog window is stretched to the full display size.
    public final void fitMiuiFullScreen() {
        // Any exception while resizing is swallowed, and the window keeps its current size.
        try {
            Dialog dialog = getDialog();
            if (dialog != null && DevBrandUtils.MIUI.isMIUI()) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                WindowManager windowManager = (WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                }
                attributes.width = displayMetrics.widthPixels;
                attributes.height = displayMetrics.heightPixels;
                window.setAttributes(attributes);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Reads "updateContent" and "cancelOutside" from the arguments written by setContent, so
     * setContent has to run before the view is created or the configuration changes.
     */
    public final void setupViews() {
        String content = getArguments().getString("updateContent");
        this.contentText.setText(content);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm leaves the dialog open and only runs the callback; it is a no-op when no
                // callback is set.
                if (UpdateDialog.this.callback != null) {
                    UpdateDialog.this.callback.onConfirm();
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then reports the cancel, but unlike dismissAndCancel it keeps
                // the callback set.
                UpdateDialog.this.dismiss();
                if (UpdateDialog.this.callback != null) {
                    UpdateDialog.this.callback.onCancel();
                }
            }
        });
        // The "cancelOutside" flag decides whether cancelling is possible at all: when it is false
        // the cancel button is disabled and drawn white, and the back key is consumed.
        boolean cancelable = getArguments().getBoolean("cancelOutside");
        if (cancelable) {
            this.cancelButton.setTextColor(getResources().getColorStateList(R.color.dialog_button_cancel_text_color));
        } else {
            this.cancelButton.setTextColor(Color.WHITE);
        }
        this.cancelButton.setEnabled(cancelable);
        // getDialog is null when the fragment is not shown as a dialog, and then no back-key
        // handling is installed.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Only the back key press is handled; it is swallowed when the dialog can't be cancelled.
                    if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (cancelable) {
                        UpdateDialog.this.dismissAndCancel();
                    }
                    // When cancellable, dismissAndCancel has already run and false lets the key go
                    // on; otherwise true consumes it and the dialog stays.
                    return !cancelable;
                }
            });
        }
    }

    public final void dismissAndCancel() {
        // dismiss resets showing and the shared instance before onCancel runs, so a getInstance
        // call from inside the callback gets a new fragment.
        dismiss();
        DialogCallback dialogCallback = this.callback;
        if (dialogCallback != null) {
            dialogCallback.onCancel();
            this.callback = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        this.showing = false;
        instance = null;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebinds the text and listeners on the views from onViewCreated and applies the MIUI
        // sizing again after the change.
        setupViews();
        fitMiuiFullScreen();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return layoutInflater.inflate(R.layout.dialog_update, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.contentText = view.findViewById(R.id.tv_update_content);
        this.downloadText = view.findViewById(R.id.download_text);
        this.progressLayout = view.findViewById(R.id.progress_layout);
        this.progressBar = view.findViewById(R.id.download_progress);
        this.confirmButton = view.findViewById(R.id.btn_confirm);
        this.cancelButton = view.findViewById(R.id.btn_cancel);
        this.buttonLayout = view.findViewById(R.id.btn_layout);
        setupViews();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            // The shared instance is removed in its own transaction before show, so showing it
            // again does not add the same fragment twice. Any exception is only logged, and
            // showing keeps its previous value.
            fragmentManager.beginTransaction().remove(this).commit();
            super.show(fragmentManager, tag);
            this.showing = true;
        } catch (Exception e) {
            Logger.w("UpdateDialog", e);
        }
    }

    public static UpdateDialog getInstance() {
        if (instance == null) {
            instance = new UpdateDialog();
        }
        return instance;
    }

    public void setCallback(DialogCallback dialogCallback) {
        this.callback = dialogCallback;
    }

    public boolean isShowing() {
        return this.showing;
    }

    public static void dismissFromKey(UpdateDialog updateDialog) {
        updateDialog.dismissAndCancel();
    }

    public static DialogCallback getCallback(UpdateDialog updateDialog) {
        return updateDialog.callback;
    }

    public interface DialogCallback {
        void onCancel();

        void onConfirm();
    }

    /**
     * Kept as fragment arguments, which the framework restores when it recreates the fragment.
     */
    public void setContent(String content, boolean cancelable) {
        Bundle bundle = new Bundle();
        bundle.putString("updateContent", content);
        bundle.putBoolean("cancelOutside", cancelable);
        setArguments(bundle);
    }

    /**
     * Example: fraction 0.5 and totalSize 2097152 give percent 50, loadedSize 1048576 and "50%
     * loading...1.00MB/2.00MB". Unlike updateProgressBytes, this leaves the buttons and the
     * progress layout as they are.
     */
    public void updateProgress(float fraction, long totalSize) {
        int percent = (int) (fraction * 100.0f);
        if (this.progressBar != null) {
            this.progressBar.setProgress(percent);
            this.progressBar.setMax(100);
        }
        long loadedSize = (long) (fraction * totalSize);
        String text = percent + "% loading..." + UpdateUtils.formatSize(loadedSize) + "/" + UpdateUtils.formatSize(totalSize);
        if (this.downloadText != null) {
            this.downloadText.setText(text);
        }
    }

    public void setTotalSize(int totalSize) {
        // Example: totalSize 2048 gives "0% loading... 0KB/2.00KB".
        String text = "0% loading... 0KB/" + UpdateUtils.formatSize(totalSize);
        setProgressState(0, text);
    }

    public void updateProgressBytes(float fraction, int totalSize) {
        // The cast truncates, so fraction 0.999 shows 99, not 100.
        int percent = (int) (fraction * 100.0f);
        long loadedSize = (long) (fraction * totalSize);
        String text = percent + "% loading..." + UpdateUtils.formatSize(loadedSize) + "/" + UpdateUtils.formatSize(totalSize);
        setProgressState(percent, text);
    }

    /**
     * Hides the buttons and shows the progress views. The null checks
     * cover calls made before onViewCreated.
     */
    public final void setProgressState(int progress, String text) {
        if (this.buttonLayout != null) {
            this.buttonLayout.setVisibility(View.GONE);
        }
        if (this.progressBar != null) {
            this.progressBar.setProgress(progress);
            this.progressBar.setMax(100);
        }
        if (this.progressLayout != null) {
            this.progressLayout.setVisibility(View.VISIBLE);
        }
        if (this.downloadText != null) {
            this.downloadText.setText(text);
        }
    }
}
