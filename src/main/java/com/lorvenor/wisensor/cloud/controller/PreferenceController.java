/*
 * Keeps app and per-user state in Android SharedPreferences, with an in-memory copy of the user
 * bean, the event list and the event update time. Values go through one pair of
 * readPreference/writePreference helpers: strings and primitive wrappers use the matching typed
 * getters and putters, and anything else is stored as a JSON string through Gson. The user bean
 * lives in the "app" file, while events and their update time live in a file named after the
 * current user, so login must run after the user bean is set to load that user's data. Search
 * history is a separate string set in the "search" file.
 */
package com.lorvenor.wisensor.cloud.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorvenor.wisensor.cloud.bean.EventBean;
import com.lorvenor.wisensor.cloud.bean.UserBean;
import com.lorvenor.wisensor.cloud.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferenceController {
    private static final String TAG = "PreferenceController";

    private static volatile PreferenceController instance = null;

    private static final String DEFAULT_PREF_FILE= "app";
    private static final String DEFAULT_USER_PREF= "user_";

    private UserBean mUserBean = null;

    private Context mContext;
    /**
     * Dates inside stored JSON, such as event times, are written and parsed with this pattern, so
     * stored strings in another pattern would not parse.
     */
    private Gson mGsonParser = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private long   mEventUpdateTime = 0;
    private List<EventBean> mEventList = new ArrayList<>();

    /**
     * Name of the user whose events are loaded; empty means none, so login reloads whenever the
     * bean's user differs from it.
     */
    private String mCurUser = "";

    private PreferenceController(Context context){
        mContext = context;
        init();
    }

    public static PreferenceController getInstance(Context context){
        if (instance == null) {
            synchronized (PreferenceController.class){
                if (instance == null) {
                    instance = new PreferenceController(context);
                }
            }
        }
        return instance;
    }

    private void init(){
        // The default's class decides the read path: UserBean is not a primitive wrapper, so the
        // JSON branch parses it, and a missing or unparseable value leaves the empty-named default
        // bean.
        mUserBean = (UserBean) readPreference("UserBean", new UserBean(""));

        // A logged-in bean without an API key is replaced by, and saved as, a fresh bean carrying
        // only the user name.
        if (mUserBean.isLogin() && StringUtils.isEmptyOrNull(mUserBean.getApiKey())) {
            setUserBean(new UserBean(mUserBean.getUser()));
        }
    }

    public void login(){
        // Reloading is skipped when the same user logs in again, so the in-memory event list is
        // not overwritten by the stored copy.
        if (!mCurUser.equals(mUserBean.getUser())){
            mCurUser = mUserBean.getUser();
            // The per-user file name is "user_" plus the user name, e.g. user "u1" reads the file
            // "user_u1".
            String domain = getCurrentDomain();

            mEventUpdateTime = (long)readPreference(domain, "EventUpdateTime", 0L);
            // With nothing stored for this user, the current time in seconds is stamped and saved,
            // e.g. 5000 ms becomes 5.
            if (mEventUpdateTime == 0){
                setEventUpdateTime(new Date().getTime()/1000);
            }

            // With no stored list, Gson returns null for the empty string and the empty ArrayList
            // default is used; Gson builds a List-typed value as an ArrayList, which the cast
            // relies on.
            mEventList = (ArrayList<EventBean>) readPreference(domain, "EventList", new TypeToken<List<EventBean>>(){}.getType(),new ArrayList<EventBean>());
        }
    }

    /**
     * Clears only memory; the stored per-user data and the saved UserBean stay as they are, so a
     * later login of the same user reloads them.
     */
    public void logout(){
        mEventList = new ArrayList<>();
        mEventUpdateTime = new Date().getTime()/1000;
        mUserBean = new UserBean("");

        mCurUser = "";
    }

    public void setUserBean(UserBean ub){
        mUserBean = ub;
        writePreference("UserBean", ub);
    }

    protected String getCurrentDomain(){
        return DEFAULT_USER_PREF + mUserBean.getUser();
    }

    public UserBean getUserBean(){
        return mUserBean;
    }

    public long getEventUpdateTime(){
        return mEventUpdateTime;
    }
    public void setEventUpdateTime(long t){
        mEventUpdateTime = t;
        writePreference(getCurrentDomain(), "EventUpdateTime", t);
    }
    /**
     * Keeps mEventList in time order: an event not older than the last one is just appended,
     * otherwise the whole list is re-sorted by EventBean's natural ordering. E.g. last at 2000 ms
     * and new at 1500 ms gives needSort true. The full list is then saved.
     */
    public void addEvent(EventBean bean){
        boolean needSort;
        if (!mEventList.isEmpty()){
            needSort = getlastEvent().getTime().getTime() > bean.getTime().getTime();
        }else{
            needSort = false;
        }

        mEventList.add(bean);
        if (needSort){
            Collections.sort(mEventList);
        }

        writePreference(getCurrentDomain(), "EventList", mEventList);
    }

    /**
     * Expects eventlist already in time order and compares only its first element with the current
     * last event; an empty list changes and writes nothing.
     */
    public void addSortedEventList(List<EventBean> eventlist){
        if (!eventlist.isEmpty()) {
            boolean needSort;
            if (!mEventList.isEmpty()) {
                needSort = getlastEvent().getTime().getTime() > eventlist.get(0).getTime().getTime();
            } else {
                needSort = false;
            }

            mEventList.addAll(eventlist);
            if (needSort) {
                Collections.sort(mEventList);
            }

            writePreference(getCurrentDomain(), "EventList", mEventList);
        }
    }
    /**
     * Persists the list after callers change events held in the list returned by getEventList.
     */
    public void saveEvent(){
        writePreference(getCurrentDomain(), "EventList", mEventList);
    }
    /**
     * Returns the live list, not a copy; changes show in memory at once but are stored only by
     * saveEvent or the add methods.
     */
    public List<EventBean> getEventList(){
        return mEventList;
    }

    /**
     * Scans from newest to oldest and returns the most recent event whose isChecked is false, or
     * null when every event is checked or the list is empty.
     */
    public EventBean getLastUncheckEvent(){
        int size = mEventList.size();
        for (int i = size - 1; i >= 0; --i){
            EventBean bean = mEventList.get(i);
            if (!bean.isChecked()) {
                return bean;
            }
        }

        return null;
    }
    public EventBean getlastEvent(){
        return mEventList.isEmpty() ? null : mEventList.get(mEventList.size() - 1);
    }


    /**
     * Unlike the other reader, parse errors are not caught here; a missing key gives the empty
     * string, for which Gson returns null, and so the default.
     */
    protected Object readPreference(String which, String key, Type type, Object defaultValue){
        SharedPreferences prefs = mContext.getSharedPreferences(which, Context.MODE_PRIVATE);
        String jsonString = prefs.getString(key, "");

        Object o = mGsonParser.fromJson(jsonString, type);
        return o == null ? defaultValue : o;
    }

    protected Object readPreference(String which, String key, Object defaultval) {
        SharedPreferences prefs = mContext.getSharedPreferences(which, Context.MODE_PRIVATE);

        // The default's runtime type picks the typed getter, so the default must have the same
        // type the key was written with.
        Object ret = defaultval;
        if (defaultval instanceof String) {
            ret = prefs.getString(key, (String) defaultval);
        } else if (defaultval instanceof Integer) {
            ret = prefs.getInt(key, (Integer) defaultval);
        } else if (defaultval instanceof Boolean) {
            ret = prefs.getBoolean(key, (Boolean) defaultval);
        } else if (defaultval instanceof Long) {
            ret = prefs.getLong(key, (Long) defaultval);
        } else if (defaultval instanceof Float) {
            ret = prefs.getFloat(key, (Float) defaultval);
        } else {
            try {
                // Other types are stored as JSON and parsed into the default value's class
                String jsonString = prefs.getString(key, "");
                // Parse failures are swallowed and the default is returned unchanged.
                Object o = jsonString.isEmpty() ? null : mGsonParser.fromJson(jsonString, ret.getClass());
                if (o != null) {
                    ret = o;
                }
            }catch (Exception ignored){

            }
        }
        return ret;
    }

    protected Object readPreference(String key, Object defaultval){
        return readPreference(DEFAULT_PREF_FILE, key, defaultval);
    }

    protected void writePreference(String which, String key, Object obj){
        SharedPreferences prefs = mContext.getSharedPreferences(which, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (obj instanceof String ) {
            editor.putString(key, (String)obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        }  else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else {
            String jsObj = mGsonParser.toJson(obj);
            editor.putString(key, jsObj);
        }

        // apply updates memory at once and writes to disk in the background, so no write error
        // reaches the caller.
        editor.apply();
    }

    protected void writePreference(String key, Object obj){
        writePreference(DEFAULT_PREF_FILE, key, obj);
    }

    public Set<String> getSearchHistory(){
        SharedPreferences prefs = mContext.getSharedPreferences("search", Context.MODE_PRIVATE);
        return prefs.getStringSet("history", new HashSet<String>());
    }

    public void putSearchHisotry(String string){
        SharedPreferences prefs = mContext.getSharedPreferences("search", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A copy is edited because the set returned by getStringSet must not be modified; as a set
        // it also drops a repeated entry and keeps no order.
        Set<String> originSet = new HashSet<>(getSearchHistory());
        originSet.add(string);

        editor.putStringSet("history", originSet);
        editor.apply();
    }

    public void cleanSearchHistory(){
        SharedPreferences prefs = mContext.getSharedPreferences("search", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove("history");
        editor.apply();
    }
}
