/*
 * Stand-in for a WiSensor device on its own access point, which cannot be had here: a TCP server
 * on 127.0.0.1 that answers the configuration frames as a sensor does, keeps the last config
 * written to it so that a later read returns it, and prints each frame it gets.
 * V1 frames (Wi-SHT10, AQS-800) get GBK text replies; V2 frames (AQS-HCHO) get V2 reply frames.
 * Text in frames, both ways, is GBK.
 *
 * Run: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.SensorServer [-Dexec.args="PORT TYPE MAC"]
 * and point the app at it with -Dwisensor.sensor.host=127.0.0.1 -Dwisensor.sensor.port=PORT.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class SensorServer {
    private static final Charset GBK = Charset.forName("GBK");

    /** V1 field codes and the config keys (the V2 names) they carry. */
    private static final Object[][] V1_FIELDS = {
            {new byte[]{0x03, 0x10, 0x10}, "SSID"}, {new byte[]{0x03, 0x11, 0x10}, "KeyType"},
            {new byte[]{0x03, 0x12, 0x10}, "KEY"}, {new byte[]{0x03, 0x13, 0x10}, "Channel"},
            {new byte[]{0x04, 0x10, 0x10}, "ServerIP"}, {new byte[]{0x04, 0x11, 0x10}, "ServerPort"},
            {new byte[]{0x05, 0x10}, "DHCP"}, {new byte[]{0x05, 0x11}, "IPAddr"}, {new byte[]{0x05, 0x12}, "SubNet"},
            {new byte[]{0x05, 0x13}, "GateWay"}, {new byte[]{0x05, 0x14}, "Freq"}, {new byte[]{0x05, 0x18}, "Name"},
            {new byte[]{0x05, 0x20}, "TcpTime"}, {new byte[]{0x05, 0x21}, "Offline"},
    };

    private final String type;
    private final String mac;
    private final ServerSocket serverSocket;
    /** The last config written, by V2 key name; DHCP is "1" or "0". */
    public final Map<String, String> config = java.util.Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public SensorServer(int port, String type, String mac) throws IOException {
        this.type = type;
        this.mac = mac;
        config.put("SSID", "");
        config.put("DHCP", "1");
        config.put("ServerIP", "");
        config.put("ServerPort", "0");
        config.put("Freq", "60");
        serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::accept, "sensor-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        SensorServer server = new SensorServer(args.length > 0 ? Integer.parseInt(args[0]) : 8010,
                args.length > 1 ? args[1] : "Wi-SHT10", args.length > 2 ? args[2] : "5C-CF-7F-12-34-56");
        System.out.println("Sensor stand-in (" + server.type + ") on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(() -> {
                    try (Socket client = socket) {
                        serve(client.getInputStream(), client.getOutputStream());
                    } catch (IOException e) {
                        // the client went away
                    }
                }, "sensor-stand-in-client").start();
            } catch (IOException e) {
                // the server was stopped
            }
        }
    }

    /** Reads frames until the client closes, answering each whole frame. */
    private void serve(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = in.read(chunk)) > 0) {
            pending.write(chunk, 0, n);
            byte[] buffer = pending.toByteArray();
            int used = answerFrame(buffer, out);
            if (used > 0) {
                pending.reset();
                pending.write(buffer, used, buffer.length - used);
            }
        }
    }

    /** Answers the frame at the start of buffer; gives its length, or 0 while it is incomplete. */
    private synchronized int answerFrame(byte[] buffer, OutputStream out) throws IOException {
        if (buffer.length >= 5 && buffer[0] == 0x02 && buffer[1] == 0x02) {
            int end = indexOf(buffer, new byte[]{0x7f, 0x7f}, 3);
            if (end < 0) {
                return 0;
            }
            print("V1", buffer, end + 2);
            byte command = buffer[2];
            String reply;
            if (command == 0x32) {
                reply = v1ConfigText();
            } else if (command == 0x31) {
                readV1Fields(Arrays.copyOfRange(buffer, 3, end));
                reply = "Configuration is saved";
            } else {
                reply = "Device is Rebooted";
            }
            out.write(reply.getBytes(GBK));
            out.flush();
            return end + 2;
        } else if (buffer.length >= 13 && buffer[0] == 0x55) {
            int length = ((buffer[9] & 0xff) << 8) | (buffer[10] & 0xff);
            int total = 11 + length + 2;
            if (buffer.length < total) {
                return 0;
            }
            print("V2", buffer, total);
            if (sum(buffer, total - 2) != buffer[total - 2] || buffer[total - 1] != 0x16) {
                System.out.println("Sensor stand-in: bad V2 frame, no answer");
                return total;
            }
            String payload = new String(buffer, 11, length, GBK);
            byte command = buffer[8];
            if (command == 0x03) {
                out.write(v2Frame(command, v2ConfigText()));
            } else if (command == 0x13) {
                for (String line : payload.split("\r\n")) {
                    int eq = line.indexOf('=');
                    if (eq > 0) {
                        config.put(line.substring(0, eq), line.substring(eq + 1));
                    }
                }
                out.write(v2Frame(command, "OK"));
            }
            out.flush();
            return total;
        }
        // Not a frame start: drop one byte and look again next time.
        return buffer.length > 0 ? 1 : 0;
    }

    private void readV1Fields(byte[] body) {
        int pos = 0;
        while (pos < body.length) {
            Object[] field = null;
            for (Object[] candidate : V1_FIELDS) {
                byte[] code = (byte[]) candidate[0];
                if (indexOf(body, code, pos) == pos) {
                    field = candidate;
                    break;
                }
            }
            if (field == null) {
                pos++;
                continue;
            }
            int start = pos + ((byte[]) field[0]).length;
            int end = indexOf(body, new byte[]{0x0d}, start);
            if (end < 0) {
                end = body.length;
            }
            String value = new String(body, start, end - start, GBK);
            String key = (String) field[1];
            config.put(key, key.equals("DHCP") ? (value.equals("Y") ? "1" : "0") : value);
            if (key.equals("KeyType") && value.equals("2")) {
                config.remove("KEY");
            }
            pos = end + 1;
        }
    }

    private String get(String key) {
        String value = config.get(key);
        return value == null || value.isEmpty() ? "-" : value;
    }

    private String v1ConfigText() {
        boolean dhcp = "1".equals(config.get("DHCP"));
        return "Sensor Type: " + type + "\r\n"
                + "无线AP配置\r\nPrimary AP: " + get("SSID") + "\r\nAP_CHANNEL: " + get("Channel") + "\r\n"
                + "传输配置\r\nServer IP-1: " + get("ServerIP") + "\r\nServer IP-1 Port: " + get("ServerPort") + "\r\n"
                + "Transfer Interval: " + get("Freq") + "\r\n"
                + "系统配置\r\nDHCP Enabled: " + (dhcp ? "YES" : "NO") + "\r\nStatic IP: " + get("IPAddr") + "\r\n"
                + "Subnet Mask: " + get("SubNet") + "\r\nDefault Gateway: " + get("GateWay") + "\r\n"
                + "Sensor MAC: " + mac + "\r\nSensor Name: " + get("Name") + "\r\n"
                + "Off_line_data: " + ("true".equals(config.get("Offline")) ? "YES" : "NO") + "\r\nTcp_Time: " + get("TcpTime") + "\r\n";
    }

    private String v2ConfigText() {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"SSID", "KEY", "DHCP", "IPAddr", "SubNet", "GateWay", "ServerIP", "ServerPort", "Freq"}) {
            if (config.containsKey(key)) {
                text.append("\r\n").append(key).append('=').append(config.get(key)).append("\r\n");
            }
        }
        return text.append("\r\nServerEnable=1\r\n").toString();
    }

    private byte[] v2Frame(byte command, String payload) {
        byte[] data = payload.getBytes(GBK);
        byte[] frame = new byte[11 + data.length + 2];
        frame[0] = 0x55;
        String[] pairs = mac.split("[-:]");
        for (int i = 0; i < 6; i++) {
            frame[1 + i] = (byte) Integer.parseInt(pairs[i], 16);
        }
        frame[7] = (byte) 0x80;
        frame[8] = command;
        frame[9] = (byte) (data.length >> 8);
        frame[10] = (byte) data.length;
        System.arraycopy(data, 0, frame, 11, data.length);
        frame[frame.length - 2] = sum(frame, frame.length - 2);
        frame[frame.length - 1] = 0x16;
        return frame;
    }

    private static byte sum(byte[] data, int length) {
        byte b = 0;
        for (int i = 0; i < length; i++) {
            b += data[i];
        }
        return b;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void print(String version, byte[] frame, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hex.append(String.format("%02X ", frame[i]));
        }
        System.out.println("Sensor stand-in got " + version + " frame: " + hex.toString().trim());
    }
}
