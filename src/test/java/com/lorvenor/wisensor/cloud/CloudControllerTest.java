/*
 * Robolectric tests of CloudController against the cloud server that AppTestSupport starts and
 * reaches through the HTTP proxy properties. They cover sensor type lookup, incremental sensor
 * updates, alarm settings and event storage. Each test logs in through the preferences first,
 * because the controller's calls depend on that login.
 */
package com.lorvenor.wisensor.cloud;

import com.lorvenor.wisensor.cloud.bean.SensorBean;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.protocol.WiSensorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloudControllerTest extends AppTestSupport {

    /**
     * The singleton is dropped before each test, so every test gets a fresh controller, and each
     * test then reuses it across calls.
     */
    private static CloudController cloudController() {
        return CloudController.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sensorTypeComesFromLoadedSensorsElseFromTheCloud() {
        loginAs("demo", "DEMO-KEY-2");
        final List<WiSensorType> answers = new ArrayList<>();
        // The MAC is given without separators and still has to resolve.
        cloudController().getSensorType("5CCF7F000002", answers::add);
        cloudController().getSensorType("5C-CF-7F-99-99-99", answers::add);
        // Before any update, the answers come back asynchronously, hence the wait.
        waitFor(() -> answers.size() == 2);
        assertEquals(WiSensorType.AQS_HCHO, answers.get(0));
        // An unknown MAC answers null.
        assertNull(answers.get(1));

        cloudController().getSensorUpdate();
        cloudController().getSensorType("5C-CF-7F-00-00-01", answers::add);
        // After getSensorUpdate the type of a loaded sensor is answered at once, since it is
        // asserted without waiting.
        assertEquals(WiSensorType.Wi_SHT10, answers.get(2));
    }

    @Test
    public void sensorUpdatesAreIncrementalAndRefusedWithoutAValidKey() {
        loginAs("demo", "WRONG-KEY");
        // With a wrong key the update returns an empty list.
        assertTrue(cloudController().getSensorUpdate().isEmpty());

        // Drops the controller that was built under the wrong key, so the next login is read
        // afresh.
        resetSingletons();
        loginAs("demo", "DEMO-KEY-2");
        assertEquals(2, cloudController().getSensorUpdate().size());
        // A second call returns nothing new, and resetUpdateTime brings both sensors back.
        assertTrue(cloudController().getSensorUpdate().isEmpty());
        cloudController().resetUpdateTime();
        assertEquals(2, cloudController().getSensorUpdate().size());
    }

    @Test
    public void alarmSettingsReachTheirSensors() {
        loginAs("admin", "ADMIN-KEY-1");
        // Sensors are loaded first, so the alarm settings have beans to attach to.
        cloudController().getSensorUpdate();
        List<SensorBean> changed = cloudController().getSensorAlarm();

        // Only one sensor's alarm differs, and asking again returns nothing more.
        assertEquals(1, changed.size());
        assertEquals(28, cloudController().getSensorBean("5C-CF-7F-00-00-01").getAlarmBean().getTemp_max());
        assertEquals(35, cloudController().getSensorBean("5C-CF-7F-00-00-02").getAlarmBean().getTemp_max());
        assertTrue(cloudController().getSensorAlarm().isEmpty());
    }

    @Test
    public void eventsAreStoredInTimeOrderAndFetchedOnce() {
        PreferenceController preferences = loginAs("admin", "ADMIN-KEY-1");
        // An update time of 0 fetches every event.
        preferences.setEventUpdateTime(0);

        assertEquals(4, cloudController().getSensorEvent().size());
        assertEquals(4, preferences.getEventList().size());
        // Each event must not be later than the one after it.
        for (int i = 1; i < 4; i++) {
            assertTrue(preferences.getEventList().get(i - 1).getTime().getTime() <= preferences.getEventList().get(i).getTime().getTime());
        }
        assertTrue(cloudController().getSensorEvent().isEmpty());
        // A repeat fetch adds nothing, so the store still holds four events.
        assertEquals(4, preferences.getEventList().size());
    }
}
