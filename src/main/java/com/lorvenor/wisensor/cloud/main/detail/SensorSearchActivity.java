package com.lorvenor.wisensor.cloud.main.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.bean.SensorBean;
import com.lorvenor.wisensor.cloud.bean.SensorStatBean;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.utils.MACUtils;
import com.lorvenor.wisensor.cloud.utils.StringUtils;
import com.lorvenor.wisensor.protocol.WiSensorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SensorSearchActivity extends Activity {

    @Bind(R.id.backView)
    ImageView backView;
    @Bind(R.id.searchEditor)
    AutoCompleteTextView searchEditor;
    @Bind(R.id.deleteView)
    ImageView deleteView;
    @Bind(R.id.searchHistoryView)
    ListView searchHistoryView;
    @Bind(R.id.searchHistoryLayout)
    LinearLayout searchHistoryLayout;
    @Bind(R.id.searchResultView)
    ListView searchResultView;

    // 初始化时赋值，方便搜索时直接查找list中的信息
    private HashMap<String, HashMap<String, Object>> mSensorDataMap = new HashMap<>();
    /**
     * Sensors are kept in the order getAllSensorBean's collection was iterated, so type and
     * location results show in that order.
     */
    private LinkedList<SensorBean> mSensorBeanList = new LinkedList<>();
    /**
     * This is the same list object the result adapter displays. Searches therefore clear and
     * refill it in place and then notify, instead of replacing it.
     */
    private List<HashMap<String, Object>> mSensorDataList = new ArrayList<>();

    private SimpleAdapter mSensorDataAdapter;

    //搜索历史
    private List<String> mSearchHistoryData = new ArrayList<>();
    /**
     * Backed by mSearchHistoryData, so changes to that list appear after notifyDataSetChanged.
     */
    private ArrayAdapter mSearchHistoryAdapter;

    private PreferenceController mPreferenceController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_search);
        ButterKnife.bind(this);
        // This must be set before any text change, because afterTextChanged writes history through
        // it.
        mPreferenceController = PreferenceController.getInstance(this);
        searchEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean exist = false;
                String key = s.toString();
                if (StringUtils.isEmptyOrNull(key)) {
                    // 关键字为空时显示搜索历史记录
                    searchHistoryLayout.setVisibility(View.VISIBLE);
                    searchResultView.setVisibility(View.GONE);
                } else {
                    searchResultView.setVisibility(View.VISIBLE);
                    // The || chain stops at the first search that returns true. A keyword accepted
                    // as a type never reaches the MAC or location search. A valid MAC with no
                    // matching sensor still counts as found and shows an empty list. When all
                    // three fail, the clear in showSensorListWithLocation leaves no results shown.
                    searchHistoryLayout.setVisibility(View.GONE);
                    // 搜索相关类型信息
                    if (showSensorListWithType(key) || showSensorListWithMac(key) || showSensorListWithLocation
                            (key)) {
                        exist = true;
                    }
                    // This runs after every keystroke, so each accepted intermediate text is saved
                    // too. The preference write happens every time, but the in-memory list skips
                    // keys it already holds, so retyping "kitchen" adds one row, not two.
                    if (exist) {
                        // 如果搜索信息存在，就将其加入搜索历史
                        mPreferenceController.putSearchHisotry(key);
                        if (!mSearchHistoryData.contains(key)) {
                            mSearchHistoryData.add(key);
                            mSearchHistoryAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        // The key array and the id array pair up by position: "sensorImage" fills
        // R.id.sensorImage, and so on. The three status keys exist only for sensors that have a
        // SensorStatBean.
        mSensorDataAdapter = new SimpleAdapter(this, mSensorDataList, R.layout.detail_item, new String[]{"sensorImage", "location", "mac", "value", "time",
                "alarmStatus", "wifiStatus", "batteryStatus"}, new int[]{R.id.sensorImage, R.id.location, R.id.mac,
                R.id.value, R.id.time, R.id.alarmStatus,
                R.id.wifiStatus, R.id.batteryStatus}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Both branches must set a colour because rows are recycled. Position 0 gets the
                // even colour, 1 the odd colour, 2 the even colour again.
                if ((position % 2) == 1) {
                    view.setBackgroundResource(R.color.detail_item_bg_odd);
                } else {
                    view.setBackgroundResource(R.color.detail_item_bg_even);
                }
                return view;
            }
        };
        searchResultView.setAdapter(mSensorDataAdapter);
        searchResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mSensorDataList directly, which holds because that list is
                // exactly what the adapter shows.
                HashMap<String, Object> item = mSensorDataList.get(position);
                String mac = (String) item.get("mac");
                Intent intent = new Intent(SensorSearchActivity.this, SensorDetailActivity.class);
                intent.putExtra("mac", mac);
                startActivity(intent);
            }
        });
        mSearchHistoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mSearchHistoryData);
        searchHistoryView.setAdapter(mSearchHistoryAdapter);
        searchHistoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = mSearchHistoryData.get(position);
                // setText fires afterTextChanged, so tapping a history entry reruns that search.
                // setSelection then puts the cursor at the end of the text.
                searchEditor.setText(key);
                searchEditor.setSelection(key.length());
            }
        });
        // This must run last because it notifies mSearchHistoryAdapter and sets the editor's
        // adapter, and both are created above.
        initData();
    }

    /**
     * deleteView is listed here but has no case, so clearing the history is left to the
     * no-argument overload.
     */
    @OnClick({R.id.backView, R.id.deleteView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backView:
                finish();
                break;
            default:
                break;
        }
    }

    // 清空搜索历史
    @OnClick(R.id.deleteView)
    public void onViewClicked() {
        // The saved history, the in-memory list and the shown list are all emptied, so the history
        // view goes blank at once.
        mPreferenceController.cleanSearchHistory();
        mSearchHistoryData.clear();
        mSearchHistoryAdapter.notifyDataSetChanged();
    }

    private void initData() {
        CloudController cloudController = CloudController.getInstance(this);
        // Rows are built once here. Later searches reuse these rows and never refresh them from
        // CloudController.
        Collection<SensorBean> sensorBeans = cloudController.getAllSensorBean();
        // 设备地点和MAC，autocompleteTV的数据源
        List<String> locationList = new ArrayList<>();
        // Suggestions mix locations and MACs, skipping empty or null values. A location shared by
        // two sensors is added twice.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                locationList);
        for (SensorBean item : sensorBeans) {
            if (!StringUtils.isEmptyOrNull(item.getLocation())) {
                locationList.add(item.getLocation());
            }
            if (!StringUtils.isEmptyOrNull(item.getMac())) {
                locationList.add(item.getMac());
            }
            mSensorBeanList.add(item);
            // Rows are keyed by MAC, so sensors with the same MAC, including several with a null
            // MAC, leave only the last sensor's row. A type or location match for the earlier
            // sensor then shows that last row.
            mSensorDataMap.put(item.getMac(), createSensorDataItem(item));
        }
        searchEditor.setAdapter(adapter);

        // 获取搜索历史的数据
        Set<String> set = mPreferenceController.getSearchHistory();
        for (String key : set) {
            mSearchHistoryData.add(key);
        }
        mSearchHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one SimpleAdapter row keyed to the names in the adapter's key array. getType must not
     * be null, since a switch on a null enum throws NullPointerException. The icon starts as the
     * SHT10 drawable, so any type other than the three cases shows that icon too.
     */
    private static HashMap<String, Object> createSensorDataItem(SensorBean sensor) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("mac", sensor.getMac());
        int icon = R.drawable.ic_wisht10;
        switch (sensor.getType()) {
            case Wi_SHT10:
                icon = R.drawable.ic_wisht10;
                break;
            case AQS_800:
                icon = R.drawable.ic_aqs800;
                break;
            case AQS_HCHO:
                icon = R.drawable.ic_aqshcho;
                break;
            default:
                break;
        }
        item.put("sensorImage", icon);
        item.put("location", sensor.getLocation());
        item.put("value", sensor.getSensorDataHtml());
        item.put("time", sensor.getTime());
        SensorStatBean statBean = sensor.getSensorStat();
        // Without stat data the three status keys are left out. When the sensor is offline it
        // shows ic_offline whatever isAlarm says. The Wi-Fi and battery icons follow their own
        // flags whether the sensor is online or not.
        if (statBean != null) {
            if (statBean.isOnline()) {
                item.put("alarmStatus", statBean.isAlarm() ? R.drawable.ic_alarm : R.drawable.ic_ok);
            } else {
                item.put("alarmStatus", R.drawable.ic_offline);
            }
            item.put("wifiStatus", statBean.isLow_signal() ? R.drawable.ic_wifi_low : R.drawable.ic_wifi_full);
            item.put("batteryStatus",
                    statBean.isLow_battery() ? R.drawable.ic_battery_empty : R.drawable.ic_battery_full);
        }
        return item;
    }

    /**
     * An UNKOWN type returns false and leaves the current results untouched. A known type clears
     * the list and fills it with every sensor of that type, returning true even when none match.
     */
    private boolean showSensorListWithType(String keyword) {
        boolean exist;
        WiSensorType type = WiSensorType.fromString(keyword);
        if (type == WiSensorType.UNKOWN) {
            exist = false;
        } else {
            mSensorDataList.clear();
            for (SensorBean item : mSensorBeanList) {
                if (type.equals(item.getType())) {
                    mSensorDataList.add(mSensorDataMap.get(item.getMac()));
                }
            }
            mSensorDataAdapter.notifyDataSetChanged();
            exist = true;
        }
        return exist;
    }

    private boolean showSensorListWithMac(String keyword) {
        boolean exist;
        // The lookup is an exact map key match. A keyword that MACUtils accepts but that differs
        // from the stored MAC string, for example in letter case, therefore yields an empty list
        // while still returning true.
        if (MACUtils.isAvailable(keyword)) {
            mSensorDataList.clear();
            HashMap<String, Object> item = mSensorDataMap.get(keyword);
            if (item != null) {
                mSensorDataList.add(item);
            }
            mSensorDataAdapter.notifyDataSetChanged();
            exist = true;
        } else {
            exist = false;
        }
        return exist;
    }

    private boolean showSensorListWithLocation(String keyword) {
        // Matching is exact and case-sensitive on the whole location. It returns true only when at
        // least one row was added.
        mSensorDataList.clear();
        for (SensorBean sensor : mSensorBeanList) {
            if (keyword.equals(sensor.getLocation())) {
                mSensorDataList.add(mSensorDataMap.get(sensor.getMac()));
            }
        }
        mSensorDataAdapter.notifyDataSetChanged();
        return !mSensorDataList.isEmpty();
    }
}
