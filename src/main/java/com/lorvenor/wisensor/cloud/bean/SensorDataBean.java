/*
 * Holds one sensor reading parsed from a cloud JSON object and exposes it through per-field
 * getters and through getValue, which picks one field by a WiSensorType flag. create gives every
 * field a default when its key is missing, so a bean is built even for a sparse reading. getValue
 * turns every field into a float, including the three boolean detectors, so callers can chart or
 * compare any sensor type the same way.
 */
package com.lorvenor.wisensor.cloud.bean;

import com.lorvenor.wisensor.protocol.WiSensorType;

import org.json.JSONObject;

public class SensorDataBean {

    private float temp;
    private float humi;
    private int co2;
    private int voc;
    private float tvoc;
    private float hcho;
    /**
     * These detector states come from integer JSON values in create and are true only when the
     * value is above zero.
     */
    private boolean human;
    private boolean smoke;
    private boolean ch4;
    private int no2;
    private float atmos;
    private int pm25;
    private int pm10;
    private int so2;
    private float o3;
    private float co;
    /**
     * Raw time text from the reply, empty when absent; CloudController uses it as a map key to
     * merge readings.
     */
    private String time;

    public float getTemp() {
        return temp;
    }

    public float getHumi() {
        return humi;
    }

    public int getCo2() {
        return co2;
    }

    public int getVoc() {
        return voc;
    }

    public float getTvoc() {
        return tvoc;
    }

    public float getHcho() {
        return hcho;
    }

    public boolean isCh4() {
        return ch4;
    }

    public boolean isHuman() {
        return human;
    }

    public boolean isSmoke() {
        return smoke;
    }

    public boolean getCh4() {
        return ch4;
    }

    public int getNo2() {
        return no2;
    }

    public float getAtmos() {
        return atmos;
    }

    public int getPm25() {
        return pm25;
    }

    public int getPm10() {
        return pm10;
    }

    public int getSo2() {
        return so2;
    }

    public float getO3() {
        return o3;
    }

    public float getCo() {
        return co;
    }

    public String getTime() {
        return time;
    }

    /**
     * Never returns null: a missing or non-numeric key falls back to 0, or to an empty time, and
     * doubles are narrowed to float, so {"temp":21.5,"smoke":2} gives temp 21.5, smoke true and
     * zero for everything else.
     */
    public static SensorDataBean create(JSONObject object) {
        SensorDataBean dataBean = new SensorDataBean();
        dataBean.time = object.optString("time", "");
        dataBean.temp = (float)object.optDouble("temp", 0);
        dataBean.humi = (float)object.optDouble("humi", 0);
        dataBean.co2  = object.optInt("co2", 0);
        dataBean.voc = object.optInt("voc", 0);
        dataBean.tvoc = (float)object.optDouble("tvoc", 0);
        dataBean.hcho = (float)object.optDouble("hcho", 0);
        dataBean.human = object.optInt("human", 0) > 0;
        dataBean.smoke = object.optInt("smoke", 0) > 0;
        dataBean.ch4 = object.optInt("ch4", 0) > 0;
        dataBean.no2 = object.optInt("no2", 0);
        dataBean.atmos = (float)object.optDouble("atmos", 0);
        dataBean.pm25 = object.optInt("pm25", 0);
        dataBean.pm10 = object.optInt("pm10", 0);
        dataBean.so2 = object.optInt("so2", 0);
        dataBean.o3 = (float)object.optDouble("o3", 0);
        dataBean.co = (float)object.optDouble("co", 0);
        return dataBean;
    }

	// flag is a single sensor type bit
	public float getValue(int flag) {
		// Stays 0 for a flag with no case, such as a mask with two bits set, so an unknown type
		// reads as zero instead of failing.
		float value = 0;

		switch (flag) {
        case WiSensorType.TEMP_FLAG:
            value = getTemp();
            break;
        case WiSensorType.HUMI_FLAG:
            value = getHumi();
            break;
        case WiSensorType.CO2_FLAG:
            value = getCo2();
            break;
        case WiSensorType.VOC_FLAG:
            value = getVoc();
            break;
        case WiSensorType.TVOC_FLAG:
            value = getTvoc();
            break;
        case WiSensorType.HCHO_FLAG:
            value = getHcho();
            break;
        case WiSensorType.HUMAN_FLAG:
            // Detector states become 1 or 0; a smoke reading of true makes getValue(SMOKE_FLAG)
            // return 1.0f.
            value = isHuman() ? 1 : 0;
            break;
        case WiSensorType.SMOKE_FLAG:
            value = isSmoke() ? 1 : 0;
            break;
        case WiSensorType.CH4_FLAG:
            value = isCh4() ? 1 : 0;
            break;
        case WiSensorType.NO2_FLAG:
        	value = getNo2();
        	break;
        case WiSensorType.ATMOS_FLAG:
            value = getAtmos();
            break;
        case WiSensorType.PM25_FLAG:
            value = getPm25();
            break;
        case WiSensorType.PM10_FLAG:
            value = getPm10();
            break;
        case WiSensorType.SO2_FLAG:
        	value = getSo2();
        	break;
        case WiSensorType.O3_FLAG:
        	value = getO3();
        	break;
        case WiSensorType.CO_FLAG:
        	value = getCo();
        	break;
        }

		return value;
	}

}
