/*
 * While the user is logged in, this service polls CloudController once a minute for sensor events
 * and posts one notification per device. onCreate stops the service if there is no login.
 * Otherwise it builds a shared notification builder whose tap opens DeviceMessageActivity and
 * schedules ReadEventRunnable on a single-thread executor. Events are reduced to the latest one
 * per MAC address. Each notification id comes from the MAC, so a newer event for the same device
 * replaces its older notification. onDestroy starts the service again while the login flag is
 * still set.
 */
package com.lorvenor.wisensor.cloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorvenor.wisensor.cloud.Config;
import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.bean.EventBean;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.main.message.DeviceMessageActivity;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NotificationService extends Service {

    PreferenceController mPreferenceController;
    CloudController mCloudController;
    /**
     * A single thread means polls never overlap, and the builder and date formatter are touched by
     * one thread only.
     */
    ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    NotificationManager mNotifyManager;
    NotificationCompat.Builder mNotifyBuilder;
    ArrayList<String> mIDs;

    final static int NOTIFICATION_ID = 0;
    int mNotificationID = NOTIFICATION_ID;

    public NotificationService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind. The service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mPreferenceController = PreferenceController.getInstance(this);
        mCloudController = CloudController.getInstance(this);

        // checkLogin reads mPreferenceController, so the assignment above has to come first.
        if (!checkLogin()) {
            Log.e(Config.TAG, "Not login");
            // After stopSelf, onDestroy sees no login, logs the message and does not restart the
            // service.
            stopSelf();
        } else {
            mPreferenceController.login();
            mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Intent mainIntent = new Intent(this, DeviceMessageActivity.class);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mNotifyBuilder = new NotificationCompat.Builder(this);
            mNotifyBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(mainPendingIntent)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);

            // The first poll runs at once, then one runs every minute. An exception that escapes
            // run stops all later runs.
            executorService.scheduleAtFixedRate(new ReadEventRunnable(), 0, 1, TimeUnit.MINUTES);
            Log.i(Config.TAG, "Create notification service");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it kills the process.
        return START_STICKY;
    }

    boolean checkLogin() {
        return mPreferenceController.getUserBean().isLogin();
    }

    @Override
    public void onDestroy() {
        executorService.shutdown();
        // Restarting while logged in keeps polling alive until the user logs out.
        if (checkLogin()) {
            Intent serviceIntent = new Intent(this, NotificationService.class);
            startService(serviceIntent);
        } else {
            Log.i(Config.TAG, "Desctroy notification service");
        }
        super.onDestroy();
    }

    /**
     * Keeps, for each MAC, the event with the latest time. When two events have the same time, the
     * one seen first stays.
     */
    protected Collection<EventBean> getUniqueEvent(Collection<EventBean> events) {
        HashMap<String, EventBean> uniqueEvent = new HashMap<>();
        for (EventBean event : events) {
            String mac = event.getMac();
            EventBean kept = uniqueEvent.get(mac);
            if (kept != null) {
                long ms = kept.getTime().getTime();
                long ms2 = event.getTime().getTime();
                if (ms < ms2)
                    uniqueEvent.put(mac, event);
            } else {
                uniqueEvent.put(mac, event);
            }
        }
        return uniqueEvent.values();
    }

    protected void showNotification(int id, String content) {
        // The builder is shared, so each call replaces the content text before building.
        mNotifyBuilder.setContentText(content);
        mNotifyManager.notify(id, mNotifyBuilder.build());
    }

    protected int getID(String mac) {
        int ret = 0;
        try {
            // Strips colons and hyphens and parses the rest as hex. intValue keeps the low 32
            // bits, so AA:BB:CC:DD:EE:FF gives 0xCCDDEEFF. A MAC that cannot be parsed falls back
            // to id 0.
            BigInteger bi = new BigInteger(mac.replaceAll("[:\\-]", ""), 16);
            ret = bi.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }




    protected class ReadEventRunnable implements Runnable {
        /**
         * SimpleDateFormat is not thread-safe. Each runnable has its own instance and runs only on
         * the executor's single thread.
         */
        final SimpleDateFormat DATA_FORMATER = new SimpleDateFormat("MM-dd HH:mm");
        @Override
        public void run() {
            Log.i(Config.TAG, "Notification running");
            // Login is checked again on each poll, because the user can log out while the service
            // is running.
            if (checkLogin()) {
                Collection<EventBean> events = getUniqueEvent(mCloudController.getSensorEvent());
                for (EventBean event : events) {
                    // The text reads "name:alarm description(MM-dd HH:mm)".
                    showNotification(getID(event.getMac()), event.getName() + ":" + event.getAlarmDesc() + "(" + DATA_FORMATER.format(event.getTime()) + ")");
                }
            }
        }
    }
}
