/*
 * Shows one list row per sensor, keyed by MAC, and keeps the rows current by polling the cloud
 * controller. onCreateView builds the adapter over mSensorDataList and starts a single-thread
 * schedule that runs UpdateTask every minute; swipe-to-refresh runs the same task on an AsyncTask.
 * UpdateTask fetches off the UI thread, merges results by MAC and posts them to updateData on the
 * UI thread, the only place rows are added or changed. onDestroyView stops the schedule and
 * unbinds the views.
 */
package com.lorvenor.wisensor.cloud.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.bean.SensorBean;
import com.lorvenor.wisensor.cloud.bean.SensorStatBean;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.main.detail.SensorDetailActivity;
import com.lorvenor.wisensor.cloud.main.detail.SensorSearchActivity;
import com.lorvenor.wisensor.cloud.utils.IntentUtils;
import com.lorvenor.wisensor.cloud.utils.WiSensorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MainDetailFragment extends Fragment {
    @Bind(R.id.detailListView)
    ListView detailListView;
    @Bind(R.id.searchView)
    TextView searchView;
    private Context mContext;
    /**
     * 列表UI对象
     */
    private SimpleAdapter mSensorDataAdapter;
    /**
     * 设备列表索引
     */
    private HashMap<String, HashMap<String, Object>> mSensorDataMap = new HashMap<>();
    /**
     * Latest SensorBean per MAC, replaced on every updateData pass.
     */
    private HashMap<String, SensorBean> mSensorBeanMap = new HashMap<>();
    /**
     * 设备列表数据
     */
    private List<HashMap<String, Object>> mSensorDataList = new ArrayList<>();
    /**
     * 控制器
     */
    private final CloudController mCloudController = CloudController.getInstance(mContext);
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 定期同步时钟
     * Made in onCreateView and shut down in onDestroyView, so each view has one schedule.
     */
    private ScheduledExecutorService mExecutor;
    /**
     * Counts UpdateTask runs from both the schedule and manual refresh; being static, it is shared
     * by every instance and keeps counting across view recreation.
     */
    static AtomicInteger sEventCounter = new AtomicInteger(0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_detail, container, false);
        ButterKnife.bind(this, view);
        //列表
        mSensorDataAdapter = new SimpleAdapter(mContext, mSensorDataList, R.layout.detail_item, new String[]{"sensorImage", "location", "mac", "value", "time", "alarmStatus", "wifiStatus", "batteryStatus"}, new int[]{R.id.sensorImage, R.id.location, R.id.mac, R.id.value, R.id.time, R.id.alarmStatus, R.id.wifiStatus, R.id.batteryStatus}) {

            // Rows 0, 2, 4 get the even colour and 1, 3, 5 the odd one; the colour is set on every
            // call because ListView recycles convertView with its old position's colour.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position % 2 == 1) {
                    view.setBackgroundResource(R.color.detail_item_bg_odd);
                } else {
                    view.setBackgroundResource(R.color.detail_item_bg_even);
                }
                return view;
            }
        };
        mSensorDataAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            // Only the value column is bound here; returning false for every other view leaves
            // SimpleAdapter's default binding, text for the TextViews and an image resource for
            // the Integer status icons. A CharSequence value is set as is, so any spans survive
            // instead of being flattened by toString.
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                int id = view.getId();
                if (id == R.id.value) {
                    if (data instanceof CharSequence) {
                        ((TextView) view).setText((CharSequence) data);
                    } else {
                        ((TextView) view).setText(data.toString());
                    }
                    return true;
                }
                return false;
            }
        });
        detailListView.setAdapter(mSensorDataAdapter);
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mSensorDataList directly, the list the adapter shows, and
                // the MAC goes to the detail screen under the "mac" extra.
                String mac = (String) mSensorDataList.get(position).get("mac");
                Intent intent = new Intent(mContext, SensorDetailActivity.class);
                intent.putExtra("mac", mac);
                startActivity(intent);
            }
        });
        //刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // UpdateTask runs synchronously in doInBackground, so the spinner is cleared only
                // after its fetches return.
                swipeRefreshLayout.setRefreshing(true);
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        UpdateTask task = new UpdateTask();
                        task.run();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(final String s) {
                        // The view may have been destroyed, and the layout unbound, meanwhile.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }


                }.execute();

            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(MainDetailFragment.this, SensorSearchActivity.class);
            }

        });
        // Runs before the schedule is created, so it precedes the first UpdateTask run.
        mCloudController.resetUpdateTime();
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        // With zero initial delay the first run starts at once; runs start a minute apart, never
        // overlap on the single thread, and the executor suppresses later runs if one throws.
        mExecutor.scheduleAtFixedRate(new UpdateTask(), 0, 1, TimeUnit.MINUTES);// 1分钟同步一次数据
        return view;
    }

    /**
     * 定时更新设备信息线程
     */
    protected class UpdateTask implements Runnable {
        @Override
        public void run() {
            List<SensorBean> sensorUpdates = mCloudController.getSensorUpdate();
            List<SensorBean> sensorAlarms = new ArrayList<>();
            // getAndIncrement returns the old value, so alarms are fetched at 0, 5, 10 and so on,
            // every five minutes of scheduled runs, though manual refreshes advance the same
            // counter.
            if (sEventCounter.getAndIncrement() % 5 == 0) {// 5分钟同步一次警告数据
                sensorAlarms = mCloudController.getSensorAlarm();
            }
            final HashMap<String, SensorBean> map = new HashMap<>();
            for (SensorBean sensorBean : sensorUpdates) {
                map.put(sensorBean.getMac(), sensorBean);
            }
            // Alarms are put after updates, so for a MAC in both lists the alarm bean wins; within
            // one list a later duplicate replaces an earlier one.
            for (SensorBean sensorBean : sensorAlarms) {
                map.put(sensorBean.getMac(), sensorBean);
            }

            // If neither fetch returned anything, or the fragment has left its activity, the UI is
            // not touched.
            final Activity activity = getActivity();
            if (!map.isEmpty() && activity != null) {
                // updateData changes the adapter's backing list and notifies it, which must happen
                // on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateData(map.values());
                    }
                });

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdown cancels further periodic runs but lets a running one finish; that run still
        // checks getActivity before posting.
        mExecutor.shutdown();
        ButterKnife.unbind(this);
    }

    /**
     * Must run on the UI thread. A new MAC gets a row appended to mSensorDataList and indexed in
     * mSensorDataMap, with mac and type image set once; later beans rewrite the same map in place,
     * so a sensor keeps its list position.
     */
    protected void updateData(Collection<SensorBean> sensorBeans) {
        for (SensorBean sensorBean : sensorBeans) {

            String mac = sensorBean.getMac();
            HashMap<String, Object> item = null;
            if (!this.mSensorDataMap.containsKey(mac)) {
                item = new HashMap<>();
                item.put("mac", mac);
                item.put("sensorImage", WiSensorUtils.getWisensorTypeResource(sensorBean.getType()));
                this.mSensorDataMap.put(mac, item);
                this.mSensorDataList.add(item);
            } else {
                item = this.mSensorDataMap.get(mac);
            }
            this.mSensorBeanMap.put(mac, sensorBean);
            item.put("location", sensorBean.getLocation());
            item.put("value", sensorBean.getSensorDataHtml());
            item.put("time", sensorBean.getTime());
            SensorStatBean sensorStatBean = sensorBean.getSensorStat();
            // Without a status bean the three status icons keep their previous values, and a new
            // row has no entry for them.
            if (sensorStatBean != null) {
                if (sensorStatBean.isOnline()) {
                    // Offline takes precedence: an offline sensor shows the offline icon whatever
                    // its alarm flag.
                    item.put("alarmStatus", sensorStatBean.isAlarm() ? R.drawable.ic_alarm : R.drawable.ic_ok);
                } else {
                    item.put("alarmStatus", R.drawable.ic_offline);
                }
                item.put("wifiStatus", sensorStatBean.isLow_signal() ? R.drawable.ic_wifi_low : R.drawable.ic_wifi_full);
                item.put("batteryStatus", sensorStatBean.isLow_battery() ? R.drawable.ic_battery_empty : R.drawable.ic_battery_full);
            }

        }
        // One notify for the whole batch, since rows were appended and mutated without telling the
        // adapter.
        mSensorDataAdapter.notifyDataSetChanged();
    }


}
