/*
 * Plain mutable holder of one sensor's settings, filled by the parsers' unpack and read by their
 * pack. DHCP on, zero numbers and empty strings apply until a reply sets them.
 */
package com.lorvenor.wisensor.protocol;

import java.io.Serializable;

public class WiSensorConfig implements Serializable {
	public WiSensorType type = WiSensorType.UNKOWN;
	
	public String name = "";
	/**
	 * The broadcast address until a sensor's own MAC is known.
	 */
	public String mac = "FF-FF-FF-FF-FF-FF";

	public String ssid = "";
	public String ssid_key = "";
	public boolean dhcp = true;
	public int channel = 0;

	public String ip = "";
	public String netmask = "";
	public String gateway = "";
	public String serverIP = "";
	public int serverPort = 0;
	
	public int upload = 0;

	public int tcpConnectTimeout = 0;
	public boolean offline = false;
}
