/*
 * Encodes and decodes the first, text-bearing sensor frame format. A request is CMD_START, a
 * command byte, a payload from putConfig for writes only, then CMD_END. Replies are decoded as GBK
 * text and searched with regexes for labelled lines such as "Sensor Name....: value". A reply
 * holding the wireless AP heading becomes a WiSensorConfig, and any other non-empty reply counts
 * as success. The class keeps no instance state, so one shared instance serves every call.
 */
package com.lorvenor.wisensor.protocol;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WiSensorConfigParserV1 implements IWisensorConfigParser {
	private static final byte[] CMD_START = {0x02, 0x02};
	private static final byte[] CMD_END = {0x7f, 0x7f};

	/**
	 * Section headers are a repeated byte pair, and each field code starts with its section's
	 * first byte, so the SSID, key type, key and channel codes all begin with 0x03.
	 */
	private static final byte[] CMD_AP_CONFIG_CW = {0x03, 0x03};
	private static final byte[] CMD_SSID_CW = {0x03, 0x10, 0x10};
	private static final byte[] CMD_KEY_TYPE_CW = {0x03, 0x11, 0x10};
	private static final byte[] CMD_KEY_CW = {0x03, 0x12, 0x10};
	private static final byte[] CMD_CHANNEL_CW = {0x03, 0x13, 0x10};

	private static final byte[] CMD_SERVER_CONFIG_CW = {0x04, 0x04};
	private static final byte[] CMD_SERVERIP_CW = {0x04, 0x10, 0x10};
	private static final byte[] CMD_SERVERPORT_CW = {0x04, 0x11, 0x10};

	private static final byte[] CMD_OTHER_CONFIG_CW = {0x05, 0x05};
	private static final byte[] CMD_DHCP_CW = {0x05, 0x10};
	private static final byte[] CMD_STATICIP_CW = {0x05, 0x11};
	private static final byte[] CMD_NETMASK_CW = {0x05, 0x12};
	private static final byte[] CMD_GATEWAY_CW = {0x05, 0x13};
	private static final byte[] CMD_FREQ_CW = {0x05, 0x14};
	private static final byte[] CMD_NAME_CW = {0x05, 0x18};
	private static final byte[] CMD_TCP_TIMEOUT_CW = {0x05, 0x20};
	private static final byte[] CMD_OFFLINEDATA_CW = {0x05, 0x21};

	/**
	 * Terminates every field value that putConfig writes.
	 */
	private static final byte[] CMD_END_CW = {0x0d};

	private static final byte[] CMD_SEARCH_SSID_CW = {0x03, 0x10};

	/**
	 * Command bytes placed right after CMD_START; getCommand maps the COMMAND enum to them.
	 */
	public static final byte CMD_READ_CONFIG_VALUE = 0x32;
	public static final byte CMD_WRITE_CONFIG_VALUE = 0x31;
	public static final byte CMD_REBOOT_VALUE = 0x39;
	
	/**
	 * Sends the wireless, server and other sections in this order. Section headers always go out.
	 * Each field is its control bytes, then the GBK value, then CMD_END_CW.
	 */
	protected static void putConfig(ByteBuffer buffer, WiSensorConfig config) {
		// 无线配置
		buffer.put(CMD_AP_CONFIG_CW);
		// SSID
		if (config.ssid != null && !config.ssid.isEmpty()) {
			buffer.put(CMD_SSID_CW);
			buffer.put(config.ssid);
			buffer.put(CMD_END_CW);
			// Key type and key are only sent together with an SSID; without an SSID, no wireless
			// field goes out.
			if (config.ssid_key != null && !config.ssid_key.isEmpty()) {
				// 密码类型 1
				buffer.put(CMD_KEY_TYPE_CW);
				buffer.put("1");
				buffer.put(CMD_END_CW);
				// 密码
				buffer.put(CMD_KEY_CW);
				buffer.put(config.ssid_key);
				buffer.put(CMD_END_CW);
			} else {
				// 没有密码表示密码类型选2：无保护
				buffer.put(CMD_KEY_TYPE_CW);
				buffer.put("2");
				buffer.put(CMD_END_CW);
			}
			// 信道
			if (config.channel > 0) {
				buffer.put(CMD_CHANNEL_CW);
				buffer.put("" + config.channel);
				buffer.put(CMD_END_CW);
			}
		}

		// 服务器
		buffer.put(CMD_SERVER_CONFIG_CW);
		// The port is only sent together with a non-empty server IP.
		if (config.serverIP != null && !config.serverIP.isEmpty()) {
			// IP
			buffer.put(CMD_SERVERIP_CW);
			buffer.put(config.serverIP);
			buffer.put(CMD_END_CW);
			// 端口
			buffer.put(CMD_SERVERPORT_CW);
			buffer.put("" + config.serverPort);
			buffer.put(CMD_END_CW);
		}

		// 其它
		buffer.put(CMD_OTHER_CONFIG_CW);
		{// DHCP
			buffer.put(CMD_DHCP_CW);
			buffer.put(config.dhcp ? "Y" : "N");
			buffer.put(CMD_END_CW);
		}
		// Static addresses go out only with DHCP off. A null ip, netmask or gateway then adds
		// nothing between the control bytes and the terminator, because put ignores null strings.
		if (!config.dhcp) {// IP
			buffer.put(CMD_STATICIP_CW);
			buffer.put(config.ip);
			buffer.put(CMD_END_CW);
			// NETMASK
			buffer.put(CMD_NETMASK_CW);
			buffer.put(config.netmask);
			buffer.put(CMD_END_CW);
			// GATEWAY
			buffer.put(CMD_GATEWAY_CW);
			buffer.put(config.gateway);
			buffer.put(CMD_END_CW);
		}
		// UPLOAD
		buffer.put(CMD_FREQ_CW);
		// Upload is always sent as decimal text, 0 included.
		buffer.put("" + config.upload);
		buffer.put(CMD_END_CW);

		// NAME
		if (config.name != null) {
			buffer.put(CMD_NAME_CW);
			buffer.put("" + config.name);
			buffer.put(CMD_END_CW);
		}

		// Timeout and offline fields are written only for Wi_SHT10, and offline goes out as the
		// text true or false.
		if (config.type == WiSensorType.Wi_SHT10) {
			// tcpConnectTimeout
			buffer.put(CMD_TCP_TIMEOUT_CW);
			buffer.put("" + config.tcpConnectTimeout);
			buffer.put(CMD_END_CW);
			// 是否开启断线续传（即离线数据功能）
			buffer.put(CMD_OFFLINEDATA_CW);
			buffer.put("" + config.offline);
			buffer.put(CMD_END_CW);
		}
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

	@Override
	public byte[] pack(COMMAND cmd, WiSensorConfig data) {
		// A read request comes out as 02 02 32 7f 7f, five bytes in all; data is only read for
		// CMD_WRITE_CONFIG.
		ByteBuffer buffer = new ByteBuffer();
		buffer.put(CMD_START);
		buffer.put(getCommand(cmd));
		switch (cmd) {
		case CMD_READ_CONFIG:
		case CMD_REBOOT:
			break;
		case CMD_WRITE_CONFIG:
			putConfig(buffer, data);
			break;
		}
		buffer.put(CMD_END);
		return buffer.getData();
	}

	private static final String READ_CONFIG_KEY_SENSOR_TYPE = "Sensor Type";
	private static final String READ_CONFIG_KEY_SEARCH_SSID = "Serching AP";
	
	private static final String WI_SHT10_STR = "Wi-SHT10";
	private static final String WI_AQS800_STR = "Wi-AQS800";
	private static final String WI_HCHO_STR = "Wi-HCHO";
	
	/**
	 * Section headings of a read reply; only the first is checked, in unpack, to tell a
	 * configuration dump from an acknowledgement.
	 */
	private static final String READ_CONFIG_KEY_READ_CONFIG_1 = "无线AP配置";
	private static final String READ_CONFIG_KEY_READ_CONFIG_2 = "传输配置";
	private static final String READ_CONFIG_KEY_READ_CONFIG_3 = "系统配置";
	private static final String READ_CONFIG_KEY_AP = "Primary AP";
	private static final String READ_CONFIG_KEY_CHANNEL = "AP_CHANNEL";
	private static final String READ_CONFIG_KEY_SERVER = "Server IP-1";
	private static final String READ_CONFIG_KEY_SERVERPORT = "Server IP-1 Port";
	private static final String READ_CONFIG_KEY_UPLOAD = "Transfer Interval";
	private static final String READ_CONFIG_KEY_DHCP = "DHCP Enabled";
	private static final String READ_CONFIG_KEY_IP = "Static IP";
	private static final String READ_CONFIG_KEY_NETMASK = "Subnet Mask";
	private static final String READ_CONFIG_KEY_GATEWAY = "Default Gateway";
	private static final String READ_CONFIG_KEY_MAC = "Sensor MAC";
	private static final String READ_CONFIG_KEY_NAME = "Sensor Name";
	private static final String READ_CONFIG_KEY_FWVERSION = "FirmWare Version";
	private static final String READ_CONFIG_KEY_OFFLINE = "Off_line_data";
	private static final String READ_CONFIG_KEY_TCPTIME = "Tcp_Time";
	private static final String READ_CONFIG_KEY_TEST = "已连接";
	private static final String READ_CONFIG_KEY_WRITE_CONFIG = "Configuration is saved";
	private static final String READ_CONFIG_KEY_REBOOT = "Device is Rebooted";

	private static String getConfigWithKey(String src, String key) {
		// Matches the key, then any dots, colons or whitespace, then the rest of the line;
		// "Sensor Name....: Lab 1" gives "Lab 1". Only the first occurrence counts, so "Server IP-1"
		// reads its own value only if its line comes before "Server IP-1 Port".
		String regex = key + "[.:\\s]*([^\\r\\n]+)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(src);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * Keeps only the digits before parsing, so "60 Sec" gives 60. A missing key, or a value with
	 * no digits, gives 0.
	 */
	private static int getIntConfigWithKey(String src, String key) {
		String string = getConfigWithKey(src, key);
		if (string != null) {
			try {
				string = string.replaceAll("[^\\d]", "");
				return Integer.parseInt(string);
			} catch (NumberFormatException e) {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * True only when the whole captured rest of the line equals YES, ignoring case; any other
	 * value or a missing key gives false.
	 */
	private static boolean getBooleanConfigWithKey(String src, String key) {
		String string = getConfigWithKey(src, key);
		if (string != null) {
			return string.equalsIgnoreCase("YES");
		} else {
			return false;
		}
	}
	
	/**
	 * Maps the Sensor Type text to the enum, ignoring case; null or unrecognised text gives
	 * UNKOWN.
	 */
	private static WiSensorType getType(String string) {
		if (string != null) {
			if (string.equalsIgnoreCase(WI_SHT10_STR)) {
				return WiSensorType.Wi_SHT10;
			} else if (string.equalsIgnoreCase(WI_AQS800_STR)) {
				return WiSensorType.AQS_800;
			} else if (string.equalsIgnoreCase(WI_HCHO_STR)) {
				return WiSensorType.AQS_HCHO;
			}
		}
		return WiSensorType.UNKOWN;
	}

	@Override
	public Object unpack(byte[] data) {
		Object result = null;
		// Null or empty input returns null.
		if (data != null && data.length > 0) {
			String string = new String(data, 0, data.length, Charset.forName("GBK"));
			// A reply holding the wireless AP heading is treated as a configuration dump; any
			// other non-empty reply, whatever its text, is reported as Boolean true.
			if (string.contains(READ_CONFIG_KEY_READ_CONFIG_1)) {//配置指令的反馈
				WiSensorConfig config = new WiSensorConfig();
				result = config;
				config.type = getType(getConfigWithKey(string, READ_CONFIG_KEY_SENSOR_TYPE)); 
				// A key that isn't found sets its field to null rather than leaving the
				// empty-string default.
				config.ssid = getConfigWithKey(string, READ_CONFIG_KEY_AP);
				config.channel = getIntConfigWithKey(string, READ_CONFIG_KEY_CHANNEL);
				config.serverIP = getConfigWithKey(string, READ_CONFIG_KEY_SERVER);
				config.serverPort = getIntConfigWithKey(string, READ_CONFIG_KEY_SERVERPORT);
				config.upload = getIntConfigWithKey(string, READ_CONFIG_KEY_UPLOAD);
				config.name = getConfigWithKey(string, READ_CONFIG_KEY_NAME);
				config.mac = getConfigWithKey(string, READ_CONFIG_KEY_MAC);
				config.offline = getBooleanConfigWithKey(string, READ_CONFIG_KEY_OFFLINE);
				config.tcpConnectTimeout = getIntConfigWithKey(string, READ_CONFIG_KEY_TCPTIME);
				config.dhcp = getBooleanConfigWithKey(string, READ_CONFIG_KEY_DHCP);
				// Static addresses are read only when DHCP is not YES; otherwise they keep their
				// empty defaults.
				if (!config.dhcp) {
					config.ip = getConfigWithKey(string, READ_CONFIG_KEY_IP);
					config.netmask = getConfigWithKey(string, READ_CONFIG_KEY_NETMASK);
					config.gateway = getConfigWithKey(string, READ_CONFIG_KEY_GATEWAY);
				}
			} else {
				// 配置反馈
				result = true;
			}
		}
		
		return result;
	}
}
