/*
 * Parses a sensor's status flags from a cloud JSON object into four booleans, each false unless
 * its key is present with a non-zero integer value.
 */
package com.lorvenor.wisensor.cloud.bean;

import org.json.JSONObject;

public class SensorStatBean {
	private boolean online = false;
	private boolean alarm = false;
	private boolean low_signal = false;
	private boolean low_battery = false;

	public boolean isOnline() {
		return online;
	}

	public boolean isAlarm() {
		return alarm;
	}

	public boolean isLow_signal() {
		return low_signal;
	}

	public boolean isLow_battery() {
		return low_battery;
	}

	/**
	 * Each value is turned to text and read as an integer, so 1 or "1" gives true and 0 gives
	 * false; a non-integer value such as true makes the whole result null, not just that flag.
	 */
	public static SensorStatBean create(JSONObject object) {
		SensorStatBean result = null;
		try {
			result = new SensorStatBean();
			if (object.has("online")) {
				String value = object.get("online").toString();
				result.online = Integer.valueOf(value) != 0;
			}
			if (object.has("alarm")) {
				String value = object.get("alarm").toString();
				result.alarm = Integer.valueOf(value) != 0;
			}
			if (object.has("low_signal")) {
				String value = object.get("low_signal").toString();
				result.low_signal = Integer.valueOf(value) != 0;
			}
			if (object.has("low_battery")) {
				String value = object.get("low_battery").toString();
				result.low_battery = Integer.valueOf(value) != 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
