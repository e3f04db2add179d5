/*
 * Robolectric tests of the main screen after login. Each test starts through loginAs from
 * AppTestSupport, which sets the user and API key before MainActivity is built, and then reads
 * views and adapter rows. Small helpers open the screen, read the class of the next launched
 * activity and find a sensor row by MAC. Asynchronous loads are awaited with waitFor, and
 * reflection reads private fields (the pager's transformer, the swipe listener, the fragment's
 * executor) to reach behaviour no public call exposes. Each check of a started activity consumes
 * one intent, so click order and check order must match.
 */
package com.lorvenor.wisensor.cloud;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvenor.wisensor.cloud.animator.DepthPageTransformer;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.firmware.FirmwareDownloadActivity;
import com.lorvenor.wisensor.cloud.login.LoginActivity;
import com.lorvenor.wisensor.cloud.main.MainActivity;
import com.lorvenor.wisensor.cloud.main.MainDetailFragment;
import com.lorvenor.wisensor.cloud.main.config.sensor.AddSensorActivity;
import com.lorvenor.wisensor.cloud.main.config.service.ServiceActivity;
import com.lorvenor.wisensor.cloud.main.message.DeviceMessageActivity;
import com.lorvenor.wisensor.cloud.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * Login must come before the build, because setup() drives the activity straight to resumed
     * and its startup has to see the user and key.
     */
    private MainActivity openMain(String user, String apiKey) {
        loginAs(user, apiKey);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Pops the next intent from the activity's started-activity queue, so each call consumes one.
     * If nothing was started, getNextStartedActivity returns null and this throws
     * NullPointerException, which fails the test.
     */
    private static String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> rowOf(ListView list, String mac) {
        // Linear scan over the adapter, where each item is a row map keyed by strings such as
        // "mac", "value" and the status drawables. The first row whose MAC equals the argument is
        // returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<String, Object> row = (Map<String, Object>) list.getAdapter().getItem(i);
            if (mac.equals(row.get("mac"))) {
                return row;
            }
        }
        // The AssertionError names the missing MAC, so a row that never loaded fails with a clear
        // message instead of a null dereference later on.
        throw new AssertionError("no row for " + mac);
    }

    @Test
    public void mainScreenHasThreePagesSwitchedByButtonsAndSwipeAndStartsNotifications() throws Exception {
        MainActivity activity = openMain("demo", "DEMO-KEY-2");
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // mPageTransformer is private in ViewPager, so reflection is the only way to check which
        // transformer setup installed.
        Field transformer = ViewPager.class.getDeclaredField("mPageTransformer");
        transformer.setAccessible(true);

        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(transformer.get(pager) instanceof DepthPageTransformer);
        // Opening the main screen also starts NotificationService, and the application's shadow
        // records that start intent.
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Drains work queued on the main looper before the click, so the click is not handled
        // ahead of tasks posted during startup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.messageButton).performClick();
        // The message button selects page 1 of the three pages, which are numbered 0, 1 and 2.
        assertEquals(1, pager.getCurrentItem());

        // Changing the page from code, as a swipe does, must also move the radio selection, so the
        // buttons follow the pager and not only the other way round.
        pager.setCurrentItem(2);
        assertTrue(((RadioButton) activity.findViewById(R.id.configButton)).isChecked());
    }

    @Test
    public void sensorListShowsRowsWithStatesAndRedOutOfRangeReadings() throws Exception {
        MainActivity activity = openMain("admin", "ADMIN-KEY-1");
        final ListView list = activity.findViewById(R.id.detailListView);

        // Sensor rows load off the main thread, so waitFor polls until all three devices from the
        // test data are listed.
        waitFor(() -> list.getAdapter().getCount() == 3);

        Map<String, Object> hot = rowOf(list, "5C-CF-7F-00-00-01");
        Spanned value = (Spanned) hot.get("value");
        // Only the out-of-range part of the reading carries a ForegroundColorSpan, and exactly one
        // span means the other readings stay uncoloured.
        ForegroundColorSpan[] red = value.getSpans(0, value.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        // The span covers just the temperature segment, including its trailing space, read back
        // through the span's start and end offsets.
        assertEquals("温度:36.5℃ ", value.subSequence(value.getSpanStart(red[0]), value.getSpanEnd(red[0])).toString());
        assertEquals(R.drawable.ic_alarm, hot.get("alarmStatus"));
        assertEquals(R.drawable.ic_battery_empty, hot.get("batteryStatus"));
        assertEquals(R.drawable.ic_wisht10, hot.get("sensorImage"));
        assertEquals(R.drawable.ic_wifi_low, rowOf(list, "5C-CF-7F-00-00-02").get("wifiStatus"));
        // Device 03 shows the offline icon in its alarm column.
        assertEquals(R.drawable.ic_offline, rowOf(list, "5C-CF-7F-00-00-03").get("alarmStatus"));

        final SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is private in SwipeRefreshLayout, and calling it directly runs the
        // same path as a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The spinner is on right after onRefresh and turns off only when the reload finishes. The
        // row count is still three after the reload.
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void leavingTheMainScreenWhileItsRefreshesRunStopsTheScheduleAndCrashesNothing() throws Exception {
        final List<Runnable> heldTasks = new ArrayList<>();
        // Every AsyncTask is added to heldTasks instead of being executed, so the refresh started
        // below is still pending when the activity is torn down.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
        loginAs("admin", "ADMIN-KEY-1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView list = controller.get().findViewById(R.id.detailListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Fragment sensorList = null;
        // Keeps the last MainDetailFragment among the fragments. If there is none, sensorList
        // stays null and the reflective read below throws.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            sensorList = fragment instanceof MainDetailFragment ? fragment : sensorList;
        }
        Field schedule = MainDetailFragment.class.getDeclaredField("mExecutor");
        schedule.setAccessible(true);

        // Destroying the activity must shut down the fragment's executor, so no further refreshes
        // are scheduled.
        controller.pause().stop().destroy();
        assertTrue(((ExecutorService) schedule.get(sensorList)).isShutdown());
        CloudController.getInstance(RuntimeEnvironment.getApplication()).resetUpdateTime();
        // The held tasks run only now, after destroy, and the idle below delivers anything they
        // posted to the main thread. The test passes if none of this throws.
        for (Runnable task : heldTasks) {
            task.run();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void messagePageShowsLatestUncheckedEventAndOpensDeviceMessages() {
        // loginAs returns the PreferenceController, so the event update time can be set to 0
        // before the screen is built.
        loginAs("admin", "ADMIN-KEY-1").setEventUpdateTime(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.messageListView);

        // Waits until the first message row holds the expected location-and-alarm text, which
        // happens only after events load. Its check flag is still false because the row has not
        // been opened.
        waitFor(() -> "机房: 数据超标告警".equals(((HashMap<?, ?>) list.getAdapter().getItem(0)).get("message")));
        assertEquals(false, ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("check"));

        // Tapping the row opens the device message list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(DeviceMessageActivity.class.getName(), started(activity));
    }

    @Test
    public void settingsPageShowsUserAndOpensItsScreensFirmwareForAdminOnly() {
        MainActivity activity = openMain("admin", "ADMIN-KEY-1");
        assertEquals("admin", ((TextView) activity.findViewById(R.id.userText)).getText().toString());
        assertEquals("V1.0.0.103", ((TextView) activity.findViewById(R.id.versionView)).getText().toString());

        activity.findViewById(R.id.addSensorView).performClick();
        assertEquals(AddSensorActivity.class.getName(), started(activity));
        activity.findViewById(R.id.serviceView).performClick();
        assertEquals(ServiceActivity.class.getName(), started(activity));
        // The firmware entry is visible for the admin login and opens its own screen. That
        // screen's title is checked by building it separately.
        View firmware = activity.findViewById(R.id.firmwareDownloadView);
        assertEquals(View.VISIBLE, firmware.getVisibility());
        firmware.performClick();
        assertEquals(FirmwareDownloadActivity.class.getName(), started(activity));

        FirmwareDownloadActivity screen = Robolectric.buildActivity(FirmwareDownloadActivity.class).setup().get();
        assertEquals("固件下载", ((TextView) screen.findViewById(R.id.titleView)).getText().toString());

        // A second login as "test" replaces the admin, and the newly built screen hides the
        // firmware entry.
        MainActivity visitor = openMain("test", "VISITOR_API_KEY_PLACEHOLDER");
        assertEquals(View.GONE, visitor.findViewById(R.id.firmwareDownloadView).getVisibility());
    }

    @Test
    public void logOutClearsLoginStopsServiceAndReturnsToLogin() {
        MainActivity activity = openMain("demo", "DEMO-KEY-2");
        activity.findViewById(R.id.logoutView).performClick();

        assertEquals(LoginActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
        // Logout stops NotificationService, which shows up in the application shadow's
        // stopped-service queue.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
        // Drops the cached singletons so getInstance builds a new PreferenceController. The checks
        // then see what logout stored: logged out, with the user name kept.
        resetSingletons();
        PreferenceController stored = PreferenceController.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(stored.getUserBean().isLogin());
        assertEquals("demo", stored.getUserBean().getUser());
    }
}
