/*
 * Runs one piece of blocking work behind a modal progress dialog. The dialog is shown first, then
 * IWorkTask.doWork runs on a background thread, and on the main thread the dialog is dismissed
 * before onResult gets the outcome.
 */
package com.lorvenor.wisensor.cloud.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvenor.wisensor.cloud.widgets.CustomerProgressDialog;

public class DialogUtils {

    public interface IWorkTask {
        /**
         * Runs off the main thread while the progress dialog shows.
         */
        boolean doWork();

        /**
         * Runs on the main thread once the dialog is dismissed.
         */
        void onResult(boolean result);
    }

    public static void showProgressDialog(Context context, String message, final IWorkTask task) {
        final CustomerProgressDialog dialog = CustomerProgressDialog.create(context);
        dialog.setMessage(message);
        // Not cancelable, so the dialog stays up until the work ends and back cannot hide it
        // early.
        dialog.setCancelable(false);
        dialog.show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread, so doWork must not touch views.
                return task.doWork();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Dismissing comes first, so onResult can open its own dialog without stacking on
                // this one.
                dialog.dismiss();
                task.onResult(result);
            }
        }.execute();
    }
}
