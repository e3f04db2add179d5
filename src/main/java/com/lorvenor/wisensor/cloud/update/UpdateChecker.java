/*
 * Starts a CheckUpdateTask for the given context, passing 0 and the caller's progress-dialog
 * choice for the dialog check, or 1 and no progress dialog for the notification check; a null
 * context only logs an error.
 */
package com.lorvenor.wisensor.cloud.update;

import android.content.Context;
import android.util.Log;

import com.lorvenor.wisensor.cloud.Config;

public class UpdateChecker {

    public static void checkForDialog(Context context, boolean showProgressDialog) {
        if (context != null) {
            new CheckUpdateTask(context, 0, showProgressDialog).execute();
        } else {
            Log.e(Config.TAG, "The arg context is null");
        }
    }

    public static void checkForNotification(Context context) {
        if (context != null) {
            new CheckUpdateTask(context, 1, false).execute();
        } else {
            Log.e(Config.TAG, "The arg context is null");
        }
    }

}
