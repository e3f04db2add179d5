/*
 * Stand-in for the sensor cloud service and the update file server, which cannot be had here.
 * A small HTTP server on 127.0.0.1 that the app reaches through the JVM's proxy settings
 * (http.proxyHost / http.proxyPort): the request line keeps the host the app named, and the
 * path picks the answer. Every answer is computed from the request and the data file
 * (stubs/data/cloud.json), whose readings and events lie "ago" minutes before the server's start.
 *
 * Run: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.CloudServer [-Dexec.args="PORT [DATA]"]
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CloudServer {
    public static final String DEFAULT_DATA = "stubs/data/cloud.json";

    /** The loaded data file; a caller may change it before or between requests. */
    public final JsonObject data;
    /** Seconds since the epoch when the server started: "ago" counts back from here. */
    public final long startSeconds = System.currentTimeMillis() / 1000;
    private final HttpServer server;

    public CloudServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CloudServer server = new CloudServer(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("Cloud stand-in on 127.0.0.1:" + server.getPort()
                + "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> params = query(uri.getRawQuery());
        for (String name : new String[]{"APIKEY", "from", "to", "unit"}) {
            String header = exchange.getRequestHeaders().getFirst(name);
            if (header != null && !params.containsKey(name)) {
                params.put(name, header);
            }
        }
        System.out.println("Cloud stand-in: " + exchange.getRequestMethod() + " " + path);

        JsonElement answer;
        int status = 200;
        if (path.endsWith("/Public/app/update.json")) {
            answer = data.get("update");
        } else if (path.equals("/api/login")) {
            answer = login(params.get("user"), params.get("password"));
        } else if (path.startsWith("/api/sensor/type/")) {
            answer = type(path.substring("/api/sensor/type/".length()));
        } else if (path.startsWith("/api/sensor/")) {
            String user = userOfKey(params.get("APIKEY"));
            if (user == null) {
                answer = error("invalid APIKEY");
                status = 401;
            } else {
                answer = sensorCall(path.substring("/api/sensor/".length()), user, params);
            }
        } else {
            answer = null;
        }
        if (answer == null) {
            answer = error("not found");
            status = 404;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement sensorCall(String call, String user, Map<String, String> params) {
        long now = System.currentTimeMillis() / 1000;
        long since = parseLong(params.get("updateTime"), 0);
        if (call.equals("update")) {
            return update(user, since, now);
        } else if (call.startsWith("history/")) {
            JsonObject sensor = sensorOf(call.substring("history/".length()));
            if (sensor == null || !owns(sensor, user)) {
                return null;
            }
            return history(sensor, parseLong(params.get("from"), 0), parseLong(params.get("to"), now), params.get("unit"), now);
        } else if (call.equals("event")) {
            return events(user, since, now);
        } else if (call.equals("alarm")) {
            return alarms(user, since, now);
        }
        return null;
    }

    private JsonObject login(String user, String passwordMd5) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject u = element.getAsJsonObject();
            if (u.get("user").getAsString().equals(user) && u.has("password")
                    && md5(u.get("password").getAsString()).equalsIgnoreCase(String.valueOf(passwordMd5))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("APIKEY", u.get("apiKey").getAsString());
                return answer;
            }
        }
        return error("wrong user or password");
    }

    private JsonObject type(String mac) {
        JsonObject sensor = sensorOf(mac);
        JsonObject answer = new JsonObject();
        answer.addProperty("type", sensor == null ? "" : sensor.get("type").getAsString());
        return answer;
    }

    /** The sensors of the user whose newest reading is later than since. */
    private JsonObject update(String user, long since, long now) {
        JsonArray sensors = new JsonArray();
        for (JsonObject sensor : sensorsOf(user)) {
            JsonObject latest = null;
            for (JsonElement reading : sensor.getAsJsonArray("readings")) {
                long time = timeOf(reading.getAsJsonObject());
                if (time <= now && (latest == null || time > timeOf(latest))) {
                    latest = reading.getAsJsonObject();
                }
            }
            if (latest != null && timeOf(latest) > since) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"mac", "type", "address", "location", "stat"}) {
                    item.add(key, sensor.get(key));
                }
                JsonObject values = values(latest);
                item.addProperty("time", format(timeOf(latest)));
                values.addProperty("time", format(timeOf(latest)));
                item.add("data", values);
                sensors.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("sensors", sensors);
        answer.addProperty("updateTime", now);
        return answer;
    }

    /**
     * The readings from from to to, both in seconds, grouped by minute, hour or day: a group is
     * kept when its period lies between the periods of from and to, and its values are the means.
     */
    private JsonObject history(JsonObject sensor, long from, long to, String unit, long now) {
        long period = "min".equals(unit) ? 60 : "day".equals(unit) ? 86400 : 3600;
        Map<Long, List<JsonObject>> groups = new TreeMap<>();
        for (JsonElement element : sensor.getAsJsonArray("readings")) {
            long time = timeOf(element.getAsJsonObject());
            long group = Math.floorDiv(time, period);
            if (time <= now && group >= Math.floorDiv(from, period) && group <= Math.floorDiv(to, period)) {
                groups.computeIfAbsent(group, k -> new java.util.ArrayList<>()).add(element.getAsJsonObject());
            }
        }
        JsonArray array = new JsonArray();
        for (Map.Entry<Long, List<JsonObject>> group : groups.entrySet()) {
            Map<String, Double> sums = new TreeMap<>();
            for (JsonObject reading : group.getValue()) {
                for (Map.Entry<String, JsonElement> value : values(reading).entrySet()) {
                    sums.merge(value.getKey(), value.getValue().getAsDouble(), Double::sum);
                }
            }
            JsonObject item = new JsonObject();
            for (Map.Entry<String, Double> sum : sums.entrySet()) {
                item.addProperty(sum.getKey(), sum.getValue() / group.getValue().size());
            }
            item.addProperty("time", format(group.getKey() * period));
            array.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", array);
        return answer;
    }

    /** The events of the user's sensors later than since and no later than now. */
    private JsonObject events(String user, long since, long now) {
        JsonArray array = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            JsonObject sensor = sensorOf(event.get("mac").getAsString());
            long time = timeOf(event);
            if (sensor != null && owns(sensor, user) && time > since && time <= now) {
                JsonObject item = new JsonObject();
                item.add("mac", sensor.get("mac"));
                item.add("name", sensor.get("location"));
                item.add("id", event.get("id"));
                item.add("type", sensor.get("type"));
                item.add("alarmType", event.get("alarmType"));
                item.addProperty("time", format(time));
                array.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("event", array);
        answer.addProperty("updateTime", now);
        return answer;
    }

    /** The alarm settings and the sensor-to-alarm map, which change only when the server starts. */
    private JsonObject alarms(String user, long since, long now) {
        JsonArray alarms = new JsonArray();
        JsonArray map = new JsonArray();
        if (startSeconds > since) {
            for (JsonElement element : data.getAsJsonArray("map")) {
                JsonObject sensor = sensorOf(element.getAsJsonObject().get("mac").getAsString());
                if (sensor != null && owns(sensor, user)) {
                    map.add(element);
                    for (JsonElement alarm : data.getAsJsonArray("alarms")) {
                        if (alarm.getAsJsonObject().get("id").equals(element.getAsJsonObject().get("alarm_id")) && !alarms.contains(alarm)) {
                            alarms.add(alarm);
                        }
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("alarm", alarms);
        answer.add("map", map);
        answer.addProperty("updateTime", now);
        return answer;
    }

    private String userOfKey(String apiKey) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject u = element.getAsJsonObject();
            if (u.get("apiKey").getAsString().equals(apiKey)) {
                return u.get("user").getAsString();
            }
        }
        return null;
    }

    private List<JsonObject> sensorsOf(String user) {
        List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("sensors")) {
            if (owns(element.getAsJsonObject(), user)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static boolean owns(JsonObject sensor, String user) {
        for (JsonElement owner : sensor.getAsJsonArray("owners")) {
            if (owner.getAsString().equals(user)) {
                return true;
            }
        }
        return false;
    }

    /** The sensor whose MAC, with or without separators, is mac. */
    private JsonObject sensorOf(String mac) {
        String wanted = mac.replaceAll("[-:]", "");
        for (JsonElement element : data.getAsJsonArray("sensors")) {
            if (element.getAsJsonObject().get("mac").getAsString().replaceAll("[-:]", "").equalsIgnoreCase(wanted)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject values(JsonObject reading) {
        JsonObject values = reading.deepCopy();
        values.remove("ago");
        return values;
    }

    private long timeOf(JsonObject item) {
        return startSeconds - item.get("ago").getAsLong() * 60;
    }

    private static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static long parseLong(String text, long otherwise) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
