/*
 * Builds a progress dialog with a message line through a static factory that inflates the layout,
 * binds the progress bar and text view, and gives the bar a fading-circle spinner as its
 * indeterminate drawable. The constructors are private, so views are always bound before
 * setMessage runs.
 */
package com.lorvenor.wisensor.cloud.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.FadingCircle;
import com.lorvenor.wisensor.cloud.R;

public class CustomerProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView messageView;

    private CustomerProgressDialog(Context context) {
        super(context);
    }

    private CustomerProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomerProgressDialog create(Context context) {
        CustomerProgressDialog progressDialog = new CustomerProgressDialog(context);
        progressDialog.setContentView(R.layout.customer_progress_dialog);
        progressDialog.progressBar = progressDialog.findViewById(R.id.progressBar);
        progressDialog.messageView = progressDialog.findViewById(R.id.messageView);
        progressDialog.progressBar.setIndeterminateDrawable(new FadingCircle());
        return progressDialog;
    }

    public void setMessage(String message) {
        // Relies on create having bound messageView.
        messageView.setText(message);
    }
}
