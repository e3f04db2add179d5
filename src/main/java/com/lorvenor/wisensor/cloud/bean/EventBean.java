/*
 * Record of one sensor alarm event plus a checked flag that the UI can toggle. Helpers turn it
 * into display text: a name that falls back to the MAC, a description chosen by alarm type, and a
 * time shown as HH:mm for today or MM-dd for other days. Events sort by time in whole seconds.
 */
package com.lorvenor.wisensor.cloud.bean;

import android.support.annotation.NonNull;

import com.lorvenor.wisensor.cloud.utils.DateUtils;
import com.lorvenor.wisensor.protocol.WiSensorType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 报警事件实体
 */
public class EventBean implements Comparable<EventBean> {
    private String name;
    private String mac;
    protected int id;
    protected WiSensorType type;
    protected String alarmType;
    protected Date time;
    private boolean checked = false;

    public EventBean(String name, String mac, int id, WiSensorType type, String alarmType, Date time) {
        this.name = name;
        this.mac = mac;
        this.id = id;
        this.type = type;
        this.alarmType = alarmType;
        this.time = time;
    }

    public String getName() {
        // The name must be non-null; an empty name yields the MAC in parentheses, e.g. "(AA:BB)".
        return name.isEmpty() ? "(" + mac + ")" : name;
    }

    public String getMac() {
        return mac;
    }

    public boolean isChecked() {
        return checked;
    }

    public EventBean setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public String getAlarmDesc() {
        // "alarm" maps to the data-exceeded text, "offline" to the device-offline text, and any
        // other value to "device normal"; alarmType must be non-null.
        return alarmType.equals("alarm") ? "数据超标告警" : (alarmType.equals("offline") ? "设备下线告警" : "设备正常");
    }

    public WiSensorType getType() {
        return type;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public String getDateOrTimeDesc() {
        // Picks the short time for events dated today and the month-day form for all others.
        return DateUtils.isSameDay(time, new Date()) ? getTimeDesc() : getDateDesc();
    }

    public String getDateDesc() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(time);
    }

    public String getTimeDesc() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(time);
    }

    public Date getTime() {
        return time;
    }

    @Override
    public int compareTo(@NonNull EventBean o) {
        // Compares whole seconds since the epoch and drops milliseconds, so two events within the
        // same second compare equal.
        return (int) (time.getTime() / 1000 - o.time.getTime() / 1000);
    }
}
