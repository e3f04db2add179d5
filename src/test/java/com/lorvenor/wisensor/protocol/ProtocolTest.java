package com.lorvenor.wisensor.protocol;

import com.lorvenor.wisensor.protocol.IWisensorConfigParser.COMMAND;

import org.junit.Test;

import java.nio.charset.Charset;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProtocolTest {
    private static final Charset GBK = Charset.forName("GBK");

    private static WiSensorConfig config(WiSensorType type) {
        WiSensorConfig config = new WiSensorConfig();
        config.type = type;
        config.mac = "5C-CF-7F-12-34-56";
        config.ssid = "office";
        config.serverIP = "10.0.0.5";
        config.serverPort = 9000;
        config.upload = 300;
        return config;
    }

    /** A V2 reply frame as a sensor sends it: checksum over all bytes before it. */
    private static byte[] v2Reply(int command, String payload) {
        byte[] data = payload.getBytes(GBK);
        byte[] frame = new byte[13 + data.length];
        frame[0] = 0x55;
        byte[] mac = {0x5C, (byte) 0xCF, 0x7F, 0x12, 0x34, 0x56};
        System.arraycopy(mac, 0, frame, 1, 6);
        frame[7] = (byte) 0x80;
        frame[8] = (byte) command;
        frame[9] = (byte) (data.length >> 8);
        frame[10] = (byte) data.length;
        System.arraycopy(data, 0, frame, 11, data.length);
        byte sum = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            sum += frame[i];
        }
        frame[frame.length - 2] = sum;
        frame[frame.length - 1] = 0x16;
        return frame;
    }

    private static String ascii(byte[] frame) {
        return new String(frame, Charset.forName("US-ASCII"));
    }

    @Test
    public void eachTypeCountsTheMeasurementsOfItsFlag() {
        for (WiSensorType type : WiSensorType.values()) {
            assertEquals(type.toString(), Integer.bitCount(type.flag()), type.count());
        }
    }

    @Test
    public void v1WriteFrameCarriesTheFieldsBetweenStartAndEnd() {
        WiSensorConfig config = config(WiSensorType.Wi_SHT10);
        config.dhcp = false;
        config.ip = "192.168.1.60";
        byte[] frame = WiSensorConfigParser.pack(WiSensorType.Wi_SHT10, COMMAND.CMD_WRITE_CONFIG, config);

        assertArrayEquals(new byte[]{0x02, 0x02, 0x31}, Arrays.copyOf(frame, 3));
        assertArrayEquals(new byte[]{0x7f, 0x7f}, Arrays.copyOfRange(frame, frame.length - 2, frame.length));
        String text = ascii(frame);
        assertTrue(text.contains("\u0003\u0010\u0010office\r\u0003\u0011\u00102\r"));
        assertTrue(text.contains("\u0004\u0010\u001010.0.0.5\r\u0004\u0011\u00109000\r"));
        assertTrue(text.contains("\u0005\u0010N\r\u0005\u0011192.168.1.60\r"));
        assertTrue(text.contains("\u0005\u0014300\r"));
        assertArrayEquals(new byte[]{0x02, 0x02, 0x32, 0x7f, 0x7f},
                WiSensorConfigParser.pack(WiSensorType.AQS_800, COMMAND.CMD_READ_CONFIG, config));
    }

    @Test
    public void v1RepliesUnpackToConfigOrResult() {
        String text = "Sensor Type: Wi-AQS800\r\n无线AP配置\r\nPrimary AP: office\r\nAP_CHANNEL: 6\r\n传输配置\r\n"
                + "Server IP-1: 10.0.0.5\r\nServer IP-1 Port: 9000\r\nTransfer Interval: 300s\r\n"
                + "系统配置\r\nDHCP Enabled: NO\r\nStatic IP: 192.168.1.60\r\nSensor MAC: 5C-CF-7F-12-34-56\r\n";
        Object unpacked = WiSensorConfigParser.unpack(WiSensorType.AQS_800, text.getBytes(GBK));
        WiSensorConfig config = (WiSensorConfig) unpacked;
        assertEquals(WiSensorType.AQS_800, config.type);
        assertEquals("office", config.ssid);
        assertEquals(6, config.channel);
        assertEquals("10.0.0.5", config.serverIP);
        assertEquals(9000, config.serverPort);
        assertEquals(300, config.upload);
        assertFalse(config.dhcp);
        assertEquals("192.168.1.60", config.ip);

        assertTrue(WiSensorConfigParser.getResult(WiSensorType.Wi_SHT10, "Configuration is saved".getBytes(GBK)));
        assertFalse(WiSensorConfigParser.getResult(WiSensorType.Wi_SHT10, text.getBytes(GBK)));
        assertNull(WiSensorConfigParser.getConfig(WiSensorType.Wi_SHT10, "Device is Rebooted".getBytes(GBK)));
        assertNull(WiSensorConfigParser.unpack(WiSensorType.Wi_SHT10, new byte[0]));
    }

    @Test
    public void v2FramesPackWithLengthAndChecksum() {
        WiSensorConfig config = config(WiSensorType.AQS_HCHO);
        config.ssid_key = "secret";
        byte[] frame = WiSensorConfigParser.pack(WiSensorType.AQS_HCHO, COMMAND.CMD_WRITE_CONFIG, config);

        assertArrayEquals(new byte[]{0x55, 0x5C, (byte) 0xCF, 0x7F, 0x12, 0x34, 0x56, (byte) 0x80, 0x13}, Arrays.copyOf(frame, 9));
        String payload = new String(frame, 11, frame.length - 13, Charset.forName("US-ASCII"));
        assertEquals(payload.length(), ((frame[9] & 0xff) << 8) | (frame[10] & 0xff));
        assertEquals("\r\nSSID=office\r\n\r\nKEY=secret\r\n\r\nDHCP=1\r\n\r\nServerEnable=1\r\n\r\nServerIP=10.0.0.5\r\n"
                + "\r\nServerPort=9000\r\n\r\nFreq=300\r\n", payload);
        assertArrayEquals(v2Reply(0x13, payload), frame);

        byte[] read = WiSensorConfigParser.pack(WiSensorType.AQS_CH4, COMMAND.CMD_READ_CONFIG, new WiSensorConfig());
        assertArrayEquals(new byte[]{0x55, -1, -1, -1, -1, -1, -1, (byte) 0x80, 0x03, 0, 0}, Arrays.copyOf(read, 11));
    }

    @Test
    public void v2RepliesUnpackToConfigOrResultAndShortFramesToNothing() {
        byte[] noise = {0x01, 0x02};
        byte[] reply = v2Reply(0x03, "\r\nSSID=office\r\n\r\nDHCP=0\r\n\r\nIPAddr=192.168.1.60\r\n\r\nServerEnable=1\r\n"
                + "\r\nServerIP=10.0.0.5\r\n\r\nServerPort=9000\r\n\r\nFreq=300\r\n");
        byte[] framed = new byte[noise.length + reply.length];
        System.arraycopy(noise, 0, framed, 0, noise.length);
        System.arraycopy(reply, 0, framed, noise.length, reply.length);

        WiSensorConfig config = WiSensorConfigParser.getConfig(WiSensorType.AQS_HCHO, framed);
        assertEquals("5C-CF-7F-12-34-56", config.mac);
        assertEquals(WiSensorType.AQS_HCHO, config.type);
        assertEquals("office", config.ssid);
        assertFalse(config.dhcp);
        assertEquals("192.168.1.60", config.ip);
        assertEquals("10.0.0.5", config.serverIP);
        assertEquals(9000, config.serverPort);
        assertEquals(300, config.upload);

        WiSensorConfig disabled = WiSensorConfigParser.getConfig(WiSensorType.AQS_HCHO,
                v2Reply(0x03, "\r\nServerEnable=0\r\n\r\nServerIP=10.0.0.5\r\n"));
        assertEquals("", disabled.serverIP);

        assertTrue(WiSensorConfigParser.getResult(WiSensorType.AQS_HCHO, v2Reply(0x13, "ok")));
        assertFalse(WiSensorConfigParser.getResult(WiSensorType.AQS_HCHO, v2Reply(0x13, "ERR")));
        assertNull(WiSensorConfigParser.unpack(WiSensorType.AQS_HCHO, Arrays.copyOf(reply, 12)));
        assertNull(WiSensorConfigParser.unpack(WiSensorType.AQS_HCHO, noise));
    }
}
