/*
 * Shared contract of both frame formats: pack builds requests, unpack reads replies.
 */
package com.lorvenor.wisensor.protocol;

public interface IWisensorConfigParser {
	enum COMMAND {
		CMD_READ_CONFIG,
		CMD_WRITE_CONFIG,
		CMD_REBOOT,
	}
	
	byte[] pack(COMMAND cmd, WiSensorConfig data);
	Object unpack(byte[] data);
}
