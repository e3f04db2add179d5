/*
 * Shows the stored sensor events as a list in reverse of their stored order, with a date label on
 * the first row of each date. onCreate clears the app's notifications, binds the views and builds
 * the adapter once. onResume rebuilds the row maps from PreferenceController's event list. Tapping
 * a row marks its event checked and saves it; for alarm events it also opens SensorDetailActivity
 * at the event's minute. When the activity is destroyed, every stored event is marked checked and
 * saved.
 */
package com.lorvenor.wisensor.cloud.main.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.bean.EventBean;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.main.detail.SensorDetailActivity;
import com.lorvenor.wisensor.cloud.utils.WiSensorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DeviceMessageActivity extends Activity {

    private List<HashMap<String, Object>> mListData;
    private SimpleAdapter mListAdapter;
    private PreferenceController mPreferenceController;

    @Bind(R.id.leftButton)
    ImageView mLeftButton;
    @Bind(R.id.titleText)
    TextView mTitleText;
    @Bind(R.id.listView)
    ListView mListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including those from
        // NotificationService, because the user is now looking at the messages.
        notifyManager.cancelAll();

        setContentView(R.layout.activity_device_message);
        ButterKnife.bind(this);
        mTitleText.setText("设备消息");

        mPreferenceController = PreferenceController.getInstance(this);

        // Must run here, before onResume, because updateListView fills mListData and notifies
        // mListAdapter, and both are created only in initListView.
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so events stored while the activity was in the background
        // appear when it returns.
        updateListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks all events as read on exit, not just the rows that were tapped.
        clearCheckFlag();
    }

    @OnClick(R.id.leftButton)
    public void onViewClicked() {
        finish();
    }


    protected void initListView() {
        mListData = new ArrayList<>();
        // Keys and view ids pair up by position, so "date" fills dateView. The "mac" and "event"
        // entries are bound to no view and are kept only for the click handler.
        mListAdapter = new SimpleAdapter(this, mListData, R.layout.message_item,
                new String[]{"title", "image", "message", "time", "date", "go", "check"},
                new int[]{R.id.titleView, R.id.imageView, R.id.messageView, R.id.timeView, R.id.dateView, R.id.goView, R.id.checkView});

        // Handles only the date, go and check views. Returning false for the others lets
        // SimpleAdapter fill the text and image views its default way.
        mListAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                boolean setted = true;
                int viewId = view.getId();
                if (viewId == R.id.dateView) {
                    String date = (String) data;
                    // An empty date marks a row that is not the first of its date, so the label is
                    // removed from the layout.
                    if (date.isEmpty()) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        ((TextView) view).setText(date);
                    }
                } else if (viewId == R.id.goView) {
                    // The arrow shows only on alarm rows. INVISIBLE keeps its space, so the rows
                    // stay aligned.
                    view.setVisibility(((Boolean) data) ? View.VISIBLE : View.INVISIBLE);
                } else if (viewId == R.id.checkView) {
                    // The unread marker shows while the event is unchecked and takes no space once
                    // it is checked.
                    view.setVisibility(((Boolean) data) ? View.GONE : View.VISIBLE);
                } else {
                    setted = false;
                }
                return setted;
            }
        });

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mListData directly because the list has no header rows.
                HashMap<String, Object> item = mListData.get(position);
                boolean go = (boolean) item.get("go");

                if (go) {
                    String mac = (String) item.get("mac");
                    Date date = ((EventBean) item.get("event")).getTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Zeroes the seconds, so an event at 10:15:42.500 is sent as the epoch second
                    // of 10:15:00. The division below drops the milliseconds.
                    calendar.set(Calendar.SECOND, 0);

                    Intent detailIntent = new Intent(DeviceMessageActivity.this, SensorDetailActivity.class);
                    detailIntent.putExtra("mac", mac);
                    detailIntent.putExtra("time", calendar.getTimeInMillis()/1000);
                    startActivity(detailIntent);
                }

                ((EventBean)item.get("event")).setChecked(true);
                // Runs for every tapped row, alarm or not. The map's "check" entry is also updated
                // so the marker hides without rebuilding the list.
                mPreferenceController.saveEvent();
                item.put("check", true);
                mListAdapter.notifyDataSetChanged();
            }
        });

    }

    protected void updateListView() {
        List<EventBean> events = mPreferenceController.getEventList();
        // Cleared in place rather than replaced, because mListAdapter holds this same list object.
        mListData.clear();
        List<String> dates = new ArrayList<>();
        // Walks backwards so the last stored event becomes the top row.
        for (int i = events.size()-1; i >= 0; i--) {
            EventBean event = events.get(i);
            HashMap<String, Object> item = new HashMap<>();
            item.put("mac", event.getMac());
            item.put("title", event.getAlarmDesc());
            item.put("message", "来自: " + event.getName());
            item.put("image", WiSensorUtils.getWisensorTypeResource(event.getType()));
            item.put("time", event.getTimeDesc());
            item.put("go", event.getAlarmType().equals("alarm"));
            item.put("check", event.isChecked());
            item.put("event", event);

            String date = event.getDateDesc();
            // Only the first row of each date keeps the label. For dates A, A, B the rows get "A",
            // "", "B".
            if (!dates.contains(date)) {
                dates.add(date);
                item.put("date", date);
            } else {
                item.put("date", "");
            }

            mListData.add(item);
        }

        mListAdapter.notifyDataSetChanged();
    }

    protected void clearCheckFlag() {
        Collection<EventBean> events = mPreferenceController.getEventList();
        for (EventBean event : events) {
            event.setChecked(true);
        }
        mPreferenceController.saveEvent();
    }


}
