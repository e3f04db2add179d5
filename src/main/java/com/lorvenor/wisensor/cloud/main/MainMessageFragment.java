/*
 * Shows a fixed list whose only row summarises the latest device alarm event, and opens the device
 * message screen when that row is tapped. The row is a map built in the constructor;
 * updateDeviceMessage rewrites it in place from an EventBean and notifies the adapter.
 * onCreateView sets up the adapter and controllers and starts a refresh that fetches events in the
 * background, then shows the last unchecked one; onResume shows the stored event again, preferring
 * an unchecked one. The host must implement OnFragmentInteractionListener or attaching fails.
 */
package com.lorvenor.wisensor.cloud.main;

import android.content.Context;
import android.net.Uri;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.bean.EventBean;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.main.message.DeviceMessageActivity;
import com.lorvenor.wisensor.cloud.utils.IntentUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MainMessageFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class MainMessageFragment extends Fragment {
    @Bind(R.id.messageListView)
    ListView messageListView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private OnFragmentInteractionListener mListener;
    private SimpleAdapter rootMessageAdapter;
    /**
     * The single alarm row; it is the same map object held in rootMessageList, so writes to it
     * appear after notifyDataSetChanged.
     */
    private Map<String, Object> deviceMessageMap = new HashMap<>();
    private Map<String, Object> systemMessageMap = new HashMap<>();
    private final List<Map<String, Object>> rootMessageList = new ArrayList<>();
    private CloudController mCloudController;
    private PreferenceController mPreferenceController;
    private Context mContext;


    /**
     * Seeds the row with empty text and check set to true, so the marker starts hidden and
     * position 0 is always this row.
     */
    public MainMessageFragment() {
        deviceMessageMap.put("title", "告警信息");
        deviceMessageMap.put("image", R.drawable.ic_device);
        deviceMessageMap.put("message", "");
        deviceMessageMap.put("check", true);
        deviceMessageMap.put("time", "");
        rootMessageList.add(deviceMessageMap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_message, container, false);
        ButterKnife.bind(this, view);
        // Set here, after onAttach has stored mContext; onResume and refresh both rely on these
        // being set.
        mCloudController = CloudController.getInstance(mContext);
        mPreferenceController = PreferenceController.getInstance(mContext);


        rootMessageAdapter = new SimpleAdapter(mContext, rootMessageList, R.layout.message_item, new String[]{"title", "image", "message", "check", "time"}, new int[]{R.id.titleView, R.id.imageView, R.id.messageView, R.id.checkView, R.id.timeView});
        rootMessageAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                boolean flag = false;
                int id = view.getId();
                switch (id) {
                    case R.id.checkView:
                        view.setVisibility((boolean) data ? View.GONE : View.VISIBLE);
                        flag = true;
                        break;
                }
                return flag;
            }
        });
        messageListView.setAdapter(rootMessageAdapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the only row, the alarm row from the constructor.
                if (position == 0) {
                    IntentUtils.startActivity(MainMessageFragment.this, DeviceMessageActivity.class);
                }
            }
        });
        rootMessageAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The fetch starts as soon as the view exists while onResume separately fills the row from
        // stored data, so the row may change twice.
        refresh();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The fragment can only attach to a context implementing the listener; any other host gets
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the last event of any state when no unchecked one is stored; if both are
        // null the row shows the placeholder.
        EventBean eventBean = mPreferenceController.getLastUncheckEvent();
        if (eventBean == null) {
            eventBean = mPreferenceController.getlastEvent();
        }
        updateDeviceMessage(eventBean);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    protected void updateDeviceMessage(EventBean event) {
        if (event != null) {
            // For an event named 'Sensor A' with alarm description 'High temp' the message reads
            // 'Sensor A: High temp'.
            deviceMessageMap.put("message", MessageFormat.format("{0}: {1}", event.getName(), event.getAlarmDesc()));
            deviceMessageMap.put("check", event.isChecked());
            deviceMessageMap.put("time", event.getDateOrTimeDesc());
        } else {
            deviceMessageMap.put("message", "暂无设备消息");
            deviceMessageMap.put("check", true);
            deviceMessageMap.put("time", "");
        }
        rootMessageAdapter.notifyDataSetChanged();
    }

    /**
     * The spinner is shown on the UI thread before the background fetch; the fetch's own return
     * value is ignored and the row is filled from the last unchecked event the preference
     * controller returns afterwards.
     */
    protected void refresh() {
        AsyncTask<String, String, EventBean> task = new AsyncTask<String, String, EventBean>() {

            @Override
            protected void onPreExecute() {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            protected EventBean doInBackground(String... params) {
                mCloudController.getSensorEvent();
                return mPreferenceController.getLastUncheckEvent();
            }

            @Override
            protected void onPostExecute(EventBean eventBean) {
                // The view may have been destroyed, and the layout unbound, while the fetch ran.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // A null result leaves the row as it is rather than showing the placeholder that
                // updateDeviceMessage(null) would.
                if (eventBean != null) {
                    updateDeviceMessage(eventBean);
                }
            }

        };
        task.execute();
    }

}
