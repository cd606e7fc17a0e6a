/*
 * Each show builds a fresh Dialog from the current title, content and callback, and empty strings
 * keep the layout's own texts. Both buttons dismiss the dialog before calling back, so the dismiss
 * listener runs after a button tap as well as after any other dismissal.
 */
package sunit.at.floatball;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sunit.assistanttouch.R;

/**
 * Offers the install when no share target is there: a title, a text, install and cancel.
 */
public class ShareDialog {
    public static ShareDialog dialog;

    public String title;
    public String content;
    public InstallCallback callback;

    public interface InstallCallback {
        void onInstall();

        void onCancel();
    }

    public void show(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        final Dialog window = new Dialog(activity);
        window.setContentView(R.layout.at_share_dialog);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.at_dialog_title)).setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            ((TextView) window.findViewById(R.id.at_dialog_content)).setText(content);
        }
        // Captured now, so changing the field after show does not affect this dialog's buttons.
        final InstallCallback callback = this.callback;
        window.findViewById(R.id.at_dialog_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                callback.onInstall();
            }
        });
        window.findViewById(R.id.at_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                callback.onCancel();
            }
        });
        // Runs on every dismissal, including the buttons' own dismiss calls.
        window.setOnDismissListener(onDismiss);
        window.show();
    }
}
