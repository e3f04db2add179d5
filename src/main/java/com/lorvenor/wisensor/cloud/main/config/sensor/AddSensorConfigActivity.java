/*
 * Lets the user fill in Wi-Fi, addressing and server settings for a new sensor, then pushes them
 * to the sensor over the sensor's own access point. onCreate prepares Wi-Fi and builds a
 * WiSensorConfig from the current network in initConfig, and initView copies that config into the
 * form. The save click validates the form in checkInput, copies it back in updateConfig and starts
 * showScanDialog. That background task loops through scanning, joining the sensor's AP, connecting
 * to the sensor and writing the config; each step waits on a semaphore that the matching callback
 * releases, while a dialog shows progress. The network the phone was on at start is rejoined when
 * the task ends and again on destroy.
 */
package com.lorvenor.wisensor.cloud.main.config.sensor;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorvenor.wisensor.cloud.App;
import com.lorvenor.wisensor.cloud.Config;
import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.controller.SensorConfigController;
import com.lorvenor.wisensor.cloud.utils.AnimatorUtils;
import com.lorvenor.wisensor.cloud.utils.IntentUtils;
import com.lorvenor.wisensor.cloud.utils.StringUtils;
import com.lorvenor.wisensor.cloud.utils.WifiConnector;
import com.lorvenor.wisensor.protocol.WiSensorConfig;
import com.lorvenor.wisensor.protocol.WiSensorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

/**
 * The activity listens to cloudCheck itself, registered in onCreate, to show or hide the custom
 * server fields.
 */
