/*
 * Static front end that chooses a frame format by sensor type: AQS_HCHO and AQS_CH4 use the V2
 * parser, and any other type, or null, uses V1. The overloads without a type pass null and so
 * always use V1. getConfig and getResult narrow unpack's Object result to the type the caller
 * expects.
 */
package com.lorvenor.wisensor.protocol;

import com.lorvenor.wisensor.protocol.IWisensorConfigParser.COMMAND;

public class WiSensorConfigParser {
	private static WiSensorConfigParserV1 sParserV1 = new WiSensorConfigParserV1();
	private static WiSensorConfigParserV2 sParserV2 = new WiSensorConfigParserV2();

	public static byte[] pack(COMMAND cmd, WiSensorConfig data) {
		return pack(null, cmd, data);
	}

	public static byte[] pack(WiSensorType type, COMMAND cmd, WiSensorConfig data) {
		if (type == WiSensorType.AQS_HCHO || type == WiSensorType.AQS_CH4) {
			return sParserV2.pack(cmd, data);
		} else {
			return sParserV1.pack(cmd, data);
		}
	}

	public static Object unpack(byte[] data) {
		return unpack(null, data);
	}

	/**
	 * Routes as pack does: AQS_HCHO and AQS_CH4 go to V2, everything else to V1.
	 */
	public static Object unpack(WiSensorType type, byte[] data) {
		if (type == WiSensorType.AQS_HCHO || type == WiSensorType.AQS_CH4) {
			return sParserV2.unpack(data);
		} else {
			return sParserV1.unpack(data);
		}
	}
	
	public static WiSensorConfig getConfig(byte[] data) {
		return getConfig(null, data);
	}

	public static WiSensorConfig getConfig(WiSensorType type, byte[] data) {
		Object result;

		if (type == WiSensorType.AQS_HCHO || type == WiSensorType.AQS_CH4) {
			result = sParserV2.unpack(data);
		} else {
			result = sParserV1.unpack(data);
		}
		
		// A Boolean acknowledgement or a null from unpack becomes null here.
		if (!(result instanceof WiSensorConfig)) {
			result = null;
		}
		
		return (WiSensorConfig)result;
	}

	public static boolean getResult(WiSensorType type, byte[] data) {
		Object result;

		if (type == WiSensorType.AQS_HCHO || type == WiSensorType.AQS_CH4) {
			result = sParserV2.unpack(data);
		} else {
			result = sParserV1.unpack(data);
		}

		// A parsed config or a null reply becomes false, so a read reply never reports true here.
		if (!(result instanceof Boolean)) {
			result = false;
		}
		
		return (Boolean)result;
	}
}
