/*
 * Central constants: the log tag, the crash reporter app id, the update and data endpoints, and
 * the cloud host and port. Debug switches and version values are copied from the generated
 * BuildConfig, so they follow the build type.
 */
package com.lorvenor.wisensor.cloud;

public class Config {
    public static final String TAG = "WisensorCloud";
    public static final String APK_DOWNLOAD_URL = "version_url";

    public static final Boolean LOG_DEBUG = BuildConfig.ENABLE_DEBUG;
    public static final Boolean BUGLY_DEBUG = BuildConfig.ENABLE_DEBUG;
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    public static final String UPDATE_URL = "http://www.sensorcloud.example/Public/app/update.json";
    public static final String CLOUD_HOST = "203.0.113.10";
    public static final String CNKQB_DATA_ROOT = "http://data.sensorcloud.example:8080";
    public static final String CNKQB_UPDATE_ROOT = "http://www.sensorcloud.example";
    public static final int CLOUD_PORT = 8089;
    public static final int VERSION_CODE = BuildConfig.VERSION_CODE;
    public static final String VERSION_NAME = BuildConfig.VERSION_NAME;
}
