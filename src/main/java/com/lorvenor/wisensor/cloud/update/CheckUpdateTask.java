/*
 * Does the update check in the AsyncTask order. onPreExecute may show a progress dialog,
 * doInBackground fetches and parses the update JSON off the main thread, and onPostExecute
 * dismisses the dialog and compares version codes. When an update exists, it builds one download
 * intent and shows it as a dialog or as a notification. The dialog field is the only state passed
 * between the phases. The check is silent when no progress dialog was asked for, so a background
 * check shows nothing unless an update exists.
 */
package com.lorvenor.wisensor.cloud.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorvenor.wisensor.cloud.Config;
import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.widgets.CustomerProgressDialog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

/**
 * Fetches the update file and compares its version code with this build's. Type 0 answers with a
 * dialog, type 1 with a notification.
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, JSONObject> {
    /**
     * JSON key of the newest version code in the update file.
     */
    private static final String VERSION_CODE = "version_code";
    /**
     * Serves as both the PendingIntent request code and the notification id, so a later update
     * notice replaces the earlier one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Context mContext;
    private final int mType;
    private final boolean mShowProgressDialog;
    /**
     * Stays null unless the dialog was requested, and onPostExecute uses that null to decide
     * whether a dismiss is needed.
     */
    private CustomerProgressDialog mProgressDialog;

    public CheckUpdateTask(Context context, int type, boolean showProgressDialog) {
        mContext = context;
        mType = type;
        mShowProgressDialog = showProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgressDialog) {
            mProgressDialog = CustomerProgressDialog.create(mContext);
            mProgressDialog.setMessage("检查更新");
            mProgressDialog.show();
        }
    }

    /**
     * Gives the update file, or null when it cannot be had.
     */
    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            // This is a blocking call, allowed only because it runs on the background thread.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(Config.UPDATE_URL).build()).execute();
            // A non-2xx reply falls through to null, exactly like a network or JSON failure.
            if (response.isSuccessful()) {
                return new JSONObject(response.body().string());
            }
        } catch (Exception e) {
            // Any failure, including a body that is not a JSON object, is only logged and ends as
            // null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject update) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // A missing key reads as 0 and so never counts as newer. For example, with a file code of
        // 104 and a build code of 103 an update is offered, while 103 against 103 is not.
        if (update != null && update.optInt(VERSION_CODE, 0) > Config.VERSION_CODE) {
            // A missing download address becomes an empty string, which is still passed to the
            // intent.
            String url = update.optString(Config.APK_DOWNLOAD_URL, "");
            // Only type 0 shows a dialog, and every other value gets the notification.
            if (mType == 0) {
                showDialog(url);
            } else {
                showNotification(url);
            }
        } else if (mShowProgressDialog) {
            // These toasts appear only for a check the user asked for: a null reply means the
            // check failed, and anything else means the build is already current.
            Toast.makeText(mContext, update == null ? "检查更新失败" : "已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    private Intent downloadIntent(String url) {
        // NEW_TASK is needed because mContext may not be an Activity, and starting an activity
        // from a plain context needs that flag.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void showDialog(final String url) {
        new SweetAlertDialog(mContext)
                .setTitleText("发现新版本")
                .setConfirmText("下载")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                        mContext.startActivity(downloadIntent(url));
                    }
                })
                .show();
    }

    private void showNotification(String url) {
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and swaps in the
        // newest download address.
        PendingIntent intent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, downloadIntent(url), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText("发现新版本，点击下载")
                .setContentIntent(intent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the fixed id replaces any update notification already shown, and auto-cancel
        // removes it once it is tapped.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
