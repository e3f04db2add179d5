package com.lorvenor.wisensor.cloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.lorvenor.wisensor.cloud";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 103;
    public static final String VERSION_NAME = "1.0.0";
    // Fields from build type: debug
    public static final boolean ENABLE_DEBUG = true;
}
