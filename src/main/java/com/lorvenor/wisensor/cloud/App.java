/*
 * Starts crash reporting with the Config settings when the process is created, exposes the single
 * instance statically, and holds an in-memory cache whose entries are handed over once.
 */
package com.lorvenor.wisensor.cloud;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

public class App extends Application {
    private static App instance = null;
    private HashMap<String, Object> mCacheMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), Config.BUGLY_APP_ID, Config.BUGLY_DEBUG);

        instance = this;
    }

    public static App getApp() {
        // Null until onCreate has run.
        return instance;
    }

    public void push(String cacheKey, Object cacheObj) {
        mCacheMap.put(cacheKey, cacheObj);
    }

    /**
     * Returns the entry and removes it, so a second pop of the same key gets null.
     */
    public Object pop(String cacheKey) {
        Object obj = mCacheMap.get(cacheKey);
        if (obj != null) {
            mCacheMap.remove(cacheKey);
        }
        return obj;
    }
}
