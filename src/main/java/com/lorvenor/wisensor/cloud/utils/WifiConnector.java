/*
 * Wraps the system WifiManager to join a network, given either a scan result or an SSID and
 * password, and to run Wi-Fi scans, reporting each outcome through a one-shot callback. A public
 * connect builds a WifiConfiguration, choosing the security settings from the scan result's
 * capabilities string. The private connect then reuses or adds the network, disables the current
 * one, enables the new one, and stores the listener with the quoted SSID. A single lazily
 * registered broadcast receiver matches network-state broadcasts against that SSID and scan-result
 * broadcasts against the pending scan listener, firing each once and clearing it. Only one connect
 * listener and one scan listener are held at a time, so a new call overwrites the pending one.
 */
package com.lorvenor.wisensor.cloud.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于连接Wifi
 */

public class WifiConnector {
    private static final String TAG = "Wifi Connecter";

    /**
     * Context the receiver is registered on and unregistered from; both calls go through this same
     * context.
     */
    private Context mContext;
    /**
     * 系统wifi
     */
    private WifiManager mWifiManager;
    /**
     * 当连接成功或失败时的监听回调
     */
    private OnWifiConnectListener mOnWifiConnectListener = null;
    /**
     * 当Scan完成时的监听回调
     */
    private OnScanListener mOnScanListener = null;

