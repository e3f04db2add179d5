/*
 * Robolectric tests of event messages. One part is the device message screen, built from events
 * the cloud controller fetched into preferences. The other is NotificationService, which polls for
 * events while a user is logged in. Tests set up state with loginAs and setEventUpdateTime(0),
 * then read list rows as HashMaps, the shadow NotificationManager and started intents. Private
 * executors are read by reflection to prove that polling stops on destroy.
 */
package com.lorvenor.wisensor.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.lorvenor.wisensor.cloud.bean.EventBean;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.main.detail.SensorDetailActivity;
import com.lorvenor.wisensor.cloud.main.message.DeviceMessageActivity;
import com.lorvenor.wisensor.cloud.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestSupport {

    /**
     * Returns the application's NotificationManager, whose shadow counts and lists posted
     * notifications.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void deviceMessagesListNewestFirstMarkCheckedAndOpenAlarmDetail() {
        PreferenceController preferences = loginAs("admin", "ADMIN-KEY-1");
        preferences.setEventUpdateTime(0);
        // Events are fetched here, before the screen opens, so the list is ready at setup without
        // waiting.
        CloudController.getInstance(RuntimeEnvironment.getApplication()).getSensorEvent();
        // Posted only to show that opening the screen cancels existing notifications, which the
        // zero count below checks.
        notifications().notify(7, new Notification());

        ActivityController<DeviceMessageActivity> controller = Robolectric.buildActivity(DeviceMessageActivity.class).setup();
        DeviceMessageActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listView);

        assertEquals(0, shadowOf(notifications()).size());
        // Four events, newest first. Each row carries a title, a "来自: <location>" message and a
        // non-empty date.
        assertEquals(4, list.getAdapter().getCount());
        HashMap<?, ?> newest = (HashMap<?, ?>) list.getAdapter().getItem(0);
        assertEquals("数据超标告警", newest.get("title"));
        assertEquals("来自: 机房", newest.get("message"));
        assertFalse(((String) newest.get("date")).isEmpty());
        assertEquals("设备下线告警", ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("title"));
        assertFalse(((String) ((HashMap<?, ?>) list.getAdapter().getItem(3)).get("date")).isEmpty());

        // Row 1 is an offline alarm and opens nothing. Row 0 is a data alarm and opens the sensor
        // detail.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SensorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5C-CF-7F-00-00-01", detail.getStringExtra("mac"));
        // The time extra is the event time rounded down to a whole minute. The event lies five
        // minutes before the fake cloud's start, so with startSeconds 1000 it is (1000 - 300) / 60
        // * 60 = 660.
        assertEquals((cloud.startSeconds - 5 * 60) / 60 * 60, detail.getLongExtra("time", 0));
        // Opening the row marks it checked both in the row map and in its EventBean.
        assertEquals(true, newest.get("check"));
        assertTrue(((EventBean) newest.get("event")).isChecked());

        // After the screen is destroyed, every stored event is checked, not only the one that was
        // opened.
        controller.pause().stop().destroy();
        for (EventBean event : preferences.getEventList()) {
            assertTrue(event.isChecked());
        }
    }

    @Test
    public void notificationServicePostsOneNotificationPerDeviceWhileLoggedInAndStopsPollingWhenDestroyed() throws Exception {
        loginAs("admin", "ADMIN-KEY-1").setEventUpdateTime(0);
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();

        // Three devices give three notifications, and one of them has the location-and-alarm text
        // followed by an opening parenthesis.
        waitFor(() -> shadowOf(notifications()).size() == 3);
        boolean found = false;
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            found |= shadowOf(notification).getContentText().toString().startsWith("机房:数据超标告警(");
        }
        assertTrue(found);

        service.destroy();
        // executorService is private. After destroy() it must report shutdown, so polling stops
        // together with the service.
        Field executor = NotificationService.class.getDeclaredField("executorService");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(service.get())).isShutdown());
    }

    @Test
    public void notificationServiceStopsWhenLoggedOut() {
        // There is no loginAs here, so a service created without a logged-in user must stop
        // itself.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
