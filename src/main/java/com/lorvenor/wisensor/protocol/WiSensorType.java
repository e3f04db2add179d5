/*
 * Models each supported sensor type with its display name, a bitmask of the measurements it
 * reports, and how many measurements that is. fromString turns a display name back into a
 * constant, and the static one-bit flags build the masks. getFlagDescription labels one
 * measurement bit at a time.
 */
package com.lorvenor.wisensor.protocol;

public enum WiSensorType {
	Wi_SHT10, AQS_800, AQS_PM2D5, AQS_HCHO, AQS_CH4, AQS_NOx, AQS_800EN, UNKOWN;

	private int count = 0;

	/**
	 * Matches against the overridden toString display names, not the constant names, so "AQS-800"
	 * finds AQS_800 but "AQS_800" gives UNKOWN; any unmatched or null input also falls through to
	 * UNKOWN.
	 */
	public static WiSensorType fromString(String s) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].toString().equals(s)) {
				return values()[i];
			}
		}
		return WiSensorType.UNKOWN;
	}

	// Bitmask of the measurements reported by this sensor type
	public int flag() {
		switch (this) {
		case Wi_SHT10:
			return TEMP_FLAG | HUMI_FLAG;
		case AQS_800:
			return (TEMP_FLAG | HUMI_FLAG | PM25_FLAG | PM10_FLAG);
		case AQS_PM2D5:
			return PM25_FLAG;
		case AQS_HCHO:
			return (TEMP_FLAG | HUMI_FLAG | CO2_FLAG | TVOC_FLAG | HCHO_FLAG
					| HUMAN_FLAG);
		case AQS_CH4:
			return (TEMP_FLAG | HUMI_FLAG | SMOKE_FLAG | CH4_FLAG);
		case AQS_NOx:
			return (TEMP_FLAG | HUMI_FLAG | CO2_FLAG | TVOC_FLAG | NO2_FLAG
					| PM25_FLAG | PM10_FLAG | SO2_FLAG | O3_FLAG | CO_FLAG);
		case AQS_800EN:
			return (TEMP_FLAG | HUMI_FLAG | CO2_FLAG | TVOC_FLAG | HCHO_FLAG
					| HUMAN_FLAG | PM25_FLAG | PM10_FLAG);
		// UNKOWN reports no measurements, so its mask is 0.
		default:
			return 0;
		}
	}

	@Override
	public String toString() {
		switch (this) {
		case Wi_SHT10:
			return "Wi-SHT10";
		case AQS_800:
			return "AQS-800";
		case AQS_PM2D5:
			return "AQS-PM2D5";
		case AQS_HCHO:
			return "AQS-HCHO";
		case AQS_CH4:
			return "AQS-CH4";
		case AQS_NOx:
			return "AQS-NOx";
		case AQS_800EN:
			return "AQS-800-EN";
		default:
			return "Unkown";
		}
	}

	/**
	 * Each value equals the number of bits set in flag(), e.g. AQS_800 has TEMP, HUMI, PM25 and
	 * PM10 set, giving 4, so changing a mask means updating this count too.
	 */
	public int count() {
		switch (this) {
		case Wi_SHT10:
			return 2;
		case AQS_800:
			return 4;
		case AQS_PM2D5:
			return 1;
		case AQS_HCHO:
			return 6;
		case AQS_CH4:
			return 4;
		case AQS_NOx:
			return 10;
		case AQS_800EN:
			return 8;
		default:
			return 0;
		}
	}

	/**
	 * Each flag is a distinct single bit from bit 0 to bit 15, so masks combine with | and can be
	 * tested with &.
	 */
	public static final int TEMP_FLAG = 1;
	public static final int HUMI_FLAG = TEMP_FLAG << 1;
	public static final int CO2_FLAG = TEMP_FLAG << 2;
	public static final int VOC_FLAG = TEMP_FLAG << 3;
	public static final int TVOC_FLAG = TEMP_FLAG << 4;
	public static final int HCHO_FLAG = TEMP_FLAG << 5;
	public static final int HUMAN_FLAG = TEMP_FLAG << 6;
	public static final int SMOKE_FLAG = TEMP_FLAG << 7;
	public static final int CH4_FLAG = TEMP_FLAG << 8;
	public static final int NO2_FLAG = TEMP_FLAG << 9;
	public static final int ATMOS_FLAG = TEMP_FLAG << 10;
	public static final int PM25_FLAG = TEMP_FLAG << 11;
	public static final int PM10_FLAG = TEMP_FLAG << 12;
	public static final int SO2_FLAG = TEMP_FLAG << 13;
	public static final int O3_FLAG = TEMP_FLAG << 14;
	public static final int CO_FLAG = TEMP_FLAG << 15;

	public static String getFlagDescription(int flag) {
		// Expects exactly one flag bit: a combined mask such as TEMP_FLAG | HUMI_FLAG (3) matches
		// no case and returns an empty string.
		switch (flag) {
		case TEMP_FLAG:
			return "温度";
		case HUMI_FLAG:
			return "湿度";
		case CO2_FLAG:
			return "二氧化碳";
		case VOC_FLAG:
			return "VOCs";
		case TVOC_FLAG:
			return "TVOC";
		case HCHO_FLAG:
			return "甲醛";
		case HUMAN_FLAG:
			return "人体感应";
		case SMOKE_FLAG:
			return "烟雾";
		case CH4_FLAG:
			return "天然气";
		case NO2_FLAG:
			return "二氧化氮";
		case ATMOS_FLAG:
			return "大气压强";
		case PM25_FLAG:
			return "PM2.5";
		case PM10_FLAG:
			return "PM10";
		case SO2_FLAG:
			return "二氧化硫";
		case O3_FLAG:
			return "臭氧";
		case CO_FLAG:
			return "一氧化碳";
		default:
			return "";
		}
	}
}
