package com.lorvenor.wisensor.cloud;

import android.os.Looper;

import com.lorvenor.wisensor.cloud.bean.UserBean;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.controller.FirmwareDownloadController;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.main.MainDetailFragment;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.CloudServer;
import stubs.SensorServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the cloud and sensor stand-ins once, points the app at them, and gives each test fresh
 * app singletons.
 */
public abstract class AppTestSupport {
    protected static CloudServer cloud;
    protected static SensorServer sensor;

    static {
        try {
            cloud = new CloudServer(0, CloudServer.DEFAULT_DATA);
            sensor = new SensorServer(0, "Wi-SHT10", "5C-CF-7F-12-34-56");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("wisensor.sensor.host", "127.0.0.1");
        System.setProperty("wisensor.sensor.port", String.valueOf(sensor.getPort()));
    }

    @Before
    public void resetApp() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.getPort()));
        cloud.data.getAsJsonObject("update").addProperty("version_code", 104);
        resetSingletons();
        // A click's re-enabling post is lost when the looper of the test before is dropped.
        Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        Field counter = MainDetailFragment.class.getDeclaredField("sEventCounter");
        counter.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) counter.get(null)).set(0);
    }

    /** Drops the app's singletons, so that the next use reads the stored preferences afresh. */
    protected static void resetSingletons() {
        try {
            for (Class<?> singleton : new Class<?>[]{CloudController.class, PreferenceController.class, FirmwareDownloadController.class}) {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs user in through the app's preferences, as LoginActivity does after a good login. */
    protected static PreferenceController loginAs(String user, String apiKey) {
        PreferenceController preferences = PreferenceController.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUserBean(new UserBean(user).setLogin(true).setApiKey(apiKey));
        preferences.login();
        return preferences;
    }

    /** Runs the main looper until condition holds, failing after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, null);
    }

    protected static void waitFor(Callable<Boolean> condition, Runnable eachTurn) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in time");
                }
                if (eachTurn != null) {
                    eachTurn.run();
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