public class AddSensorConfigActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
  /**
   * Milliseconds a sensor's BSSID is ignored by getWiSensorScanResult after a successful write, so
   * the next scan does not pick the same sensor again right away.
   */
  private static final int SENSOR_WAIT_TIME = 1000;
  @Bind(R.id.backView)
  ImageView backView;
  @Bind(R.id.titleView)
  TextView titleView;
  @Bind(R.id.macView)
  TextView macView;
  @Bind(R.id.passwordEditor)
  EditText passwordEditor;
  @Bind(R.id.moreLayout)
  LinearLayout moreLayout;
  @Bind(R.id.channelEditor)
  EditText channelEditor;
  @Bind(R.id.dhcpView)
  ImageView dhcpView;
  @Bind(R.id.ipEditor)
  EditText ipEditor;
  @Bind(R.id.netmaskEditor)
  EditText netmaskEditor;
  @Bind(R.id.gatewayEditor)
  EditText gatewayEditor;
  @Bind(R.id.cloudCheck)
  CheckBox cloudCheck;
  @Bind(R.id.serverEditor)
  EditText serverEditor;
  @Bind(R.id.serverPortEditor)
  EditText serverPortEditor;
  @Bind(R.id.uploadEditor)
  EditText uploadEditor;
  @Bind(R.id.saveButton)
  Button saveButton;
  @Bind(R.id.dhcpLayout)
  LinearLayout dhcpLayout;
  @Bind(R.id.typeView)
  ImageView typeView;
  @Bind(R.id.ssidEditor)
  AutoCompleteTextView ssidEditor;
  @Bind(R.id.cloudLayout)
  LinearLayout cloudLayout;

  /**
   * A single config shared by the form and the background task. initConfig creates it,
   * updateConfig refills it from the form before each run, and the task sets mac on it.
   */
  private WiSensorConfig mWisensorConfig;
  /**
   * Gates the mSensorConfigHistory check in getWiSensorScanResult.
   */
  private boolean mMultiConfig = false;
  private WifiConnector mWifiConnector;
  private List<String> mSensorConfigHistory = new ArrayList<String>();
  private List<ScanResult> mScanResultList;
  /**
   * Network id of the Wi-Fi connection active at start. It stays -1 when Wi-Fi was off or no info
   * was available. restoreNetwork rejoins this network.
   */
  private int mOriginNetworkID = -1;
  /**
   * Maps a BSSID to the time in ms of its last successful write; getWiSensorScanResult compares it
   * against SENSOR_WAIT_TIME.
   */
  private HashMap<String, Long> mSensorWaitMap = new HashMap<>();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_sensor_config);
    ButterKnife.bind(this);
    titleView.setText("添加设备");

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    cloudCheck.setOnCheckedChangeListener(this);

    String[] permissions = {
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // onCreate does not wait for the answer to the permission request and continues with the setup
    // below either way.
    if (!IntentUtils.checkPermission(this, permissions)) {
      IntentUtils.requestPermission(this, permissions);
      Toast.makeText(this, "无法访问WLAN", Toast.LENGTH_SHORT).show();
    }

    mWifiConnector = new WifiConnector(this);

    // When Wi-Fi is off it is switched on and no original network is recorded, so restoreNetwork
    // later does nothing. Otherwise the current network id is kept for restoreNetwork.
    if (!mWifiConnector.isWifiEnable()) {
      mWifiConnector.setWifiEnabled(true);
    } else {
      WifiInfo info = mWifiConnector.getWifiInfo();
      if (info != null) {
        mOriginNetworkID = info.getNetworkId();
      }
    }

    // The sensor type is taken from the app object under the key "WiSensorType". initConfig must
    // run before initView, because initView reads mWisensorConfig, and both need the
    // mWifiConnector created above.
    WiSensorType type = (WiSensorType) App.getApp().pop("WiSensorType");

    initConfig(type);
    initView();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Rejoins the network recorded in onCreate when the screen closes; the background task also
    // does this when its loop ends.
    mWifiConnector.destroy();
    restoreNetwork();
  }

  /**
   * Looks up ssid in the latest scan results and returns the channel of the first match, or 0 when
   * no result has that SSID. The results are also kept in mScanResultList.
   */
  private int getWifiChannel(String ssid) {
    mScanResultList = mWifiConnector.getWifiManager().getScanResults();

    for (ScanResult result : mScanResultList) {
      if (result.SSID.equals(ssid)) {
        return getWifiChannel(result.frequency);
      }
    }
    return 0;
  }

  // Maps a 2.4 GHz frequency (MHz) to its channel number, 0 if out of range
  private static int getWifiChannel(int freq) {
    // Example: 2437 MHz gives (25 / 5) + 1 = 6. 2484 MHz gives 15 and 5180 MHz gives 154, and both
    // are reset to 0 below.
    int channel = ((freq - 2412) / 5) + 1;

    if (channel <= 0 || channel > 13) {
      channel = 0;
    }
    return channel;
  }

  private static String intToInetAddr(int addr) {
    StringBuilder buf = new StringBuilder();

    buf.append(((addr >> 0) & 0xff)).append('.').
            append(((addr >>= 8) & 0xff)).append('.').
            append(((addr >>= 8) & 0xff)).append('.').
            append(((addr >>= 8) & 0xff));
    return buf.toString();
  }

  /**
   * Builds the starting config for the chosen type. Wi_SHT10 gets a 240 s upload interval and
   * static addressing seeded from the phone's DHCP lease; every other type gets 60 s and DHCP. All
   * types start on the current SSID, its scanned channel and the cloud server from Config.
   */
  private void initConfig(WiSensorType type) {
    mWisensorConfig = new WiSensorConfig();
    mWisensorConfig.type = type;

    if (type == WiSensorType.Wi_SHT10) {
      mWisensorConfig.upload = 240;
      mWisensorConfig.dhcp = false;
      DhcpInfo info = mWifiConnector.getWifiManager().getDhcpInfo();

      mWisensorConfig.ip = intToInetAddr(info.ipAddress).replaceAll("\\.\\d+$", "\\.");
      mWisensorConfig.netmask = intToInetAddr(info.netmask);
      mWisensorConfig.gateway = intToInetAddr(info.gateway);
    } else {
      mWisensorConfig.upload = 60;
      mWisensorConfig.dhcp = true;
    }

    mWisensorConfig.ssid = mWifiConnector.getSSID();

    mWisensorConfig.channel = getWifiChannel(mWisensorConfig.ssid);

    mWisensorConfig.serverIP = Config.CLOUD_HOST;
    mWisensorConfig.serverPort = Config.CLOUD_PORT;
  }

  /**
   * Fills the form from mWisensorConfig and chooses which sections are visible. The type picks the
   * icon and label, and only Wi_SHT10 shows moreLayout with its channel and addressing fields.
   */
  private void initView() {
    if (mWisensorConfig.type == WiSensorType.Wi_SHT10) {
      typeView.setImageResource(R.drawable.ic_wisht10);
      macView.setText("   温湿度传感器（Wi-SHT10）");
    } else if (mWisensorConfig.type == WiSensorType.AQS_HCHO) {
      typeView.setImageResource(R.drawable.ic_aqshcho);
      macView.setText("    空气质量传感器（AQS-HCHO）");
    } else if (mWisensorConfig.type == WiSensorType.AQS_800) {
      typeView.setImageResource(R.drawable.ic_aqs800);
      macView.setText("    PM2.5传感器(AQS-800)");
    } else {
      typeView.setImageResource(R.drawable.ic_unkown);
      macView.setText("    " + mWisensorConfig.type.toString());
    }

    ssidEditor.setText(mWisensorConfig.ssid);


    channelEditor.setText("" + mWisensorConfig.channel);

    // Once a fresh scan finishes, the SSID box gets a dropdown of the non-empty SSIDs found. The
    // adapter wraps ssidList directly, so names added to the list show in it.
    mWifiConnector.scan(new WifiConnector.OnScanListener() {
      @Override
      public void onFinished() {
        List<String> ssidList = new ArrayList<>();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AddSensorConfigActivity.this,
                android.R.layout.simple_dropdown_item_1line, ssidList);

        for (ScanResult result : mWifiConnector.getWifiManager().getScanResults()) {
          if (!StringUtils.isEmptyOrNull(result.SSID)) {
            ssidList.add(result.SSID);
          }
          ssidEditor.setAdapter(arrayAdapter);
        }
      }
    });

    if (mWisensorConfig.type == WiSensorType.Wi_SHT10) {
      moreLayout.setVisibility(View.VISIBLE);
      // For Wi_SHT10, dhcp is forced off and the toggle is made non-clickable, so static
      // addressing stays fixed for that type.
      mWisensorConfig.dhcp = false;
      dhcpView.setClickable(false);


      ipEditor.setText(mWisensorConfig.ip);
      netmaskEditor.setText(mWisensorConfig.netmask);
      gatewayEditor.setText(mWisensorConfig.gateway);
      updateDhcp();
    } else {
      moreLayout.setVisibility(View.GONE);

      mWisensorConfig.dhcp = true;
      updateDhcp();
    }

    // The cloud box is checked only when both host and port equal the Config values; otherwise the
    // custom server fields are shown and filled. Since initConfig sets both from Config, a fresh
    // screen starts checked.
    if (Config.CLOUD_HOST.equals(mWisensorConfig.serverIP) && Config.CLOUD_PORT == mWisensorConfig.serverPort) {
      useCloudServer(true);
    } else {
      useCloudServer(false);

      serverEditor.setText(mWisensorConfig.serverIP);
      serverPortEditor.setText("" + mWisensorConfig.serverPort);
    }

    // upload is stored in seconds but edited in minutes, so 240 shows as "4". updateConfig
    // multiplies back by 60.
    uploadEditor.setText("" + mWisensorConfig.upload / 60);

    passwordEditor.performClick();
  }

  /**
   * Checked means the cloud server from Config is used, so the custom server section is hidden.
   */
  protected void useCloudServer(boolean useCloudServer) {
    cloudCheck.setChecked(useCloudServer);
    cloudLayout.setVisibility(useCloudServer ? View.GONE : View.VISIBLE);
  }

  /**
   * When dhcp is true, shows the on icon and hides the static IP fields; when false, shows the off
   * icon and the fields. Call this after any change to mWisensorConfig.dhcp.
   */
  protected void updateDhcp() {
    if (mWisensorConfig.dhcp) {
      dhcpView.setImageResource(R.drawable.autologin_on);
      dhcpLayout.setVisibility(View.GONE);
    } else {
      dhcpView.setImageResource(R.drawable.autologin_off);
      dhcpLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * With a regex, the whole text must match, since Pattern.matches anchors both ends; with null,
   * any non-empty text passes. On failure the field shakes, msg is shown and false is returned.
   */
  private boolean checkInputAndShake(EditText textEditor, String regx, String msg) {
    boolean ret;

    if (regx != null) {
      ret = Pattern.matches(regx, textEditor.getText().toString());
    } else {
      ret = !textEditor.getText().toString().isEmpty();
    }

    if (!ret) {
      AnimatorUtils.shake(textEditor);
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    return ret;
  }

  private boolean checkIntInputAndShake(EditText textEditor, int min, int max, String msg) {
    // The second argument, min - 1, lies just below the allowed range, so if toInt returns it the
    // check fails and the field shakes.
    int num = StringUtils.toInt(textEditor.getText().toString(), min - 1);

    boolean ret = num >= min && num <= max;

    if (!ret) {
      AnimatorUtils.shake(textEditor);
      Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    return ret;
  }

  /**
   * Validates in order and stops at the first failing check, so only one field shakes and one
   * message appears. The SSID must be non-empty. Without cloudCheck, the server needs a dotted
   * IPv4 address and a port from 1 to 65534. When moreLayout is visible and dhcp is off, the IP,
   * netmask and gateway must each be such an address.
   */
  protected boolean checkInput() {
    boolean ret = true;

    if (moreLayout.getVisibility() == View.VISIBLE) {
      if (!checkInputAndShake(ssidEditor, null, "请输入路由器名称")) {
        ret = false;
      } else if (!cloudCheck.isChecked() &&
              (!checkInputAndShake(serverEditor, "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)", "服务器IP格式错误") ||
                      !checkIntInputAndShake(serverPortEditor, 1, 65534, "服务器端口错误"))) {
        ret = false;
      } else if (!mWisensorConfig.dhcp &&
              (!checkInputAndShake(ipEditor, "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)", "固定IP格式错误") ||
                      !checkInputAndShake(netmaskEditor, "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)", "子网掩码格式错误") ||
                      !checkInputAndShake(gatewayEditor, "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)", "网关格式错误")
              )) {
        ret = false;
      }
    } else {
      if (!checkInputAndShake(ssidEditor, null, "请输入路由器名称")) {
        ret = false;
      } else if (!cloudCheck.isChecked() &&
              (!checkInputAndShake(serverEditor, "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)", "服务器IP格式错误")
                      || !checkIntInputAndShake(serverPortEditor, 1, 65534, "服务器端口错误"))
              ) {
        ret = false;
      }
    }

    return ret;
  }

  /**
   * Copies the form into mWisensorConfig. With moreLayout hidden, channel becomes 0 and dhcp
   * becomes true whatever was set before; the static fields are copied only when dhcp is off. The
   * port falls back to 8010 through toInt's second argument, and the upload minutes fall back to
   * 1, i.e. 60 s.
   */
  protected void updateConfig() {
    mWisensorConfig.ssid = ssidEditor.getText().toString();
    mWisensorConfig.ssid_key = passwordEditor.getText().toString();

    if (moreLayout.getVisibility() == View.VISIBLE) {
      mWisensorConfig.channel = StringUtils.toInt(channelEditor.getText().toString(), 0);

      if (!mWisensorConfig.dhcp) {
        mWisensorConfig.ip = ipEditor.getText().toString();
        mWisensorConfig.netmask = netmaskEditor.getText().toString();
        mWisensorConfig.gateway = gatewayEditor.getText().toString();
      }
    } else {
      mWisensorConfig.channel = 0;
      mWisensorConfig.dhcp = true;
    }

    if (cloudCheck.isChecked()) {
      mWisensorConfig.serverIP = Config.CLOUD_HOST;
      mWisensorConfig.serverPort = Config.CLOUD_PORT;
    } else {
      mWisensorConfig.serverIP = serverEditor.getText().toString();
      mWisensorConfig.serverPort = StringUtils.toInt(serverPortEditor.getText().toString(), 8010);
    }

    mWisensorConfig.upload = 60 * StringUtils.toInt(uploadEditor.getText().toString(), 1);
  }

  /**
   * Save runs checkInput, updateConfig and then showScanDialog in that order, so the task sends
   * exactly what was validated; the ssidEditor case does nothing.
   */
  @OnClick({R.id.dhcpView, R.id.saveButton, R.id.backView, R.id.ssidEditor})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.dhcpView:
        mWisensorConfig.dhcp = !mWisensorConfig.dhcp;
        updateDhcp();
        break;
      case R.id.saveButton:
        if (checkInput()) {
          updateConfig();
          showScanDialog();
        }
        break;
      case R.id.backView:
        finish();
        break;
      case R.id.ssidEditor:
        break;
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    if (compoundButton.getId() == R.id.cloudCheck) {
      useCloudServer(b);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Asks WifiManager to enable the original network with disableOthers set to true, so the phone
   * connects back to it.
   */
  private void restoreNetwork() {
    // Network IDs start at 0; -1 means none was recorded.
    if (mOriginNetworkID >= 0) {
      mWifiConnector.getWifiManager().enableNetwork(mOriginNetworkID, true);
    }
  }

  // Returns the first sensor access point that was not configured within the last SENSOR_WAIT_TIME ms
  private ScanResult getWiSensorScanResult(List<ScanResult> list) {
    // Matches either "WiSensor AP" exactly or "WiSensor" followed by exactly four non-space
    // characters, as the whole SSID. A BSSID written at 5000 ms is skipped at 5500, since 5000 +
    // 1000 > 5500, and becomes eligible again at 6000.
    final Pattern pattern = Pattern.compile("(WiSensor AP)|(WiSensor\\S{4})");
    if (list != null) {
      for (ScanResult result : list) {
        if (pattern.matcher(result.SSID).matches() &&
                !(mMultiConfig && mSensorConfigHistory.contains(result.BSSID)) &&
                !(mSensorWaitMap.containsKey(result.BSSID) && mSensorWaitMap.get(result.BSSID)
                        + SENSOR_WAIT_TIME > System.currentTimeMillis())) {
          return result;
        }
      }
    }

    return null;
  }

  /**
   * Runs the configuration as an AsyncTask state machine. doInBackground moves progress between
   * the step constants and publishes each change, and onProgressUpdate turns those into dialog
   * titles and toasts on the UI thread. A failed connection sends the loop back to scanning; a
   * written config or three failed writes ends it.
   */
  private void showScanDialog() {
    new AsyncTask<String, Object, String>() {
      SweetAlertDialog dialog;

      ScanResult curResult = null;
      SensorConfigController sensorConfigController;

      boolean apConnected = false;
      boolean sensorConnected = false;
      boolean configWritten = false;

      boolean isDone = false;

      final int PROGRESS_SCAN = 0;
      final int PROGRESS_CONNECT = 1;
      final int PROGRESS_CONNECT_SENSOR = 2;
      final int PROGRESS_WRITE_CONFIG = 3;
      final int WRITE_CONFIG_RETRY_MAX = 3;
      int write_config_retry = 0;
      final int PROGRESS_FINISHTED = 254;
      final int PROGRESS_INTERRUPTED = 255;

      int progress = PROGRESS_SCAN;

      boolean shutdown = false;

      // Starts with no permits; each step's callback releases one and that step's acquire consumes
      // it, so the loop waits for exactly one callback per step.
      Semaphore sem = new Semaphore(0);

      // Stops the loop from either thread. shutdown ends the while loop, the release frees a
      // blocked acquire, and cancel(true) interrupts the background thread so acquire may throw
      // instead. The dialog is dismissed if it is showing.
      protected void exit() {
        shutdown = true;
        sem.release();
        cancel(true);

        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is created on the UI thread here, before doInBackground runs, and is first
        // shown by the PROGRESS_SCAN update.
        dialog = new SweetAlertDialog(AddSensorConfigActivity.this);
      }

      @Override
      protected String doInBackground(String... strings) {
        WifiConnector.OnScanListener onScanListener = new WifiConnector.OnScanListener() {
          @Override
          public void onFinished() {
            curResult = getWiSensorScanResult(mWifiConnector.getWifiManager().getScanResults());

            sem.release();
          }
        };

        WifiConnector.OnWifiConnectListener onWifiConnectListener = new WifiConnector.OnWifiConnectListener() {
          @Override
          public void onResult(boolean result) {
            apConnected = result;

            sem.release();
          }
        };

        SensorConfigController.ConnnectSensorListener connnectSensorListener = new SensorConfigController.ConnnectSensorListener() {
          @Override
          public void onResult(boolean result) {
            sensorConnected = result;
            sem.release();
          }
        };

        SensorConfigController.WriteConfigListener writeConfigListener = new SensorConfigController.WriteConfigListener() {
          @Override
          public void onResult(boolean result) {
            configWritten = result;

            sem.release();
          }
        };

        // Drains any leftover permits so the first acquire waits for a real callback.
        sem.tryAcquire(sem.availablePermits());
        isDone = false;

        progress = PROGRESS_SCAN;
        publishProgress(progress, "搜索设备");

        // Each step starts an asynchronous operation and waits on the semaphore for its callback
        while (!shutdown) {
          switch (progress) {
            case PROGRESS_SCAN:
              // A scan that finds no eligible sensor leaves progress at PROGRESS_SCAN without
              // publishing. The loop then scans again until a sensor appears or the user cancels.
              curResult = null;

              mWifiConnector.scan(onScanListener);

              try {
                sem.acquire();
                if (!shutdown) {
                  if (curResult != null) {
                    progress = PROGRESS_CONNECT;
                    publishProgress(progress, "连接设备" + "(" + curResult.BSSID + ")");
                  } else {
                    progress = PROGRESS_SCAN;
                  }
                }
              } catch (InterruptedException e) {
                progress = PROGRESS_INTERRUPTED;
              }
              break;
            case PROGRESS_CONNECT:
              apConnected = false;

              // Joins the sensor's access point with an empty key; on failure the loop goes back
              // to scanning and shows a toast.
              mWifiConnector.connect(curResult, "", onWifiConnectListener);

              try {
                sem.acquire();
                if (!shutdown) {
                  if (apConnected) {
                    progress = PROGRESS_CONNECT_SENSOR;
                    publishProgress(progress, "建立连接");
                  } else {
                    progress = PROGRESS_SCAN;
                    publishProgress(progress, "搜索设备", "连接设备失败");
                  }
                }
              } catch (InterruptedException e) {
                e.printStackTrace();
                progress = PROGRESS_INTERRUPTED;
              }
              break;
            case PROGRESS_CONNECT_SENSOR:
              sensorConnected = false;
              // A new controller is created for each connection attempt and the write step reuses
              // it, so PROGRESS_WRITE_CONFIG must follow a successful PROGRESS_CONNECT_SENSOR.
              sensorConfigController = new SensorConfigController();
              sensorConfigController.connectSensor(connnectSensorListener);

              try {
                sem.acquire();
                if (!shutdown) {
                  if (sensorConnected) {
                    progress = PROGRESS_WRITE_CONFIG;
                    // mac takes the AP's BSSID, so the config and the result title name the
                    // device. The retry counter resets for each newly connected sensor.
                    mWisensorConfig.mac = curResult.BSSID;
                    write_config_retry = 0;
                    publishProgress(progress, "保存配置");
                  } else {
                    progress = PROGRESS_SCAN;
                    publishProgress(progress, "搜索设备", "建立连接失败");
                  }
                }
              } catch (InterruptedException e) {
                progress = PROGRESS_INTERRUPTED;
              }
              break;

            case PROGRESS_WRITE_CONFIG:
              configWritten = false;
              sensorConfigController.writeConfig(mWisensorConfig, 5000, writeConfigListener, mWisensorConfig.type);

              try {
                sem.acquire();
                // isDone is set before publishing, so the PROGRESS_FINISHTED update can choose
                // success or error. After the first and second failures the write repeats; the
                // third failure makes write_config_retry 3, which is not below
                // WRITE_CONFIG_RETRY_MAX, and the run ends as failed.
                isDone = configWritten;
                if (configWritten) {
                  progress = PROGRESS_FINISHTED;
                  sensorConfigController.reboot(mWisensorConfig);
                  publishProgress(progress, "配置成功" + "(" + mWisensorConfig.mac + ")");

                  // Records the success time so getWiSensorScanResult skips this sensor for
                  // SENSOR_WAIT_TIME.
                  mSensorWaitMap.put(curResult.BSSID, System.currentTimeMillis());
                } else {
                  write_config_retry++;
                  if (write_config_retry < WRITE_CONFIG_RETRY_MAX) {
                    progress = PROGRESS_WRITE_CONFIG;
                    publishProgress(progress, "保存配置", "保存配置失败，正在重试...");
                  } else {
                    progress = PROGRESS_FINISHTED;
                    publishProgress(progress, "配置失败" + "(" + mWisensorConfig.mac + ")");
                  }
                }
              } catch (InterruptedException e) {
                progress = PROGRESS_INTERRUPTED;
              }
              break;

            // Only sets shutdown; the task then goes on to restoreNetwork, and the dialog stays in
            // its success or error state.
            case PROGRESS_FINISHTED:
              shutdown = true;
              break;
            case PROGRESS_INTERRUPTED:
              exit();
              break;
          }
        }

        // Rejoins the original network once the loop exits, whether it finished, was cancelled or
        // was interrupted.
        restoreNetwork();
        return null;
      }

      @Override
      protected void onProgressUpdate(Object... values) {
        int progress;
        String message;
        String toast;

        if (values != null && values.length >= 1) {
          DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
              exit();
            }
          };

          progress = (Integer) values[0];
          message = values.length >= 2 ? (String) values[1] : null;
          toast = values.length >= 3 ? (String) values[2] : null;

          if (toast != null) {
            Toast.makeText(AddSensorConfigActivity.this, toast, Toast.LENGTH_SHORT).show();
          }

          if (message != null) {
            switch (progress) {
              case PROGRESS_SCAN:
                dialog.setTitleText(message);
                // While scanning, the dialog can be dismissed with back or a touch outside, which
                // calls exit. From the connect step on it is set non-cancelable, so the user can
                // no longer stop the run from the dialog.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnCancelListener(onCancelListener);

                // PROGRESS_SCAN is published again after a failure, which switches the dialog back
                // to the spinner and shows it only if it had been closed.
                dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                if (!dialog.isShowing()) {
                  dialog.show();
                }
                break;
              case PROGRESS_CONNECT:
              case PROGRESS_CONNECT_SENSOR:
              case PROGRESS_WRITE_CONFIG:
                dialog.setTitleText(message);
                dialog.setCancelable(false);
                dialog.setCancelClickListener(null);
                break;

              case PROGRESS_FINISHTED:
                if (isDone) {
                  dialog.setTitleText(message);
                  dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                } else {
                  dialog.setTitleText(message);
                  dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
                break;
            }
          }
        }
      }
    }.execute();
  }
}
