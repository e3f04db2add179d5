/*
 * Encodes and decodes the second, binary-framed format. A frame is START, six MAC bytes,
 * DATA_START, a command byte, a two-byte big-endian payload length, the payload, a one-byte sum of
 * all earlier bytes, and END. A read request with no payload is therefore 13 bytes. Write payloads
 * are GBK lines of the form KEY=value; unpack finds the first START byte, reads the command at its
 * fixed offset and parses the payload text with the same key=value pattern.
 */
package com.lorvenor.wisensor.protocol;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WiSensorConfigParserV2 implements IWisensorConfigParser {
	private static final byte START = (byte) 0x55;
	private static final byte DATA_START = (byte) 0x80;
	private static final byte END = (byte) 0x16;
	
	private static final byte CMD_READ_CONFIG_VALUE = 0x03;
	private static final byte CMD_WRITE_CONFIG_VALUE = 0x13;
	private static final byte CMD_REBOOT_VALUE = (byte) 0xff;

	private final static String READ_CONFIG_KEY_SSID = "SSID";
	private final static String READ_CONFIG_KEY_DHCP = "DHCP";
	private final static String READ_CONFIG_KEY_UPLOAD = "Freq";
	private final static String READ_CONFIG_KEY_IP = "IPAddr";
	private final static String READ_CONFIG_KEY_SUBNET = "SubNet";
	private final static String READ_CONFIG_KEY_GATEWAY = "GateWay";
	private final static String READ_CONFIG_KEY_SERVER_ENABLE = "ServerEnable";
	private final static String READ_CONFIG_KEY_SERVER_IP = "ServerIP";
	private final static String READ_CONFIG_KEY_SERVER_PORT = "ServerPort";
	private final static String READ_CONFIG_KEY_PASSWORD = "KEY";

	private final static String READ_CONFIG_KEY_END = "\r\n";

	/**
	 * Drops - and : separators and pads short input with zeros before taking 12 hex digits.
	 * "AA-BB-CC" becomes AA BB CC 00 00 00, and the default FF-FF-FF-FF-FF-FF becomes six 0xFF
	 * bytes; non-hex text throws NumberFormatException.
	 */
	private static byte[] toArray(String mac) {
		mac = mac.replaceAll("[-:]", "");
		if (mac.length() < 12) {
			mac = mac + "000000000000";
		}
		byte[] array = new byte[6];
		for (int i = 0; i < array.length; i++) {
			array[i] = (byte) Integer.parseInt(mac.substring(i*2, i*2+2), 16);
		}

		return array;
	}

	/**
	 * Big-endian, keeping the low 16 bits: 300 becomes 0x01, 0x2C.
	 */
	private static byte[] toArray(int i) {
		return new byte[] {(byte)(i >> 8), (byte)(i)};
	}

	/**
	 * Formats six bytes from pos as upper-case hex pairs joined by hyphens. If fewer than six
	 * remain, the missing ones read as zero, so AA BB CC at the end of the array gives
	 * AA-BB-CC-00-00-00.
	 */
	private static String fromArray(byte[] data, int pos) {
		if (data.length - pos < 6) {
			byte[] array = new byte[6];
			for (int i = 0; i < array.length; i++) {
				array[i] = i + pos < data.length ? data[pos+i] : 0;
			}
			data = array;
			pos = 0;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(String.format("%02x", data[pos+i]));
			if (i < 5) {
				sb.append('-');
			}
		}
		
		return sb.toString().toUpperCase();
	}

	private static byte getCommand(COMMAND cmd) {
		switch (cmd) {
		case CMD_READ_CONFIG:
			return CMD_READ_CONFIG_VALUE;
		case CMD_WRITE_CONFIG:
			return CMD_WRITE_CONFIG_VALUE;
		case CMD_REBOOT:
			return CMD_REBOOT_VALUE;
		default:
			throw new RuntimeException("Unsuppoted cmmand " + cmd);
		}
	}

	/**
	 * Byte addition wraps modulo 256: 0x55 plus 0x80 gives 0xD5.
	 */
	private static byte sum(byte[] data) {
		byte b = 0;
		for (int i = 0; i < data.length; i++) {
			b += data[i];
		}
		return b;
	}
	
	/**
	 * Each entry is wrapped in CRLF on both sides, so consecutive entries are separated by two
	 * CRLFs.
	 */
	private void putConfigWithKey(ByteBuffer buffer, String key, String value) {
		buffer.put(READ_CONFIG_KEY_END + key + "=" + value + READ_CONFIG_KEY_END);
	}
	
	private void putConfig(ByteBuffer buffer, WiSensorConfig data) {
		// The password is only sent alongside a non-empty SSID.
		if (data.ssid != null && !data.ssid.isEmpty()) {
			putConfigWithKey(buffer, READ_CONFIG_KEY_SSID, data.ssid);
			if (data.ssid_key != null && !data.ssid_key.isEmpty()) {
				putConfigWithKey(buffer, READ_CONFIG_KEY_PASSWORD, data.ssid_key);
			}
		}
		
		if (!data.dhcp) {
			putConfigWithKey(buffer, READ_CONFIG_KEY_DHCP, "0");
			putConfigWithKey(buffer, READ_CONFIG_KEY_IP, data.ip);
			putConfigWithKey(buffer, READ_CONFIG_KEY_SUBNET, data.netmask);
			putConfigWithKey(buffer, READ_CONFIG_KEY_GATEWAY, data.gateway);
		} else {
			putConfigWithKey(buffer, READ_CONFIG_KEY_DHCP, "1");
		}

		// ServerEnable is always 1, and server IP, port and upload frequency are always sent.
		putConfigWithKey(buffer, READ_CONFIG_KEY_SERVER_ENABLE, "1");
		putConfigWithKey(buffer, READ_CONFIG_KEY_SERVER_IP, data.serverIP);
		putConfigWithKey(buffer, READ_CONFIG_KEY_SERVER_PORT, "" + data.serverPort);
		putConfigWithKey(buffer, READ_CONFIG_KEY_UPLOAD, "" + data.upload);
	}
	
	@Override
	public byte[] pack(COMMAND cmd, WiSensorConfig data) {
		ByteBuffer buffer = new ByteBuffer();
		buffer.put(START);
		// A missing config or MAC gives six zero bytes through toArray("").
		buffer.put(data != null && data.mac != null ? toArray(data.mac) : toArray(""));
		buffer.put(DATA_START);
		buffer.put(getCommand(cmd));
		
		ByteBuffer dataBuffer = new ByteBuffer();
		switch (cmd) {
		case CMD_READ_CONFIG:
		case CMD_REBOOT:
			break;
		case CMD_WRITE_CONFIG:
			putConfig(dataBuffer, data);
			break;
		}
		
		// The payload is built in its own buffer so its length can be written ahead of it; for
		// read and reboot it is empty and the length is 00 00.
		byte[] array = dataBuffer.getData();
		int len = array.length;
		buffer.put(toArray(len));
		buffer.put(array);
		// The checksum covers every byte from START through the payload, and is taken before END
		// is appended.
		buffer.put(sum(buffer.getData()));
		buffer.put(END);
		
		return buffer.getData();
	}

	private static String getConfigWithKey(String src, String key) {
		// Matches the key, optional spaces, "=", optional spaces, then the rest of the line: "Freq
		// = 60" gives "60".
		String regex = key + "\\s*=\\s*([^\\r\\n]+)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(src);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * Unlike V1, the value is parsed as it stands, so any non-digit character, such as a trailing
	 * space, gives 0.
	 */
	private static int getIntConfigWithKey(String src, String key) {
		String string = getConfigWithKey(src, key);
		if (string != null) {
			try {
				return Integer.parseInt(string);
			} catch (NumberFormatException e) {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	@Override
	public Object unpack(byte[] data) {
		Object result = null;
		
		int pos = 0;
		// Skips any bytes before the first START; if there is none, pos equals the length and null
		// is returned.
		while (pos < data.length) {
			if (data[pos] == START) {
				break;
			}
			pos++;
		}
		
		// Needs at least 13 bytes from START: an 11-byte header before the payload, plus the sum
		// and END after it. The command sits at pos + 8, after START, six MAC bytes and
		// DATA_START.
		if (pos + 12 < data.length) {
			// 读取配置帧
			switch (data[pos + 8]) {
			case CMD_READ_CONFIG_VALUE:
				// The payload runs from pos + 11 up to the last two bytes, so its extent follows
				// the array length, not the length field.
				String string = new String(data, pos + 11, data.length - 2 - (pos + 11), Charset.forName("GBK"));
				WiSensorConfig config = new WiSensorConfig();
				result = config;

				config.mac = fromArray(data, pos + 1);
				// Type is always set to AQS_HCHO for this format.
				config.type = WiSensorType.AQS_HCHO;
				config.ssid = getConfigWithKey(string, READ_CONFIG_KEY_SSID);
				config.dhcp = "1".equals(getConfigWithKey(string, READ_CONFIG_KEY_DHCP));
				if (!config.dhcp) {
					config.ip = getConfigWithKey(string, READ_CONFIG_KEY_IP);
					config.netmask = getConfigWithKey(string, READ_CONFIG_KEY_SUBNET);
					config.gateway = getConfigWithKey(string, READ_CONFIG_KEY_GATEWAY);
				}
				boolean serverEnable = "1".equals(getConfigWithKey(string, READ_CONFIG_KEY_SERVER_ENABLE));
				// Server IP, port and upload are read only when ServerEnable is 1; otherwise they
				// keep their defaults.
				if (serverEnable) {
					config.serverIP = getConfigWithKey(string, READ_CONFIG_KEY_SERVER_IP);
					config.serverPort = getIntConfigWithKey(string, READ_CONFIG_KEY_SERVER_PORT);
					config.upload = getIntConfigWithKey(string, READ_CONFIG_KEY_UPLOAD);
				}
				break;
			case CMD_WRITE_CONFIG_VALUE:
				// 写入配置帧
				string = new String(data, pos + 11, data.length - 2 - (pos + 11), Charset.forName("GBK"));
				// True only when the whole payload is OK, ignoring case.
				result = "OK".equalsIgnoreCase(string);
				break;
			default:
				// Any other command byte, reboot included, counts as success.
				result = true;
				break;
			}
		}

		return result;
	}
}
