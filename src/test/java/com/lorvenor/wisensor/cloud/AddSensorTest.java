/*
 * Robolectric tests of adding a sensor, from picking its type to the sensor server holding the
 * written config. Each test connects the shadow phone to a saved network and fills the config
 * form. A loop of scan and network-state broadcasts then plays the join of the sensor's access
 * point until a toast or alert shows. Shared state is the sensor server from AppTestSupport, which
 * is inspected through sensor.config, and the app-wide push/pop store that carries the chosen type
 * between screens.
 */
package com.lorvenor.wisensor.cloud;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvenor.wisensor.cloud.controller.SensorConfigController;
import com.lorvenor.wisensor.cloud.main.config.sensor.AddSensorActivity;
import com.lorvenor.wisensor.cloud.main.config.sensor.AddSensorConfigActivity;
import com.lorvenor.wisensor.protocol.WiSensorConfig;
import com.lorvenor.wisensor.protocol.WiSensorType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wi-Fi is the host's part here: the shadow WifiManager and the broadcasts sent below play the
 * phone's network and the sensor's access point; the sensor itself is the TCP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSensorTest extends AppTestSupport {
    /**
     * SSID of the sensor's access point, used both in the scan list and in the network-state
     * broadcasts.
     */
    private static final String SENSOR_AP = "WiSensor AP";

    private Context app;
    private WifiManager wifi;

    @Before
    public void setUpWifi() {
        // Runs before every test, so each test starts from the same DHCP info and scan list.
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x1901A8C0; // 192.168.1.25
        dhcp.netmask = 0x00FFFFFF;
        dhcp.gateway = 0x0101A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The scan holds the phone's network and the sensor's access point. The BSSID given here
        // is the one the success title must show.
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult("home", "00:11:22:33:44:55"), scanResult(SENSOR_AP, "5c:cf:7f:12:34:56")));
    }

    private void connectPhoneTo(String ssid) {
        WifiConfiguration saved = new WifiConfiguration();
        // Saved configurations keep the SSID in double quotes, while WifiInfo gets it bare.
        saved.SSID = "\"" + ssid + "\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The id returned by addNetwork links the connection info to the saved entry. The first
        // entry added is the one the SHT10 test expects the phone to return to.
        shadowOf(info).setNetworkId(wifi.addNetwork(saved));
        // Adds a saved entry with a null SSID, so code that walks the saved list must cope with
        // one.
        wifi.addNetwork(new WifiConfiguration()); // a saved entry without SSID, as passpoint ones are
        shadowOf(wifi).setConnectionInfo(info);
        // The broadcast is sticky, so receivers registered later, such as those of an activity
        // built after this call, still see the connected state.
        app.sendStickyBroadcast(networkState(ssid, NetworkInfo.State.CONNECTED));
    }

    private static ScanResult scanResult(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        // A capability string without WPA or WEP marks describes an open network.
        result.capabilities = "[ESS]";
        result.frequency = 2437;
        return result;
    }

    private static Intent networkState(String ssid, NetworkInfo.State state) {
        // The detailed state is taken by name, which works for CONNECTED and DISCONNECTED because
        // both enums have those names.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state);
        // The extra info carries the SSID in quotes, the same form the platform uses.
        shadowOf(info).setExtraInfo("\"" + ssid + "\"");
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when the latest dialog is not a showing SweetAlertDialog, so comparing with ""
        // checks that no alert is up.
        return dialog instanceof SweetAlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString() : "";
    }

    @Test
    public void addSensorWithoutWifiAlertsAndWithWifiHandsTypeToConfigForm() {
        AddSensorActivity activity = Robolectric.buildActivity(AddSensorActivity.class).setup().get();
        // No network is connected yet, so the click must raise the connect-Wi-Fi alert and start
        // nothing.
        activity.findViewById(R.id.sht10View).performClick();
        assertEquals("请连接WIFI", dialogTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());

        connectPhoneTo("home");
        // Idling delivers the sticky connected broadcast before the next click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.aqshchoView).performClick();
        // With Wi-Fi up, the click opens the config form and finishes the type picker.
        assertEquals(AddSensorConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The chosen type is handed over through the app's store under the "WiSensorType" key.
        assertEquals(WiSensorType.AQS_HCHO, App.getApp().pop("WiSensorType"));
    }

    private AddSensorConfigActivity openConfig(WiSensorType type) {
        connectPhoneTo("home");
        // The type is pushed before the form is built, the same hand-off the first test checks.
        App.getApp().push("WiSensorType", type);
        return Robolectric.buildActivity(AddSensorConfigActivity.class).setup().get();
    }

    private static void type(AddSensorConfigActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void configFormRejectsBadServerAddress() {
        AddSensorConfigActivity activity = openConfig(WiSensorType.AQS_800);
        // The SSID field is expected to start filled with the phone's current network.
        assertEquals("home", ((EditText) activity.findViewById(R.id.ssidEditor)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.cloudCheck)).setChecked(false);
        // The first octet, 300, is over 255, so save must stop with the IP-format toast and open
        // no alert.
        type(activity, R.id.serverEditor, "300.1.1.1");
        type(activity, R.id.serverPortEditor, "9000");
        activity.findViewById(R.id.saveButton).performClick();

        assertEquals("服务器IP格式错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", dialogTitle());
    }

    /**
     * Fills the form, saves, and plays the scan and the join of the sensor's access point; a first
     * join may fail, as on a wrong password.
     */
    private void saveAndJoinSensor(WiSensorType type, String ssid, boolean firstJoinFails) {
        AddSensorConfigActivity activity = openConfig(type);
        // The IP field is expected to start with the prefix of the address set in setUpWifi, and
        // only the SHT10 form is given a full address.
        if (type == WiSensorType.Wi_SHT10) {
            assertEquals("192.168.1.", ((EditText) activity.findViewById(R.id.ipEditor)).getText().toString());
            type(activity, R.id.ipEditor, "192.168.1.60");
        }
        type(activity, R.id.ssidEditor, ssid);
        type(activity, R.id.passwordEditor, "secret-" + ssid);
        ((CheckBox) activity.findViewById(R.id.cloudCheck)).setChecked(false);
        type(activity, R.id.serverEditor, "10.0.0.5");
        type(activity, R.id.serverPortEditor, "9000");
        // Runs queued main-thread work before the save click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.saveButton).performClick();

        // On failure, the access point is reported as dropped until the connect-failed toast
        // shows, and the code is then expected to retry.
        if (firstJoinFails) {
            waitFor(() -> "连接设备失败".equals(ShadowToast.getTextOfLatestToast()), () -> {
                app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                app.sendBroadcast(networkState(SENSOR_AP, NetworkInfo.State.DISCONNECTED));
            });
        }
        // Each wait turn resends scan results and the connected state, because it is not known how
        // many turns the code needs before it reads them.
        waitFor(() -> dialogTitle().startsWith("配置成功"), () -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            app.sendBroadcast(networkState(SENSOR_AP, NetworkInfo.State.CONNECTED));
        });
        // The title ends with the access point's BSSID from the scan list, in lowercase colon
        // form.
        assertEquals("配置成功(5c:cf:7f:12:34:56)", dialogTitle());
        assertEquals(ssid, sensor.config.get("SSID"));
        assertEquals("secret-" + ssid, sensor.config.get("KEY"));
        assertEquals("10.0.0.5", sensor.config.get("ServerIP"));
        assertEquals("9000", sensor.config.get("ServerPort"));
    }

    @Test
    public void configureSht10WritesV1ConfigThroughItsAccessPointThenRejoinsThePhonesNetwork() {
        // Removed first, so the assertion at the end shows that the SHT10 write never sets this
        // key.
        sensor.config.remove("ServerEnable");
        saveAndJoinSensor(WiSensorType.Wi_SHT10, "office", true);
        assertEquals("192.168.1.60", sensor.config.get("IPAddr"));
        assertEquals("0", sensor.config.get("DHCP"));
        // The typed static address ends up on the sensor with DHCP off, and no server-enable key
        // is written.
        assertFalse(sensor.config.containsKey("ServerEnable"));
        // Waits until the phone's current network is enabled again after the sensor join.
        waitFor(() -> shadowOf(wifi).isNetworkEnabled(wifi.getConnectionInfo().getNetworkId()));
        // Id 0 is expected, which is the phone's own saved network.
        assertEquals(0, wifi.getConnectionInfo().getNetworkId());
    }

    @Test
    public void configureAqsHchoWritesV2Frame() {
        saveAndJoinSensor(WiSensorType.AQS_HCHO, "lab", false);
        // The AQS_HCHO write sets server-enable and DHCP, since no static address was typed for
        // it.
        assertEquals("1", sensor.config.get("ServerEnable"));
        assertEquals("1", sensor.config.get("DHCP"));
    }

    @Test
    public void readConfigReturnsWhatWasWritten() {
        final SensorConfigController controller = new SensorConfigController();
        final AtomicReference<Object> result = new AtomicReference<>();
        // The callback fills the holder, and a non-null value ends each wait.
        controller.connectSensor(success -> result.set(success));
        waitFor(() -> result.get() != null);
        assertEquals(true, result.get());

        WiSensorConfig config = new WiSensorConfig();
        config.type = WiSensorType.Wi_SHT10;
        // An SSID with CJK characters and a space checks that text survives the write and read.
        config.ssid = "仓库 二号";
        config.serverIP = "10.0.0.9";
        config.serverPort = 8089;
        config.upload = 120;
        // The holder is cleared before each call, so the next wait sees only the new callback.
        result.set(null);
        controller.writeConfig(config, 5000, success -> result.set(success), config.type);
        waitFor(() -> result.get() != null);
        assertEquals(true, result.get());

        result.set(null);
        controller.readConfig(read -> result.set(read));
        waitFor(() -> result.get() != null);
        WiSensorConfig read = (WiSensorConfig) result.get();
        assertEquals(WiSensorType.Wi_SHT10, read.type);
        assertEquals("仓库 二号", read.ssid);
        assertEquals("10.0.0.9", read.serverIP);
        assertEquals(8089, read.serverPort);
        assertEquals(120, read.upload);
        // DHCP reads back as on, although this config never sets it.
        assertTrue(read.dhcp);

        WiSensorConfig v2 = new WiSensorConfig();
        v2.type = WiSensorType.AQS_HCHO;
        result.set(null);
        // The timed overload with an AQS_HCHO config still reads the SSID written through the
        // SHT10 write, because the sensor server holds a single config.
        controller.readConfig(reply -> result.set(reply), 5000, v2);
        waitFor(() -> result.get() != null);
        assertEquals("仓库 二号", ((WiSensorConfig) result.get()).ssid);
    }
}