    /**
     * 当前正在连接的SSID(连接完成后置为null)
     */
    private String mCurrentSSID = null;
    /**
     * 当前正在连接的BSSID，如果非null表示正在连接该BSSID, 否则表示正在连接SSID
     */
    private String mCurrentBSSID = null;
    /**
     * 标记是否已经注册广播
     */
    private boolean hasRegisterReceiver = false;
    /**
     * Created on the first registerReceiver call and shared by connection tracking and scan
     * tracking.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    public WifiConnector(Context context) {
        mContext = context;
        // The WifiManager comes from the application context, while the given context is kept only
        // for receiver registration.
        mWifiManager = (WifiManager) context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
    }

    public void destroy() {
        // Unregisters only when a receiver was created and registered; any pending listeners are
        // dropped without being called.
        if (mBroadcastReceiver != null && hasRegisterReceiver) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * 获取系统wifi
     */
    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * 注册广播接收器(自动忽略已经注册广播接收器)
     */
    private boolean registerReceiver() {
        // Built once and reused, so repeated connects and scans share one receiver instance.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // Broadcasts are ignored unless a connect is pending. mCurrentSSID holds
                        // the quoted SSID from the configuration, such as "\"Office\"", so only
                        // extra info equal to that exact string matches.
                        if (networkInfo != null && mCurrentSSID != null) {
                            if (mCurrentSSID.equals(networkInfo.getExtraInfo())) {
                                if (networkInfo.isConnected()) {
                                    if (mOnWifiConnectListener != null) {
                                        // The listener and SSID are cleared together, so a later
                                        // broadcast for the same network does not report a second
                                        // time.
                                        mOnWifiConnectListener.onResult(true);
                                        mOnWifiConnectListener = null;
                                        mCurrentSSID = null;
                                    }
                                } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                                    // The attempt failed, for example on a wrong password.
                                    if (mOnWifiConnectListener != null) {
                                        mOnWifiConnectListener.onResult(false);
                                        mOnWifiConnectListener = null;
                                        mCurrentSSID = null;
                                    }
                                }
                            }
                        }
                    } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                        if (mOnScanListener != null) {
                            // One-shot: the scan listener is cleared after its first scan-results
                            // broadcast.
                            mOnScanListener.onFinished();
                            mOnScanListener = null;
                        }
                    }
                }
            };
        }
        if (!hasRegisterReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // registerReceiver returns the current matching sticky intent, or null. Registration
            // counts as successful only when an intent comes back, and the flag stops later calls
            // from registering again.
            Intent intent = mContext.registerReceiver(mBroadcastReceiver, intentFilter);
            hasRegisterReceiver = intent != null;
        }
        return hasRegisterReceiver;
    }

    /**
     * wifi加密方式
     */
    public enum SecurityType {
        SECURITY_NONE,
        SECURITY_WEP,
        SECURITY_PSK,
        SECURITY_EAP,
    }

    /**
     * 用于获取加密方式
     *
     * @param scanResult
     * @return
     */
    private static SecurityType getSecurityType(ScanResult scanResult) {
        // Substrings are checked in order and the first hit wins: "[WPA2-PSK-CCMP][ESS]" gives
        // PSK, "[WPA2-EAP-CCMP]" gives EAP, and "[ESS]" or a null string gives NONE.
        String capabilities = scanResult.capabilities;
        if (capabilities != null) {
            if (capabilities.contains("WEP")) {
                return SecurityType.SECURITY_WEP;
            } else if (capabilities.contains("PSK")) {
                return SecurityType.SECURITY_PSK;
            } else if (capabilities.contains("EAP")) {
                return SecurityType.SECURITY_EAP;
            }
        }
        return SecurityType.SECURITY_NONE;
    }

    /**
     * 创建对某个特定wifi的配置
     *
     * @param scanResult
     * @return
     */
    private WifiConfiguration createWifiConfiguration(ScanResult scanResult, String password) {
        SecurityType securityType = getSecurityType(scanResult);
        if (securityType != SecurityType.SECURITY_NONE) {
            // Any secured type, EAP included, needs a non-empty password; EAP then still returns
            // null at the switch default.
            if (password == null || password.isEmpty()) {
                Log.w(TAG, "Failed to create WifiConfiguration: empty password in " + securityType + " network");
                return null;
            }
        }
        // Create WifiConfiguration.
        WifiConfiguration wcfg = new WifiConfiguration();
        wcfg.SSID = quote(scanResult.SSID);
        // Pins the configuration to the scanned access point as well as to its quoted SSID.
        wcfg.BSSID = scanResult.BSSID;
        switch (securityType) {
            case SECURITY_NONE:
                wcfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case SECURITY_WEP:
                wcfg.hiddenSSID = true;
                wcfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wcfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wcfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wcfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wcfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wcfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wcfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                // If password is a valid WEP key, no quotes are required.
                if (((password.length() == 10 || password.length() == 26 || password.length() == 58) &&
                        password.matches("[0-9A-Fa-f]*"))) {
                    // For example, "1A2B3C4D5E" (10 hex digits) is stored as is, while "hello" is
                    // stored as "\"hello\"", that is, as an ASCII key.
                    wcfg.wepKeys[0] = password;
                } else {
                    wcfg.wepKeys[0] = '"' + password + '"';
                }
                break;
            case SECURITY_PSK:
                wcfg.hiddenSSID = true;
                wcfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wcfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wcfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wcfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wcfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wcfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                // If password is a valid PSK, no quotes are required.
                if (password.matches("[0-9A-Fa-f]{64}")) {
                    // Exactly 64 hex digits are stored raw; any other passphrase, such as
                    // "mypassword", is stored as "\"mypassword\"".
                    wcfg.preSharedKey = password;
                } else {
                    wcfg.preSharedKey = '"' + password + '"';
                }
                break;
            default:
                // Only SECURITY_EAP reaches this case, since the other three types are handled
                // above.
                Log.w(TAG, "Failed to create WifiConfiguration:" + securityType + " not supported yet");
                return null;
        }
        return wcfg;
    }

    /**
     * 获取特定ssid的wifi配置, 如果当前未发现该wifi信号, 返回null
     *
     * @param ssid
     * @return
     */
    private WifiConfiguration createWifiConfiguration(String ssid, String password) {
        // Returns null when the SSID is absent from the latest scan results, and connect then
        // reports false.
        ScanResult result = getScanResult(ssid);
        if (result != null) {
            return createWifiConfiguration(result, password);
        }
        return null;
    }

    /**
     * 连接特定的wifi
     *
     * @param scanResult
     * @param password
     * @param listener
     */
    public void connect(ScanResult scanResult, String password, OnWifiConnectListener listener) {
        // Failures call the listener synchronously, before this method returns.
        if (scanResult.BSSID == null || scanResult.SSID == null) {
            listener.onResult(false);
            return;
        }
        WifiInfo wifiInfo = getWifiInfo();
        // Already joined to this exact access point (same BSSID and quoted SSID), so success is
        // reported without touching any configuration.
        if (wifiInfo != null && scanResult.BSSID.equals(wifiInfo.getBSSID()) &&
                quote(scanResult.SSID).equals(wifiInfo.getSSID())) {
            listener.onResult(true);
        } else {
            mCurrentBSSID = scanResult.BSSID;
            // A null configuration, for example from a missing password, reaches the private
            // connect, which reports false.
            connect(createWifiConfiguration(scanResult, password), listener);
        }
    }

    /**
     * 连接特定ssid的wifi
     *
     * @param ssid
     * @param password
     * @param listener
     */
    public void connect(String ssid, String password, OnWifiConnectListener listener) {
        WifiInfo wifiInfo = getWifiInfo();
        // Only the SSID is compared, so a connection to any access point with that name counts as
        // success.
        if (wifiInfo != null && wifiInfo.getSSID().equals(quote(ssid))) {
            listener.onResult(true);
        } else {
            mCurrentBSSID = null;
            connect(createWifiConfiguration(ssid, password), listener);
        }
    }

    /**
     * 连接特定wifi配置
     *
     * @param wcfg
     * @param listener
     */
    private void connect(WifiConfiguration wcfg, OnWifiConnectListener listener) {
        // Each early failure reports false at once and leaves any earlier pending listener and
        // SSID in place.
        if (wcfg == null) {
            listener.onResult(false);
            return;
        }
        if (!isWifiEnable()) {
            listener.onResult(false);
            return;
        }
        // Add network to configured networks.
        int netId = -1;
        // From API 23 on, a saved entry with the same quoted SSID is reused by its networkId;
        // otherwise, or when none is found, the configuration is added as new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WifiConfiguration wcfg0 = getWifiConfiguration(wcfg.SSID);
            if (wcfg0 != null && wcfg0.networkId != -1) {
                netId = wcfg0.networkId;
            }
        }
        if (netId == -1) {
            netId = mWifiManager.addNetwork(wcfg);
        }
        if (netId == -1) {
            listener.onResult(false);
            return;
        }
        //失活并保存之前的网络配置
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            // The current network is disabled and the configuration saved before the new network
            // is enabled.
            mWifiManager.disableNetwork(wifiInfo.getNetworkId());
            mWifiManager.saveConfiguration();
        }
        // Enable this network.
        boolean enabled = mWifiManager.enableNetwork(netId, true);
        if (!enabled) {
            listener.onResult(false);
            return;
        }
        // 监听连接结果
        if (registerReceiver()) {
            mOnWifiConnectListener = listener;
            mCurrentSSID = wcfg.SSID;
        } else {
            listener.onResult(false);
        }
    }

    /**
     * 获取已经配置的Wifi列表
     *
     * @return
     */
    protected List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        // A null list becomes an empty list, so callers can always iterate over it.
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /***
     * 获取当前连接的Wifi的信息
     *
     * @return
     */
    public WifiInfo getWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 获取当前连接的SSID
     *
     * @return
     */
    public String getSSID() {
        WifiInfo wifiInfo = getWifiInfo();
        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        // Only a reported SSID that starts with a quote is returned, unquoted: "\"Home\"" becomes
        // "Home", while an unquoted value gives null.
        return ssid != null && ssid.startsWith("\"") ? trimQuotes(ssid) : null;
    }

    /**
     * 判断是否已经连接Wifi
     *
     * @return
     */
    public boolean isActive() {
        // True only when getSSID found a quoted SSID.
        return getSSID() != null;
    }

    /**
     * 判断Wifi是否可用
     *
     * @return
     */
    public boolean isWifiEnable() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 启用或关闭wifi
     */
    public boolean setWifiEnabled(boolean enabled) {
        return mWifiManager.setWifiEnabled(enabled);
    }

    /**
     * 获取ssid对应的wifi配置, 如果未在已经配置网络中找到该ssid, 返回null
     *
     * @param ssid
     * @return
     */
    protected WifiConfiguration getWifiConfiguration(String ssid) {
        // Linear search that returns the first saved entry whose SSID equals the quoted ssid
        // exactly.
        for (WifiConfiguration element : getConfiguredNetworks()) {
            // Saved SSIDs are quoted, so ssid must be passed in quoted form. Some saved entries,
            // such as passpoint ones, have no SSID.
            if (ssid.equals(element.SSID)) {
                return element;
            }
        }
        return null;
    }

    /**
     * 从当前Scan的列表中获取某个Wifi的信息
     *
     * @param ssid
     * @return
     */
    protected ScanResult getScanResult(String ssid) {
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            // Compares raw, unquoted SSIDs; when several access points share a name, the first one
            // in the list is returned.
            if (scanResult.SSID.equals(ssid)) {
                return scanResult;
            }
        }
        return null;
    }

    // Meant for constructing the Android system specific wifi ssid, which is wrapped in double quotes.
    public static String quote(String string) {
        // Null or empty input gives "", not a pair of quotes.
        if (string == null || string.isEmpty()) {
            return "";
        }
        return "\"" + string + "\"";
    }

    // Used for converting Android system specific wifi ssid to normal string.
    public static String trimQuotes(String str) {
        // Strips every leading and trailing quote character, so "\"\"a\"" becomes "a"; an empty
        // string is returned unchanged.
        return str.isEmpty() ? str : str.replaceAll("^\"*", "").replaceAll("\"*$", "");
    }

    /**
     * 开始检索可用wifi
     */
    public void scan(OnScanListener listener) {
        // Short-circuits, so a scan starts only when Wi-Fi is on and the receiver is registered.
        // Any failure calls onFinished at once, so that callback does not guarantee fresh results.
        if (!isWifiEnable() || !registerReceiver() || !mWifiManager.startScan()) {
            listener.onFinished();
        } else {
            mOnScanListener = listener;
        }
    }

    // ---------------------- 回调接口 -------------------------

    public interface OnWifiConnectListener {
        /**
         * b is true once connected, or if already connected. It is false on any setup failure or
         * when the network disconnects instead of connecting.
         */
        void onResult(boolean b);
    }

    public interface OnScanListener {
        /**
         * Carries no data; it fires both when results arrive and when a scan could not be started.
         */
        void onFinished();
    }
}
