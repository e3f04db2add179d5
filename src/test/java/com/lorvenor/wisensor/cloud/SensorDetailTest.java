/*
 * Robolectric tests of the sensor detail screen and the sensor search screen. Before each test,
 * the admin login loads the device list through CloudController.getSensorUpdate, so both screens
 * find cached sensors by MAC. openDetail passes the MAC and an optional event time in the intent.
 * The screen fills a grid of current values and loads history into a LineChart asynchronously,
 * which the tests await with waitFor. The chart's range is measured by the age of its oldest
 * entry, and the chart's private marker view is read by reflection.
 */
package com.lorvenor.wisensor.cloud;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.main.detail.SensorDetailActivity;
import com.lorvenor.wisensor.cloud.main.detail.SensorSearchActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SensorDetailTest extends AppTestSupport {
    /**
     * The device used by most tests. Its grid has three cells, and its first reading is 36.5.
     */
    private static final String MAC = "5C-CF-7F-00-00-01";

    @Before
    public void loadSensors() {
        loginAs("admin", "ADMIN-KEY-1");
        // Loads the sensor list up front so the detail and search screens can look sensors up by
        // MAC when they open.
        CloudController.getInstance(RuntimeEnvironment.getApplication()).getSensorUpdate();
    }

    private static SensorDetailActivity openDetail(long time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SensorDetailActivity.class).putExtra("mac", MAC);
        // A time of 0 or less leaves the extra off, which opens the current view instead of a past
        // minute.
        if (time > 0) {
            intent.putExtra("time", time);
        }
        return Robolectric.buildActivity(SensorDetailActivity.class, intent).setup().get();
    }

    private static String cellValue(GridView grid, int position) {
        // Grid items are row maps, and the shown number is stored under "value".
        return ((HashMap<?, ?>) grid.getAdapter().getItem(position)).get("value").toString();
    }

    /** How many days back the oldest charted entry lies. */
    private static long oldestDays(LineChart chart) {
        // Entry x values are read as epoch milliseconds, and integer division truncates to whole
        // days. For example, an entry 30 hours old gives 108000000 / 86400000 = 1.
        float oldest = chart.getLineData().getDataSets().get(0).getEntries().get(0).getX();
        return (System.currentTimeMillis() - (long) oldest) / 86400000L;
    }

    @Test
    public void detailChartsDayWeekMonthHistoryAndGridCellPicksValue() {
        SensorDetailActivity activity = openDetail(0);
        final LineChart chart = activity.findViewById(R.id.sensorChart);
        GridView grid = activity.findViewById(R.id.sensorValueGridView);

        assertEquals("机房", ((TextView) activity.findViewById(R.id.locationText)).getText().toString());
        // This device has three cells. The first shows 36.5 and is the series charted by default.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("36.5", cellValue(grid, 0));
        waitFor(() -> chart.getLineData() != null);
        assertEquals("温度", chart.getLineData().getDataSets().get(0).getLabel());
        assertTrue(chart.getLineData().getDataSets().get(0).getEntries().size() >= 4);
        // The default range is one day, so the oldest entry is less than 24 hours old.
        assertEquals(0, oldestDays(chart));

        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Week mode shows the progress bar during its load and hides it once the chart reaches
        // back six whole days. Month mode reaches back at least 28 days.
        activity.findViewById(R.id.weekButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> oldestDays(chart) == 6);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.monthButton).performClick();
        waitFor(() -> oldestDays(chart) >= 28);

        // Tapping cell 1 switches the chart to that cell's series, whose highest value is 61.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("湿度", chart.getLineData().getDataSets().get(0).getLabel());
        assertEquals(61f, chart.getLineData().getYMax(), 0.01f);

        long now = SystemClock.uptimeMillis();
        // A touch near the right edge highlights the latest entry, and the marker's value text
        // must equal that entry's y value.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, 10, 0));
        java.util.List<com.github.mikephil.charting.data.Entry> shown = chart.getLineData().getDataSets().get(0).getEntries();
        assertEquals(shown.get(shown.size() - 1).getY(), Float.parseFloat(((TextView) markerText(chart)).getText().toString()), 0.01f);

        activity.findViewById(R.id.backImage).performClick();
        assertTrue(activity.isFinishing());
    }

    private static View markerText(LineChart chart) {
        // The marker view is held in a private field named marker. Reflection failures become an
        // IllegalStateException, so the test fails at once.
        try {
            java.lang.reflect.Field field = LineChart.class.getDeclaredField("marker");
            field.setAccessible(true);
            return ((View) field.get(chart)).findViewById(R.id.valueText);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void tvocCellChartsTvocReadings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SensorDetailActivity.class).putExtra("mac", "5C-CF-7F-00-00-02");
        SensorDetailActivity activity = Robolectric.buildActivity(SensorDetailActivity.class, intent).setup().get();
        final LineChart chart = activity.findViewById(R.id.sensorChart);
        GridView grid = activity.findViewById(R.id.sensorValueGridView);
        waitFor(() -> chart.getLineData() != null);

        // The second device's fifth cell (index 4) is TVOC. Selecting it charts TVOC readings,
        // which reach at least 0.3 at their highest.
        assertEquals(R.drawable.ic_tvoc, ((HashMap<?, ?>) grid.getAdapter().getItem(4)).get("icon"));
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals("TVOC", chart.getLineData().getDataSets().get(0).getLabel());
        assertTrue(chart.getLineData().getYMax() >= 0.3f);
    }

    @Test
    public void detailAtEventTimeShowsThatMinutesValuesOrSaysItIsMissing() {
        final List<Runnable> minuteFetches = new ArrayList<>();
        // AsyncTasks are queued in minuteFetches rather than run, so the minute's values load only
        // when the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(minuteFetches::add);
        // The event time is the start minus 30 minutes, rounded down to a minute. With
        // startSeconds 7230 it is (7230 - 1800) / 60 * 60 = 5400.
        long eventMinute = (cloud.startSeconds - 30 * 60) / 60 * 60;
        final SensorDetailActivity activity = openDetail(eventMinute);
        final GridView grid = activity.findViewById(R.id.sensorValueGridView);
        final TextView updateTime = activity.findViewById(R.id.updateTimeText);
        final LineChart chart = activity.findViewById(R.id.sensorChart);

        // the day's history arrives before the minute's values
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Runs the held minute fetch. Afterwards the update label shows the event minute and the
        // grid shows that minute's readings, while the chart still shows the temperature series.
        minuteFetches.remove(0).run();
        waitFor(() -> updateTime.getText().toString().equals("更新时间: "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(eventMinute * 1000))));
        assertEquals("29.8", cellValue(grid, 0));
        assertEquals("50.0", cellValue(grid, 1));
        assertEquals("温度", chart.getLineData().getDataSets().get(0).getLabel());

        // The minute seven minutes after the event has no values, so running that fetch ends in a
        // toast naming the missing time.
        final long missing = eventMinute + 7 * 60;
        openDetail(missing);
        minuteFetches.remove(0).run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无法获取到" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(missing * 1000)) + "的数据",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sensorOfUnknownTypeOpensWithNoCellsAndNothingToChart() throws Exception {
        // Replaces the cached sensor's type with one the app has no cells for.
        CloudController.getInstance(RuntimeEnvironment.getApplication()).getSensorBean(MAC).updateData(new JSONObject("{\"type\": \"AQS-X\"}"));
        final SensorDetailActivity activity = openDetail(0);

        // The grid has no cells, and once loading ends the chart has no data set at all.
        assertEquals(0, ((GridView) activity.findViewById(R.id.sensorValueGridView)).getAdapter().getCount());
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(((LineChart) activity.findViewById(R.id.sensorChart)).getLineData());
    }

    @Test
    public void searchByTypeMacAndLocationKeepsHistoryAndOpensDetail() {
        SensorSearchActivity activity = Robolectric.buildActivity(SensorSearchActivity.class).setup().get();
        AutoCompleteTextView editor = activity.findViewById(R.id.searchEditor);
        ListView results = activity.findViewById(R.id.searchResultView);
        ListView history = activity.findViewById(R.id.searchHistoryView);

        // Text matches by type name, by MAC and by location, and each hit shows the matching
        // device first. Text that matches nothing empties the results.
        editor.setText("Wi-SHT10");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(MAC, ((HashMap<?, ?>) results.getAdapter().getItem(0)).get("mac"));
        editor.setText("5C-CF-7F-00-00-02");
        assertEquals("5C-CF-7F-00-00-02", ((HashMap<?, ?>) results.getAdapter().getItem(0)).get("mac"));
        editor.setText("大厅");
        assertEquals("5C-CF-7F-00-00-03", ((HashMap<?, ?>) results.getAdapter().getItem(0)).get("mac"));
        editor.setText("nowhere");
        assertEquals(0, results.getAdapter().getCount());
        // After the four searches the history holds three entries, both on screen and in stored
        // preferences.
        assertEquals(3, history.getAdapter().getCount());
        assertEquals(3, PreferenceController.getInstance(activity).getSearchHistory().size());

        // Clearing the text shows the history. Tapping an entry copies it into the editor, and
        // tapping the first result opens the detail screen with that row's MAC.
        editor.setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchHistoryLayout).getVisibility());
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertEquals(history.getAdapter().getItem(0), editor.getText().toString());
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SensorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((HashMap<?, ?>) results.getAdapter().getItem(0)).get("mac"), detail.getStringExtra("mac"));

        // The delete view empties both the shown history and the stored one.
        activity.findViewById(R.id.deleteView).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertTrue(PreferenceController.getInstance(activity).getSearchHistory().isEmpty());
    }
}
