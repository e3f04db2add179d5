/*
 * Shows one sensor, found by the "mac" extra, as a grid of its current or historic readings and a
 * line chart of its history over a day, week or month. onCreate looks the sensor up in
 * CloudController and fills the grid, either from its latest data or, when a "time" extra is
 * given, from a background history lookup. It then clicks the day button to pick the first period.
 * Period clicks ask the controller for history; replies arrive in onUpdated and are cached per
 * period in chartDataMap, while grid clicks pick which sensor flag is plotted. updateChart draws
 * only once a period, a sensor flag and that period's history are all present, so each of those
 * three paths calls it.
 */
package com.lorvenor.wisensor.cloud.main.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.github.mikephil.charting.utils.MPPointF;
import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.bean.AlarmBean;
import com.lorvenor.wisensor.cloud.bean.SensorBean;
import com.lorvenor.wisensor.cloud.bean.SensorDataBean;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.utils.DateUtils;
import com.lorvenor.wisensor.protocol.WiSensorType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SensorDetailActivity extends Activity implements
        CloudController.SensorDataHistoryListener, View.OnClickListener {

    @Bind(R.id.locationText)
    TextView locationText;
    @Bind(R.id.sensorChart)
    LineChart sensorChart;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.sensorValueGridView)
    GridView sensorValueGridView;
    @Bind(R.id.dayButton)
    RadioButton dayButton;
    @Bind(R.id.weekButton)
    RadioButton weekButton;
    @Bind(R.id.monthButton)
    RadioButton monthButton;
    @Bind(R.id.updateTimeText)
    TextView updateTimeText;
    @Bind(R.id.backImage)
    ImageView backImage;

    /**
     * The sensor on screen; if onCreate cannot find it the activity finishes at once.
     */
    private SensorBean mSensorBean;

    private String mMac;

    /**
     * Supplies sensor data and history, and sends history replies to onUpdated while this activity
     * is registered as its listener.
     */
    private CloudController mCloudController;

    /**
     * -1 means no selection. chart_flag holds a CloudController.REQUEST_SENSOR_DATA_HISTORY_* period.
     * chart_sensor_flag holds a grid cell's sensor flag.
     */
    private int chart_flag = -1;
    private int chart_sensor_flag = -1;

    /**
     * Caches history per period. The outer key is a REQUEST_SENSOR_DATA_HISTORY_* value; the inner
     * map goes from a timestamp, used as chart X, to the reading at that time. A period already
     * here is not requested again, so switching back to it redraws from memory.
     */
    HashMap<Integer, HashMap<Long, SensorDataBean>> chartDataMap =
            new HashMap<Integer, HashMap<Long, SensorDataBean>>();

    /**
     * Turns an X value back into a time by casting the float to long milliseconds; the same Date
     * and format objects are reused for every label.
     */
    IAxisValueFormatter dayValueFormatter = new IAxisValueFormatter() {
        private DateFormat mDataFormat = new SimpleDateFormat("HH:mm");
        private Date mDate = new Date();

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            mDate.setTime((long)value);
            return mDataFormat.format(mDate);
        }
    };
    IAxisValueFormatter monthValueFormatter = new IAxisValueFormatter() {
        private DateFormat mDataFormat = new SimpleDateFormat("MM-dd");
        private Date mDate = new Date();

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            mDate.setTime((long)value);
            return mDataFormat.format(mDate);
        }
    };
    /**
     * Week and month share one formatter instance, so both label the X axis as month-day.
     */
    IAxisValueFormatter weekValueFormatter = monthValueFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_detail);
        ButterKnife.bind(this);

        mCloudController = CloudController.getInstance(this);
        mMac = getIntent().getExtras().getString("mac");
        // The time extra is in seconds, since requestSensorData multiplies it by 1000; 0 or an
        // absent extra means the sensor's latest values are shown.
        final long time = getIntent().getExtras().getLong("time", 0);
        mSensorBean = CloudController.getInstance(SensorDetailActivity.this).getSensorBean(mMac);

        // finish does not end onCreate, so the return keeps the rest of the method from using the
        // null bean.
        if (mSensorBean == null) {
            Toast.makeText(this, "无法获取" + mMac + "的数据", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        locationText.setText(mSensorBean.getLocation());

        initChart();

        // A history lookup fills the grid later on the UI thread; until then the grid is empty and
        // chart_sensor_flag stays -1.
        if(time > 0){
            requestSensorData(time);
        }else{
            initSensorValue(mSensorBean, mSensorBean.getSensorData(), mSensorBean.getTime());
        }

        // Runs the bound click listener, so onChartTitleButtonClick receives the day period and
        // requests or draws its history. chart_flag starts at -1, so the same-period check cannot
        // skip this first click.
        dayButton.performClick();

        backImage.setOnClickListener(this);

        // onDestroy clears this registration.
        mCloudController.setSensorDataHistoryListener(this);
    }

    @Override
    protected void onDestroy() {
        mCloudController.setSensorDataHistoryListener(null);
        super.onDestroy();
    }

    /**
     * Rebuilds the grid from dataBean, one cell per reading the sensor supports, in a fixed order
     * from temperature to CH4. It then pads the grid and selects the first cell's sensor for the
     * chart. bean decides which cells exist and supplies the alarm limits; dataBean supplies the
     * values; time is shown as the update time.
     */
    private void initSensorValue(SensorBean bean, SensorDataBean dataBean, String time) {
        updateTimeText.setText("更新时间: " + time);
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        // Rows are added to mapList after the adapter is built. The icon, title and value keys
        // fill the three views, and the extra "flag" key is never displayed.
        SimpleAdapter adapter = new SimpleAdapter(SensorDetailActivity.this,
                mapList,
                R.layout.sensor_value_item,
                new String[]{"icon", "title", "value"},
                new int[]{R.id.iconImage, R.id.titleText, R.id.valueText}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };

        // Only valueText is bound here, so the Spanned text keeps its alarm colour. Returning
        // false leaves icon and title to SimpleAdapter's default binding, which sets the drawable
        // id on the ImageView and the string on the TextView.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(final View view, Object data, String textRepresentation) {
                if (view.getId() == R.id.valueText) {
                    if (data instanceof CharSequence) {
                        ((TextView)view).setText(((CharSequence) data));
                    } else {
                        ((TextView)view).setText(data.toString());
                    }
                    return true;
                }
                return false;
            }
        });

        sensorValueGridView.setAdapter(adapter);
        // A padding cell's flag of -1 clears the sensor selection, so updateChart returns early
        // and the chart keeps what it last drew.
        sensorValueGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is stored boxed in the row map, so it is turned into text and parsed
                // back to an int.
                int flag = Integer.valueOf(((HashMap)parent.getAdapter().getItem(position)).get("flag").toString());
                if (flag != chart_sensor_flag) {
                    chart_sensor_flag = flag;
                    updateChart();
                }
            }
        });

        // Values can be coloured as alarms only when warning is true. That happens when dataBean
        // is a different object from the bean's latest reading (a historic lookup), when the
        // sensor reports an alarm, or when it is offline. A current, online, non-alarming sensor
        // shows every value plain, even out of range.
        boolean warning = bean.getSensorData() != dataBean ||
                bean.getSensorStat().isAlarm() ||
                !bean.getSensorStat().isOnline();

        AlarmBean alarmBean = bean.getAlarmBean();
        if (bean.hasTemp()) {
            // Red when warning holds and the reading is outside [min, max]. For example, temp 31
            // with temp_max 30 is red, while a value equal to a bound is not.
            boolean valueAlarm = warning && (dataBean.getTemp() > alarmBean.getTemp_max() ||
                    dataBean.getTemp() < alarmBean.getTemp_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_temp);
            map.put("title", getResources().getString(R.string.temp));
            map.put("value", createSpanned(dataBean.getTemp() + "", valueAlarm));
            map.put("flag", WiSensorType.TEMP_FLAG);
            mapList.add(map);
        }

        if (bean.hasHumi()) {
            boolean valueAlarm = warning && (dataBean.getHumi() > alarmBean.getHumi_max() ||
                    dataBean.getHumi() < alarmBean.getHumi_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_humi);
            map.put("title", getResources().getString(R.string.humi));
            map.put("value", createSpanned(dataBean.getHumi() + "", valueAlarm));
            map.put("flag", WiSensorType.HUMI_FLAG);
            mapList.add(map);
        }

        if (bean.hasCO2()) {
            boolean valueAlarm = warning && (dataBean.getCo2() > alarmBean.getCo2_max() ||
                    dataBean.getCo2() < alarmBean.getCo2_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_co2);
            map.put("title", getResources().getString(R.string.co2));
            map.put("value", createSpanned(dataBean.getCo2() + "", valueAlarm));
            map.put("flag", WiSensorType.CO2_FLAG);
            mapList.add(map);
        }

        if (bean.hasHCHO()) {
            boolean valueAlarm = warning && (dataBean.getHcho() > alarmBean.getHcho_max() ||
                    dataBean.getHcho() < alarmBean.getHcho_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_hcho);
            map.put("title", getResources().getString(R.string.hcho));
            map.put("value", createSpanned(dataBean.getHcho() + "", valueAlarm));
            map.put("flag", WiSensorType.HCHO_FLAG);
            mapList.add(map);
        }

        if (bean.hasTVOC()) {
            boolean valueAlarm = warning && (dataBean.getTvoc() > alarmBean.getTvoc_max() ||
                    dataBean.getTvoc() < alarmBean.getTvoc_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_tvoc);
            map.put("title", getResources().getString(R.string.voc));
            map.put("value", createSpanned(dataBean.getTvoc() + "", valueAlarm));
            map.put("flag", WiSensorType.TVOC_FLAG);
            mapList.add(map);
        }

        if (bean.hasNO2()) {
            boolean valueAlarm = warning && (dataBean.getNo2() > alarmBean.getNo2_max() ||
                    dataBean.getNo2() < alarmBean.getNo2_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_no2);
            map.put("title", getResources().getString(R.string.no2));
            map.put("value", createSpanned(dataBean.getNo2() + "", valueAlarm));
            map.put("flag", WiSensorType.NO2_FLAG);
            mapList.add(map);
        }

        if (bean.hasAtmos()) {
            boolean valueAlarm = warning && (dataBean.getAtmos() > alarmBean.getAtmos_max() ||
                    dataBean.getAtmos() < alarmBean.getAtmos_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_atoms);
            map.put("title", getResources().getString(R.string.atmos));
            map.put("value", createSpanned(dataBean.getAtmos() + "", valueAlarm));
            map.put("flag", WiSensorType.ATMOS_FLAG);
            mapList.add(map);
        }

        if (bean.hasPM25()) {
            boolean valueAlarm = warning && (dataBean.getPm25() > alarmBean.getPm25_max() ||
                    dataBean.getPm25() < alarmBean.getPm25_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_pm25);
            map.put("title", getResources().getString(R.string.pm25));
            map.put("value", createSpanned(dataBean.getPm25() + "", valueAlarm));
            map.put("flag", WiSensorType.PM25_FLAG);
            mapList.add(map);
        }

        if (bean.hasPM10()) {
            boolean valueAlarm = warning && (dataBean.getPm10() > alarmBean.getPm10_max() ||
                    dataBean.getPm10() < alarmBean.getPm10_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_pm10);
            map.put("title", getResources().getString(R.string.pm10));
            map.put("value", createSpanned(dataBean.getPm10() + "", valueAlarm));
            map.put("flag", WiSensorType.PM10_FLAG);
            mapList.add(map);
        }

        if (bean.hasSO2()) {
            boolean valueAlarm = warning && (dataBean.getSo2() > alarmBean.getSo2_max() ||
                    dataBean.getSo2() < alarmBean.getSo2_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_so2);
            map.put("title", getResources().getString(R.string.so2));
            map.put("value", createSpanned(dataBean.getSo2() + "", valueAlarm));
            map.put("flag", WiSensorType.SO2_FLAG);
            mapList.add(map);
        }

        if (bean.hasO3()) {
            boolean valueAlarm = warning && (dataBean.getO3() > alarmBean.getO3_max() ||
                    dataBean.getO3() < alarmBean.getO3_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_o3);
            map.put("title", getResources().getString(R.string.o3));
            map.put("value", createSpanned(dataBean.getO3() + "", valueAlarm));
            map.put("flag", WiSensorType.O3_FLAG);
            mapList.add(map);
        }

        if (bean.hasCO()) {
            boolean valueAlarm = warning && (dataBean.getCo() > alarmBean.getCo_max() ||
                    dataBean.getCo() < alarmBean.getCo_min());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_co);
            map.put("title", getResources().getString(R.string.co));
            map.put("value", createSpanned(dataBean.getCo() + "", valueAlarm));
            map.put("flag", WiSensorType.CO_FLAG);
            mapList.add(map);
        }

        if (bean.hasHuman()) {
            // On/off readings have no limits; a detection alone counts as an alarm when warning
            // holds.
            boolean valueAlarm = warning && dataBean.isHuman();

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_human);
            map.put("title", getResources().getString(R.string.human));
            map.put("value", createSpanned(dataBean.isHuman() ? "有人" : "无人", valueAlarm));
            map.put("flag", WiSensorType.HUMAN_FLAG);
            mapList.add(map);
        }

        if (bean.hasSmoke()) {
            boolean valueAlarm = warning && dataBean.isSmoke();

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_smoke);
            map.put("title", getResources().getString(R.string.smoke));
            map.put("value", createSpanned(dataBean.isSmoke() ? "有" : "无", valueAlarm));
            map.put("flag", WiSensorType.SMOKE_FLAG);
            mapList.add(map);
        }

        if (bean.hasCH4()) {
            boolean valueAlarm = warning && dataBean.isCh4();

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_ch4);
            map.put("title", getResources().getString(R.string.ch4));
            map.put("value", createSpanned(dataBean.isCh4() ? "有" : "无", valueAlarm));
            map.put("flag", WiSensorType.CH4_FLAG);
            mapList.add(map);
        }

        // pad the grid with empty cells so every row has three items
        int mod = mapList.size() % 3;
        // For example, 7 cells give mod 1 and add 2, so 9 cells fill three rows; 6 cells give add
        // 0.
        int add = mod > 0 ? 3 - mod : 0;
        for (int i = 0; i < add; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.ic_none);
            map.put("title", "");
            map.put("value", "");
            map.put("flag", -1);
            mapList.add(map);
        }

        // The first grid cell picks the sensor drawn first. With no sensor row there is no cell and
        // nothing to chart.
        chart_sensor_flag = mapList.isEmpty() ? -1 : Integer.valueOf(mapList.get(0).get("flag").toString());

        // The rows were added after setAdapter, so the adapter is told to redraw them.
        adapter.notifyDataSetChanged();
        // The period's history may have arrived before these values did.
        updateChart();
    }

    /**
     * Looks up one reading at timestamp (seconds) on a background thread, then fills the grid on
     * the UI thread. Without a reading it falls back to the bean's latest data, so warning then
     * depends only on the sensor's state, and it shows a toast with the requested time.
     */
    protected void requestSensorData(final long timestamp){
        new AsyncTask<String, String, SensorDataBean>(){

            @Override
            protected SensorDataBean doInBackground(String... params) {
                // Begin and end are both timestamp; only the first element the collection yields
                // is used.
                Collection<SensorDataBean> dataBeans = mCloudController.getSensorDataHisthory(mSensorBean.getMac(), timestamp, timestamp, "min");
                SensorDataBean dataBean = null;
                if(dataBeans.isEmpty() == false){
                    dataBean = dataBeans.iterator().next();
                }
                return dataBean;
            }

            @Override
            protected void onPostExecute(SensorDataBean dataBean) {
                if(dataBean != null){
                    initSensorValue(mSensorBean, dataBean, dataBean.getTime());
                }else{
                    initSensorValue(mSensorBean, mSensorBean.getSensorData(), mSensorBean.getTime());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // timestamp is in seconds, so it is scaled to milliseconds; 60 becomes 60000.
                    String timeBegin = dateFormat.format(new Date(timestamp*1000));
                    Toast.makeText(SensorDetailActivity.this, "无法获取到" + timeBegin + "的数据", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Returns the text unchanged, or with a red foreground span over all of it when alarm is set.
     */
    protected Spanned createSpanned(String value, boolean alarm) {
        SpannableString spannedString = new SpannableString(value);
        if (alarm) {
            ForegroundColorSpan alarmSpan = new ForegroundColorSpan(Color.parseColor("#ff3f3f"));
            spannedString.setSpan(alarmSpan, 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannedString;
    }

    /**
     * Draws the selected period's cached history for the selected sensor. If either selection is
     * -1 or the period is not loaded yet, it leaves the chart as it is.
     */
    private void updateChart() {
        if (chart_flag == -1 || chart_sensor_flag == -1) {
            return;
        }
        HashMap<Long, SensorDataBean> map = chartDataMap.get(chart_flag);
        if (map == null) {
            return;
        }
        LineData data = generateDataLine(map, chart_sensor_flag);
        sensorChart.setData(data);

        // Must follow setData because updateChartAxis reads the Y range from the data just set.
        updateChartAxis();
        sensorChart.animateY(500);
    }

    /**
     * The Y range is set per sensor flag. The lower bound is 0 unless the data goes negative. The
     * upper bound is at least a fixed floor, else the data maximum plus a margin. (int) truncates
     * toward zero: a CO2_FLAG minimum of -12.5 gives -112, and maximums of 900 and 1500 give
     * 1200 and 1600.
     */
    private void updateChartAxis() {
        float yMax = sensorChart.getLineData().getYMax();
        float yMin = sensorChart.getLineData().getYMin();
        switch (chart_sensor_flag) {
            case WiSensorType.CO_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 10) : 0;
                yMax = yMax < 10 ? 10 : (int) (yMax + 1);
                break;
            case WiSensorType.CO2_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 100) : 0;
                yMax = yMax < 1200 ? 1200 : (int) (yMax + 100);
                break;
            case WiSensorType.PM10_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 10) : 0;
                yMax = yMax < 100 ? 100 : (int) (yMax + 10);
                break;
            case WiSensorType.NO2_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 10) : 0;
                yMax = yMax < 10 ? 10 : (int) (yMax + 1);
                break;
            // HCHO_FLAG keeps fractional bounds. A maximum of 0.08 gives 0.1, and 0.3 gives 0.35.
            case WiSensorType.HCHO_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 1) : 0;
                yMax = yMax < 0.1f ? 0.1f : yMax + 0.05f;
                break;
            case WiSensorType.VOC_FLAG:
            case WiSensorType.TVOC_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 10) : 0;
                yMax = yMax < 10 ? 10 : (int) (yMax + 1);
                break;
            case WiSensorType.PM25_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 10) : 0;
                yMax = yMax < 100 ? 100 : (int) (yMax + 10);
                break;
            case WiSensorType.SO2_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 10) : 0;
                yMax = yMax < 10 ? 10 : (int) (yMax + 1);
                break;
            case WiSensorType.O3_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 10) : 0;
                yMax = yMax < 10 ? 10 : (int) (yMax + 1);
                break;
            case WiSensorType.ATMOS_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 10) : 0;
                yMax = yMax < 500 ? 500 : (int) (yMax + 10);
                break;
            case WiSensorType.TEMP_FLAG:
                yMin = yMin < 0 ? (int) (yMin - 10) : 0;
                yMax = yMax < 35 ? 35 : (int) (yMax + 10);
                break;
            case WiSensorType.HUMI_FLAG:
                yMin = 0;
                yMax = 100;
                break;
            case WiSensorType.HUMAN_FLAG: // 是否有人
            case WiSensorType.SMOKE_FLAG: // 是否有烟雾
            case WiSensorType.CH4_FLAG: // 是否有气体
                yMin = 0;
                yMax = 1;
                break;
            // Sensor flags not listed leave both axes untouched, because the method returns before
            // the X switch.
            default:
                return;
        }

        // X values are millisecond timestamps. The window runs from DateUtils.addHour(-24),
        // addDay(-7) or addDay(-30) up to addDay(1), each converted to milliseconds with getTime.
        long xMax = 0;
        long xMin = 0;
        int labelCount = 0;
        IAxisValueFormatter xValueFormatter = null;
        switch (chart_flag) {
            case CloudController.REQUEST_SENSOR_DATA_HISTORY_DAY: // 一天内的时间
                xMax = DateUtils.addDay(1).getTime();
                xMin = DateUtils.addHour(-24).getTime();
                labelCount = 6;
                xValueFormatter = dayValueFormatter;
                break;
            case CloudController.REQUEST_SENSOR_DATA_HISTORY_WEEK: // 一周内的时间
                xMax = DateUtils.addDay(1).getTime();
                xMin = DateUtils.addDay(-7).getTime();
                labelCount = 7;
                xValueFormatter = weekValueFormatter;
                break;
            case CloudController.REQUEST_SENSOR_DATA_HISTORY_MONTH: // 一月内的时间
                xMax = DateUtils.addDay(1).getTime();
                xMin = DateUtils.addDay(-30).getTime();
                labelCount = 10;
                xValueFormatter = monthValueFormatter;
                break;
            default:
                return;
        }

        XAxis xAxis = sensorChart.getXAxis();
        xAxis.setAxisMinimum(xMin);
        xAxis.setAxisMaximum(xMax);
        // Passing true forces exactly labelCount labels, evenly spaced between the axis minimum
        // and maximum.
        xAxis.setLabelCount(labelCount, true);
        xAxis.setValueFormatter(xValueFormatter);

        YAxis yAxis = sensorChart.getAxisLeft();
        yAxis.setAxisMinimum(yMin);
        yAxis.setAxisMaximum(yMax);
    }

    /**
     * Sets up appearance only; updateChart attaches data later, and until then the chart shows the
     * no-data text.
     */
    private void initChart() {
        sensorChart.getDescription().setEnabled(false);
        sensorChart.setDrawGridBackground(false);
        sensorChart.setNoDataText("Loading...");

        int labelTextColor = getResources().getColor(R.color.sensor_chart_text_hint);

        XAxis xAxis = sensorChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(labelTextColor);


        YAxis leftAxis = sensorChart.getAxisLeft();
        // Five labels, not forced, so the library may round them to tidy values inside the range
        // set by updateChartAxis.
        leftAxis.setLabelCount(5, false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextColor(labelTextColor);

        Legend l = sensorChart.getLegend();
        l.setTextColor(getResources().getColor(R.color.sensor_chart_legent));
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);

        YAxis rightAxis = sensorChart.getAxisRight();
        // Only the left axis is shown, and it is the one updateChartAxis sizes.
        rightAxis.setEnabled(false);

        // The marker reads the X axis formatter, so it shows times in the same format as the
        // current period's labels.
        ChartMarkerView mv = new ChartMarkerView(this);
        mv.setChartView(sensorChart);
        sensorChart.setMarker(mv);
    }

    /**
     * Builds a single line from map: X is the timestamp key and Y is the reading chosen by flag
     * through getValue. An empty map yields one point at (0, 0), so the data set is never empty.
     */
    private LineData generateDataLine(HashMap<Long, SensorDataBean> map, int flag) {
        ArrayList<Entry> e1 = new ArrayList<>();
        String flagDesc = WiSensorType.getFlagDescription(flag);

        if (!map.isEmpty()) {
            Iterator<Map.Entry<Long, SensorDataBean>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, SensorDataBean> entry = it.next();
                e1.add(new Entry(entry.getKey(), entry.getValue().getValue(flag)));
            }
        } else {
            e1.add(new Entry(0, 0));
        }

        // HashMap iteration order is unspecified, and MPAndroidChart expects line entries sorted
        // by X for drawing and highlighting.
        Collections.sort(e1, new EntryXComparator());

        LineDataSet d1 = new LineDataSet(e1, flagDesc);
        d1.setLineWidth(2.5f);
        d1.setCircleRadius(4.5f);
        d1.setDrawValues(false);
        // These later calls replace the width and radius set above, leaving a 1f line with 1.5f
        // circles.
        d1.setCircleRadius(1.5f);
        d1.setLineWidth(1f);

        ArrayList<ILineDataSet> sets = new ArrayList<>();
        sets.add(d1);

        return new LineData(sets);
    }

    /**
     * Stores the period's history, replacing any earlier map for it, hides the progress bar and
     * redraws. updateChart always draws the selected period, so a reply for another period is only
     * cached.
     */
    @Override
    public void onUpdated(int period, HashMap<Long, SensorDataBean> historyMap) {
        chartDataMap.put(period, historyMap);
        dismissProgressBar();

        updateChart();
    }

    /**
     * Maps the clicked button to a history period. Clicking the current period again does nothing,
     * and a cached period redraws at once; otherwise the history is requested and the progress bar
     * stays until onUpdated. chart_flag is set before the request so the reply draws the new
     * period, and until then the chart keeps the old one.
     */
    @OnClick({R.id.dayButton, R.id.weekButton, R.id.monthButton})
    public void onChartTitleButtonClick(View v) {
        int flag = -1;
        switch (v.getId()) {
            case R.id.dayButton:
                flag = CloudController.REQUEST_SENSOR_DATA_HISTORY_DAY;
                break;
            case R.id.weekButton:
                flag = CloudController.REQUEST_SENSOR_DATA_HISTORY_WEEK;
                break;
            case R.id.monthButton:
                flag = CloudController.REQUEST_SENSOR_DATA_HISTORY_MONTH;
                break;
            default:
                return;
        }

        if (flag == chart_flag) {
            return;
        }

        chart_flag = flag;

        HashMap<Long, SensorDataBean> map = chartDataMap.get(chart_flag);

        if (map != null) {
            updateChart();
            return;
        }

        CloudController controller = CloudController.getInstance(this);
        controller.getSensorDataHistory(mMac, chart_flag);

        showProgressBar();
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Popup drawn at a highlighted point, showing that point's time and value.
     */
    class ChartMarkerView extends MarkerView {

        private TextView valueText;
        private TextView timeText;

        public ChartMarkerView(Context context) {
            super(context, R.layout.sensor_chart_marker);

            valueText = findViewById(R.id.valueText);
            timeText = findViewById(R.id.timeText);
        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            XAxis xAxis = sensorChart.getXAxis();
            String time = xAxis.getValueFormatter().getFormattedValue(e.getX(), xAxis);

            float value = e.getY();
            // Whole numbers print without decimals and others with two: 23.0 shows "23", 21.456
            // shows "21.46".
            if (Math.abs(value - (long)value) < 0.001) {
                valueText.setText((long)value + "");
            } else {
                valueText.setText(String.format("%.2f", value));
            }

            timeText.setText(time);
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // The offset is added to the point's position, so the marker sits its full height
            // above the point and a quarter of its width to the right.
            return new MPPointF(getWidth() / 4, -getHeight());
        }
    }

    /**
     * Only the back image is handled; onCreate sets this listener on it, and finishing closes the
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
        }
    }
}
