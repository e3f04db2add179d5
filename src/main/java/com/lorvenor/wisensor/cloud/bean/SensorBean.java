/*
 * Client-side model of one sensor keyed by MAC. create fills it from JSON and updateData refreshes
 * it; it holds the latest readings, the status and the alarm threshold set used for comparison.
 * getSensorDataHtml builds a one-line summary of each quantity that the sensor type supports, in a
 * fixed order, and colours out-of-range values red while the sensor is alarming or offline. The
 * has* methods test the same type bit flags that the summary uses.
 */
package com.lorvenor.wisensor.cloud.bean;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lorvenor.wisensor.protocol.WiSensorType;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SensorBean {
    private String mac;
    /**
     * Stays UNKOWN until the JSON supplies a type; the bits from its flag() decide which
     * quantities appear.
     */
    private WiSensorType type = WiSensorType.UNKOWN;
    private String address = "";
    private String location = "";
    private String time = "";
    /**
     * Starts at 1 and changes only through setAlarmId; setting it does not change alarmBean, and
     * setting alarmBean does not change it.
     */
    private int alarmId = 1;
    /**
     * sensorData and sensorStat stay null until JSON with "data" or "stat" keys arrives;
     * getSensorDataHtml needs both.
     */
    private SensorDataBean sensorData;
    private SensorConfigBean sensorConfig;
    private SensorStatBean sensorStat;
    /**
     * Starts as the shared default set, so the thresholds come from it until setAlarmBean replaces
     * it.
     */
    private AlarmBean alarmBean = AlarmBean.DEFAULT_ALARM;

    public SensorBean(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public WiSensorType getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getTime() {
        return time;
    }

    public SensorConfigBean getSensorConfig() {
        return sensorConfig;
    }

    public SensorDataBean getSensorData() {
        return sensorData;
    }

    public SensorStatBean getSensorStat() {
        return sensorStat;
    }

    /**
     * Appends the text and advances the shared cursor by its length, so the next span starts where
     * this one ends. For example, with the cursor at 0, "CO2:800ppm " (11 chars) is coloured over
     * 0..11 and leaves the cursor at 11. The cursor must equal the builder's length on entry.
     */
    protected void bindSpan(SpannableStringBuilder textBuilder, String text, AtomicInteger start, boolean withAlarm) {
        ForegroundColorSpan alarmSpan = new ForegroundColorSpan(Color.parseColor("#ff3f3f"));
        textBuilder.append(text);
        int end = start.get() + text.length();
        if (withAlarm)
            textBuilder.setSpan(alarmSpan, start.get(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start.set(end);
    }

    /**
     * Requires sensorData and sensorStat to be non-null. The builder itself is returned as the
     * Spanned result, with an empty result when the type sets no flags.
     */
    public Spanned getSensorDataHtml() {
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        AtomicInteger cursor = new AtomicInteger(0);

        SensorDataBean data = sensorData;
        AlarmBean config = alarmBean;
        // Colouring depends on the overall state: an out-of-range reading stays uncoloured while
        // the sensor is online and not alarming, and even an offline sensor colours only the
        // readings outside their bounds.
        boolean hasAlarm = sensorStat.isAlarm() || !sensorStat.isOnline();
        String text;
        boolean withAlarm = false;

        int flag = type.flag();

        // Each block tests one bit of the type mask, so sections always appear in this order. For
        // example, with the default bounds, an alarming sensor at 36 degrees gets its temperature
        // text in red because 36 > 35.
        if ((flag & WiSensorType.TEMP_FLAG) > 0) {
            text = "温度:" + data.getTemp() + "℃ ";
            withAlarm = hasAlarm && (data.getTemp() > config.getTemp_max() || data.getTemp() < config.getTemp_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.HUMI_FLAG) > 0) {
            text = "湿度:" + data.getHumi() + "% ";
            withAlarm = hasAlarm && (data.getHumi() > config.getHumi_max() || data.getHumi() < config.getHumi_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.CO2_FLAG) > 0) {
            text = "CO2:" + data.getCo2() + "ppm ";
            withAlarm = hasAlarm && (data.getCo2() > config.getCo2_max() || data.getCo2() < config.getCo2_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.VOC_FLAG) > 0) {
            // No alarm range is kept for VOC, so it is never coloured.
            text = "VOC:" + data.getVoc() + " ";
            bindSpan(textBuilder, text, cursor, false);
        }
        if ((flag & WiSensorType.TVOC_FLAG) > 0) {
            text = "TVOC:" + data.getTvoc() + "mg/m3 ";
            withAlarm = hasAlarm && (data.getTvoc() > config.getTvoc_max() || data.getTvoc() < config.getTvoc_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.HCHO_FLAG) > 0) {
            text = "甲醛:" + data.getHcho() + "mg/m3 ";
            withAlarm = hasAlarm && (data.getHcho() > config.getHcho_max() || data.getHcho() < config.getHcho_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        // Detection readings have no bounds; a detection counts as out of range whenever the
        // sensor is alarming or offline.
        if ((flag & WiSensorType.HUMAN_FLAG) > 0) {
            text = "人体感应:" + ((data.isHuman() ? "有人" : "无人") + " ");
            withAlarm = hasAlarm && data.isHuman();
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.SMOKE_FLAG) > 0) {
            text = "烟雾:" + ((data.isSmoke() ? "有" : "无") + " ");
            withAlarm = hasAlarm && data.isSmoke();
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.CH4_FLAG) > 0) {
            text = "甲烷:" + ((data.isCh4() ? "有" : "无") + " ");
            withAlarm = hasAlarm && data.isCh4();
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.NO2_FLAG) > 0) {
            text = "NO2:" + data.getNo2() + "mg/m3 ";
            withAlarm = hasAlarm && (data.getNo2() > config.getNo2_max() || data.getNo2() < config.getNo2_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.ATMOS_FLAG) > 0) {
            text = "大气气压:" + data.getAtmos() + "mmHg ";
            withAlarm = hasAlarm && (data.getAtmos() > config.getAtmos_max() || data.getAtmos() < config.getAtmos_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.PM25_FLAG) > 0) {
            text = "PM2.5:" + data.getPm25() + "ug/m3 ";
            withAlarm = hasAlarm && (data.getPm25() > config.getPm25_max() || data.getPm25() < config.getPm25_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.PM10_FLAG) > 0) {
            text = "PM10:" + data.getPm10() + "ug/m3 ";
            withAlarm = hasAlarm && (data.getPm10() > config.getPm10_max() || data.getPm10() < config.getPm10_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.SO2_FLAG) > 0) {
            text = "SO2:" + data.getSo2() + "ppm ";
            withAlarm = hasAlarm && (data.getSo2() > config.getSo2_max() || data.getSo2() < config.getSo2_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.O3_FLAG) > 0) {
            text = "O3:" + data.getO3() + "ppm ";
            withAlarm = hasAlarm && (data.getO3() > config.getO3_max() || data.getO3() < config.getO3_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        if ((flag & WiSensorType.CO_FLAG) > 0) {
            text = "CO:" + data.getCo() + "ppm ";
            withAlarm = hasAlarm && (data.getCo() > config.getCo_max() || data.getCo() < config.getCo_min());
            bindSpan(textBuilder, text, cursor, withAlarm);
        }
        return textBuilder;
    }

    /**
     * Each has* test uses the same bit as the matching section of getSensorDataHtml; any non-zero
     * result of the AND counts as present.
     */
    public boolean hasTemp() {
        return (type.flag() & WiSensorType.TEMP_FLAG) > 0;
    }

    public boolean hasHumi() {
        return (type.flag() & WiSensorType.HUMI_FLAG) > 0;
    }

    public boolean hasCO2() {
        return (type.flag() & WiSensorType.CO2_FLAG) > 0;
    }

    public boolean hasVOC() {
        return (type.flag() & WiSensorType.VOC_FLAG) > 0;
    }

    public boolean hasTVOC() {
        return (type.flag() & WiSensorType.TVOC_FLAG) > 0;
    }

    public boolean hasHCHO() {
        return (type.flag() & WiSensorType.HCHO_FLAG) > 0;
    }

    public boolean hasHuman() {
        return (type.flag() & WiSensorType.HUMAN_FLAG) > 0;
    }

    public boolean hasSmoke() {
        return (type.flag() & WiSensorType.SMOKE_FLAG) > 0;
    }

    public boolean hasCH4() {
        return (type.flag() & WiSensorType.CH4_FLAG) > 0;
    }

    public boolean hasNO2() {
        return (type.flag() & WiSensorType.NO2_FLAG) > 0;
    }

    public boolean hasAtmos() {
        return (type.flag() & WiSensorType.ATMOS_FLAG) > 0;
    }

    public boolean hasPM25() {
        return (type.flag() & WiSensorType.PM25_FLAG) > 0;
    }

    public boolean hasPM10() {
        return (type.flag() & WiSensorType.PM10_FLAG) > 0;
    }

    public boolean hasSO2() {
        return (type.flag() & WiSensorType.SO2_FLAG) > 0;
    }

    public boolean hasO3() {
        return (type.flag() & WiSensorType.O3_FLAG) > 0;
    }

    public boolean hasCO() {
        return (type.flag() & WiSensorType.CO_FLAG) > 0;
    }

    /**
     * Overwrites only the keys present in the JSON and leaves the MAC and the alarm settings as
     * they were. A parse error is printed and skips the remaining keys, while fields set before
     * the error keep their new values.
     */
    public void updateData(JSONObject json) {
        try {
            if (json.has("type"))
                this.type = WiSensorType.fromString(json.getString("type"));
            if (json.has("address"))
                this.address = json.getString("address");
            if (json.has("location"))
                this.location = json.getString("location");
            if (json.has("time"))
                this.time = json.getString("time");
            if (json.has("data"))
                this.sensorData = SensorDataBean.create(json.getJSONObject("data"));
            if (json.has("stat"))
                this.sensorStat = SensorStatBean.create(json.getJSONObject("stat"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when "mac" is missing or empty, or when any step throws. Otherwise the other
     * keys are read the same way as in updateData, so a change to one key's handling should be
     * made in both methods.
     */
    public static SensorBean create(JSONObject json) {
        try {
            if (!json.has("mac"))
                return null;
            String mac = json.getString("mac");
            if (mac.isEmpty())
                return null;
            SensorBean bean = new SensorBean(mac);

            if (json.has("type"))
                bean.type = WiSensorType.fromString(json.getString("type"));
            if (json.has("address"))
                bean.address = json.getString("address");
            if (json.has("location"))
                bean.location = json.getString("location");
            if (json.has("time"))
                bean.time = json.getString("time");
            if (json.has("data"))
                bean.sensorData = SensorDataBean.create(json.getJSONObject("data"));
            if (json.has("stat"))
                bean.sensorStat = SensorStatBean.create(json.getJSONObject("stat"));

            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getAlarmId() {
        return alarmId;
    }

    /**
     * Returns this so that setters can be chained.
     */
    public SensorBean setAlarmId(int alarmId) {
        this.alarmId = alarmId;
        return this;
    }

    public AlarmBean getAlarmBean() {
        return alarmBean;
    }

    /**
     * Returns this so that calls can be chained; passing another set here moves the sensor off the
     * shared default thresholds.
     */
    public SensorBean setAlarmBean(AlarmBean alarmBean) {
        this.alarmBean = alarmBean;
        return this;
    }
}
