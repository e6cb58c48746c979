/*
 * Builds the dialog in code without XML: a horizontal row of a progress spinner and a text label
 * becomes the content of a new dialog, which show() displays at once and returns so the caller can
 * dismiss it later.
 */
package com.vallerix.uc;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

// A small modal dialog with a spinner and a message, shown while a request runs
public class ProgressLoadingDialog extends Dialog {

    public ProgressLoadingDialog(Context context) {
        super(context);
    }

    public static ProgressLoadingDialog show(Context context, CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressLoadingDialog dialog = new ProgressLoadingDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding values are raw pixels, not dp, so the spacing looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(indeterminate);
        layout.addView(progressBar);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setPadding(30, 0, 0, 0);
        layout.addView(textView);
        dialog.setContentView(layout);
        // The process classes pass false here, so back cannot dismiss the dialog while their
        // request runs.
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
