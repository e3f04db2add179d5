/*
 * Talks to the sensor cloud through one process-wide instance that owns an OkHttp client, a single
 * background thread and a Handler. The polling calls getSensorUpdate, getSensorEvent and
 * getSensorAlarm block the caller, send the last updateTime the server returned, and advance it
 * only after a whole reply parses, so each poll asks for changes since the previous one. History
 * and type lookups run on the background thread one at a time, in submission order, and post
 * results back through the Handler. getSensorUpdate fills sensorBeanMap, which getSensorAlarm and
 * getSensorType read, so alarms attach only to sensors already fetched.
 */
package com.lorvenor.wisensor.cloud.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lorvenor.wisensor.cloud.Config;
import com.lorvenor.wisensor.cloud.bean.AlarmBean;
import com.lorvenor.wisensor.cloud.bean.EventBean;
import com.lorvenor.wisensor.cloud.bean.SensorBean;
import com.lorvenor.wisensor.cloud.bean.SensorDataBean;
import com.lorvenor.wisensor.cloud.utils.DateUtils;
import com.lorvenor.wisensor.protocol.WiSensorType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudController {
	private static final String TAG = "CloudController";

	public static final int REQUEST_SENSOR_DATA_HISTORY_DAY = 0;
	public static final int REQUEST_SENSOR_DATA_HISTORY_WEEK = 1;
	public static final int REQUEST_SENSOR_DATA_HISTORY_MONTH = 2;

	// Cloud API
	private static final String CLOUD_URL_ROOT = "http://cloud-api.example:8080/api";
	private static final String CLOUD_API_LOGIN = CLOUD_URL_ROOT + "/login";
    private static final String CLOUD_API_UPDATE = CLOUD_URL_ROOT + "/sensor/update";
    private static final String CLOUD_API_HISTORY = CLOUD_URL_ROOT + "/sensor/history";
    private static final String CLOUD_API_TYPE = CLOUD_URL_ROOT + "/sensor/type";
    private static final String CLOUD_API_EVENT = CLOUD_URL_ROOT + "/sensor/event";
    private static final String CLOUD_API_ALARM = CLOUD_URL_ROOT + "/sensor/alarm";

	private static final int MESSAGE_HISTORY = 2;
	private static final int MESSAGE_TYPE = 3;

	private static volatile CloudController instance = null;

	private final OkHttpClient httpClient;
	private final ExecutorService httpExecutor;
	/**
	 * Bound to the thread that first calls getInstance, so listener callbacks run there.
	 */
	private Handler httpHandler;

	// for history
	private volatile SensorDataHistoryListener sensorDataHistoryListener = null;
	
	public interface SensorDataHistoryListener {
		void onUpdated(int flag, HashMap<Long, SensorDataBean> map);
	}

	// last data updating time of sensor data
	private long mLastUpdateTime;
	private ConcurrentHashMap<String, SensorBean> sensorBeanMap;

	// Last update time of alarms
	private long mAlarmLastUpdateTime;
	/**
	 * Every alarm seen so far, by id, kept across polls so a sensor can be re-linked when only its
	 * mapping changes; touched only under mAlarmUpdateLock.
	 */
	private HashMap<Integer, AlarmBean> mAlarmBeanMap;
	private static int SENSOR_DATA_UPDATE_PERIOD_MS = 60 * 1000;

	/**
	 * One lock per polling call keeps each poll's timestamp read, request and timestamp update
	 * together, while different polls may still run at the same time.
	 */
	private Object mUpdateLock = new Object();
	private Object mEventUpdateLock = new Object();
	private Object mAlarmUpdateLock = new Object();
	
	private PreferenceController mPreferenceController;

	private CloudController(Context context) {
		httpClient = new OkHttpClient();
		// Keeps up to two idle connections alive for 60 s so that repeated polls can reuse them.
		httpClient.setConnectionPool(new ConnectionPool(2, SENSOR_DATA_UPDATE_PERIOD_MS));
		httpClient.setConnectTimeout(5, TimeUnit.SECONDS);
		httpClient.setReadTimeout(30, TimeUnit.SECONDS);

		httpExecutor = Executors.newSingleThreadExecutor();

		mLastUpdateTime = 0;
		sensorBeanMap = new ConcurrentHashMap<String, SensorBean>();

		mAlarmLastUpdateTime = 0;
		mAlarmBeanMap = new HashMap<Integer, AlarmBean>();
		
		// The no-argument Handler uses the current thread's Looper, so the first getInstance call
		// must come from a thread that has one; otherwise construction throws.
		httpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_HISTORY:
					// The listener is read when the message arrives, so a reply is dropped if the
					// listener was cleared meanwhile, and goes to the newer listener if it was
					// replaced.
					if (sensorDataHistoryListener != null) {
						@SuppressWarnings("unchecked")
						HashMap<Long, SensorDataBean> map = (HashMap<Long, SensorDataBean>) msg.obj;
						int flag = msg.arg1;
						sensorDataHistoryListener.onUpdated(flag, map);
					}
					break;
				case MESSAGE_TYPE:
					// Each lookup's reply carries its own listener, so lookups may overlap.
					@SuppressWarnings("unchecked")
					Pair<SensorTypeListener, WiSensorType> result = (Pair<SensorTypeListener, WiSensorType>) msg.obj;
					result.first.onResult(result.second);
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};

		mPreferenceController = PreferenceController.getInstance(context);
	}

	/**
	 * Only the Context of the first call is used; later arguments are ignored.
	 */
	public static CloudController getInstance(Context context) {
		if (instance == null) {
			synchronized (CloudController.class) {
				if (instance == null) {
					instance = new CloudController(context);
				}
			}
		}

		return instance;
	}

	// URL-encode a query parameter value
	private static String encodeParam(String value) {
		// String.valueOf turns null into the text "null", so a null argument is sent as that word
		// instead of failing; Java always supports UTF-8, so the fallback is not expected to run.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	// login
	public String login(String user, String password) {
		String ret;
		String url = CLOUD_API_LOGIN + "?user=" + encodeParam(user) + "&password=" + encodeParam(password);
		String resp = doRequest(url);
		// A failed request, an unparseable reply or a missing APIKEY all end as null.
		try {
			JSONObject object = new JSONObject(resp);
			ret = object.getString("APIKEY");
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	public String getLastError() {
		return "";
	}

	// Update Sensor Data
	public List<SensorBean> getSensorUpdate() {
		synchronized (mUpdateLock) {
			String apiKey = mPreferenceController.getUserBean().getApiKey();
			List<SensorBean> ret = new LinkedList<SensorBean>();
			// A timestamp of 0 asks for every sensor; later calls send the updateTime the server
			// last returned.
			String url = CLOUD_API_UPDATE + "?APIKEY=" + apiKey + "&updateTime=" + mLastUpdateTime;
			String resp = doRequest(url);
			if (resp != null) {
				try {
					JSONObject object = new JSONObject(resp);
					JSONArray array = object.getJSONArray("sensors");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						String mac = jobj.optString("mac", "");
						if (!mac.isEmpty()) {
                            // Existing beans are updated in place, so references held by callers
                            // see new data; entries without a mac are skipped.
                            SensorBean sensorBean = sensorBeanMap.get(mac);
                            if (sensorBean == null) {
                                sensorBean = new SensorBean(mac);
                                sensorBeanMap.put(mac, sensorBean);
                            }
                            sensorBean.updateData(jobj);
                            ret.add(sensorBean);
						}
					}
					// Read only after every sensor parsed; if one entry fails, the beans before it
					// stay updated and are returned, but the timestamp is kept and the next poll
					// requests the same window again.
					mLastUpdateTime = object.getLong("updateTime");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		}
	}

	// Reset last update time
	public void resetUpdateTime() {
		mLastUpdateTime = 0;
	}

	// SensorBean getter
	public SensorBean getSensorBean(String mac) {
		return sensorBeanMap.get(mac);
	}

	public Collection<SensorBean> getAllSensorBean() {
		return sensorBeanMap.values();
	}

	// setter of SensorDataHistoryListener 
	public void setSensorDataHistoryListener(SensorDataHistoryListener listener) {
		this.sensorDataHistoryListener = listener;
	}

	// get history data
	public Collection<SensorDataBean> getSensorDataHisthory(String mac, long from, long to, String unit) {
		String apiKey = mPreferenceController.getUserBean().getApiKey();
		// Separators are stripped from the MAC, so AA:BB-CC becomes AABBCC; unlike
		// getSensorDataHistory, this call blocks the caller.
		String url = CLOUD_API_HISTORY + "/" + mac.replaceAll("[-:]", "") + "?APIKEY=" + apiKey + "&from=" + from + "&to=" + to + "&unit=" + unit;
		String resp = doRequest(url);

		if (resp != null) {
			HashMap<String, SensorDataBean> map = new HashMap<String, SensorDataBean>();
			try {
				JSONObject responceObject = new JSONObject(resp);
				JSONArray array = responceObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					SensorDataBean dataBean = SensorDataBean.create(object);
					if (dataBean != null) {
						// Keyed by the time text, so two readings with the same time keep only the
						// later one, and the values come back in hash order, not time order.
						map.put(dataBean.getTime(), dataBean);
					}
				}
				return map.values();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return Collections.<SensorDataBean> emptyList();
	}

	public void getSensorDataHistory(final String mac, final int flag) {
		final String apiKey = mPreferenceController.getUserBean().getApiKey();
		httpExecutor.submit(new Runnable() {
			@Override
			public void run() {
				String from = null, unit = null;
				switch (flag) {
				case REQUEST_SENSOR_DATA_HISTORY_DAY:
					// from is in seconds since the epoch: at 1,000,000,000 ms the day range gives
					// (1,000,000,000 - 86,400,000) / 1000 = 913600.
					from = "" + (DateUtils.addHour(-24).getTime() / 1000);
					unit = "hour";
					break;
				case REQUEST_SENSOR_DATA_HISTORY_WEEK:
					from = "" + (DateUtils.addDay(-7).getTime() / 1000);
					unit = "day";
					break;
				case REQUEST_SENSOR_DATA_HISTORY_MONTH:
					from = "" + (DateUtils.addDay(-30).getTime() / 1000);
					unit = "day";
					break;
				default:
					// Thrown inside the submitted task, so the Future holds it and no message is
					// posted; the listener never hears about an unsupported flag.
					throw new RuntimeException("Unsupported flag " + flag);
				}

				String url = CLOUD_API_HISTORY + "/" + mac.replaceAll("[-:]", "");

				// Unlike the synchronous history call, the key, start and unit travel as request
				// headers, not query parameters.
				Request request = new Request.Builder().url(url).header("APIKEY", apiKey).header("from", from)
						.header("unit", unit).build();

				Response response;
				String responceString = null;
				HashMap<Long, SensorDataBean> dataMap = new HashMap<Long, SensorDataBean>();
				try {
					response = httpClient.newCall(request).execute();
					if (response.isSuccessful()) {
						responceString = response.body().string();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						JSONObject responceObject = new JSONObject(responceString);
						JSONArray array = responceObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String timeString = object.optString("time", "");
							SensorDataBean dataBean = SensorDataBean.create(object);
							if (!timeString.isEmpty() && dataBean != null) {
								try {
									// Times are parsed in the device's default time zone and keyed
									// by millisecond; rows with an empty or unparseable time are
									// left out.
									dataMap.put(dateFormat.parse(timeString).getTime(), dataBean);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						response.body().close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Posted even after a failure, so for a supported flag the listener always gets a
				// reply, possibly an empty map.
				Message msg = new Message();
				msg.what = MESSAGE_HISTORY;
				msg.obj = dataMap;
				msg.arg1 = flag;
				httpHandler.sendMessage(msg);
			}
		});
	}

	// sensor type lookup
	public interface SensorTypeListener {
        void onResult(WiSensorType type);
	}

	public void getSensorType(final String mac, final SensorTypeListener listener) {
		// A cached sensor answers at once on the caller's thread; otherwise the listener is called
		// later on the Handler thread, so callers must handle both cases.
		SensorBean sensorBean = getSensorBean(mac);
		if (sensorBean != null) {
			listener.onResult(sensorBean.getType());
		} else {
			httpExecutor.submit(new Runnable() {
				@Override
				public void run() {
					String url = CLOUD_API_TYPE + "/" + mac.replaceAll("[-:]", "");
					Request request = new Request.Builder().url(url).build();

					Response responce;
					String responceString;
                    WiSensorType type = null;
					try {
						responce = httpClient.newCall(request).execute();
						if (responce.isSuccessful()) {
							responceString = responce.body().string();
							JSONObject object = new JSONObject(responceString);
							String typeString = object.optString("type", "");
                            if (typeString.isEmpty()) {
                                // type stays null for an empty type, a non-success status or any
                                // exception, and the listener is still called with it.
                                type = null;
                            } else {
                                type = WiSensorType.fromString(typeString);
                            }
						} else {
							responce.body().close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = MESSAGE_TYPE;
					msg.obj = Pair.create(listener, type);
					httpHandler.sendMessage(msg);
				}
			});
		}
	}

	// get&update event
	public List<EventBean> getSensorEvent() {
		synchronized (mEventUpdateLock) {
			String apiKey = mPreferenceController.getUserBean().getApiKey();
			long updateTime = mPreferenceController.getEventUpdateTime();
			long newUpdateTime;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String url = CLOUD_API_EVENT + "?APIKEY=" + apiKey + "&updateTime=" + updateTime;
			String resp = doRequest(url);
			List<EventBean> ret;
			if (resp != null) {
				try {
					JSONObject object = new JSONObject(resp);
					newUpdateTime = object.getLong("updateTime");
					ret = new ArrayList<EventBean>();
					JSONArray array = object.getJSONArray("event");
					for (int i = 0; i < array.length(); i++) {
						JSONObject ejobj = array.getJSONObject(i);
						// getString and getInt throw on a missing key, so one malformed event
						// discards the whole batch.
						String mac = ejobj.getString("mac");
						String name = ejobj.getString("name");
						int id = ejobj.getInt("id");
						WiSensorType type = WiSensorType.fromString(ejobj.getString("type"));
						String alarmType = ejobj.getString("alarmType");
						Date time = dateFormat.parse(ejobj.getString("time"));
						EventBean eventBean = new EventBean(name, mac, id, type, alarmType, time);
						ret.add(eventBean);
					}
					if (!ret.isEmpty()) {
						Collections.sort(ret);
						mPreferenceController.addSortedEventList(ret);
					}
					// Saved only after the batch was stored, so a failure above keeps the old
					// cursor and the same events are requested again.
					mPreferenceController.setEventUpdateTime(newUpdateTime);
					return ret;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return Collections.<EventBean> emptyList();
		}
	}

	// get&update alarm
	public List<SensorBean> getSensorAlarm() {
		synchronized (mAlarmUpdateLock) {
			String apiKey = mPreferenceController.getUserBean().getApiKey();
			String url = CLOUD_API_ALARM + "?APIKEY=" + apiKey + "&updateTime=" + mAlarmLastUpdateTime;
			String resp = doRequest(url);
			List<SensorBean> ret;
			if (resp != null) {
				try {
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();

					HashSet<Integer> changedSet = new HashSet<Integer>();
					JSONObject object = new JSONObject(resp);

					// alarm
					JSONArray alarmArray = object.getJSONArray("alarm");
					for (int i = 0; i < alarmArray.length(); i++) {
						// Gson re-parses each entry into an AlarmBean, which replaces any stored
						// alarm with the same id.
						AlarmBean alarmBean = gson.fromJson(parser.parse(alarmArray.getString(i)), AlarmBean.class);
						mAlarmBeanMap.put(alarmBean.getId(), alarmBean);
						changedSet.add(alarmBean.getId());
					}

					// sensor
					HashSet<String> changedSensorSet = new HashSet<String>();
					JSONArray mapArray = object.getJSONArray("map");
					for (int i = 0; i < mapArray.length(); i++) {
						JSONObject mapItem = mapArray.getJSONObject(i);
						String mac = mapItem.getString("mac");
						int alarmId = mapItem.getInt("alarm_id");
						SensorBean sensorBean = sensorBeanMap.get(mac);
						if (sensorBean != null) {
							sensorBean.setAlarmId(alarmId);
							changedSensorSet.add(sensorBean.getMac());
						}
					}

					ret = new ArrayList<SensorBean>();
					boolean arrayChanged = changedSet.size() > 0 || changedSensorSet.size() > 0;
					if (arrayChanged) {
						// Every known sensor is re-linked to its current alarm, but only changed
						// ones are returned: if alarm 5 changes, each sensor with alarm id 5 is
						// returned even when its mapping did not change. A sensor whose alarm id
						// has no stored alarm is neither linked nor returned.
						for (SensorBean sensorBean : getAllSensorBean()) {
							AlarmBean alarmBean = mAlarmBeanMap.get(sensorBean.getAlarmId());
							if (alarmBean != null) {
								sensorBean.setAlarmBean(alarmBean);
								if (changedSet.contains(sensorBean.getAlarmId())
										|| changedSensorSet.contains(sensorBean.getMac())) {
									ret.add(sensorBean);
								}
							}
						}
					}

					// Advanced only after full parsing; on failure the alarms already stored stay,
					// but the same window is requested again.
					mAlarmLastUpdateTime = object.getLong("updateTime");
					return ret;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return Collections.<SensorBean> emptyList();
		}
	}

    /**
     * Returns the body only for a 2xx status, and null for any other status or exception; the body
     * of a failed response is closed so its connection can go back to the pool.
     */
    protected String doRequest(String url) {
		String ret = null;

		Response response;
		Request request = new Request.Builder().url(url).build();
		try {
			response = httpClient.newCall(request).execute();
			if (response.isSuccessful()) {
				ret = response.body().string();
			} else {
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Config.LOG_DEBUG) {
			// the query carries credentials and the API key, so it is not logged
			int queryStart = url.indexOf('?');
			String loggedUrl = queryStart < 0 ? url : url.substring(0, queryStart);
			Log.d(TAG, "Send request:" + loggedUrl);
			Log.d(TAG, "Recv responce:" + ret);
		}

		return ret;
	}
}
