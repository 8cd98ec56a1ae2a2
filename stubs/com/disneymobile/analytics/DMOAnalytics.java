package com.disneymobile.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DMO analytics SDK, which no registry serves: a small working replacement.
 * Events are queued as JSON (name, context, time); a flush hands them on to the log, under the
 * tag "DMOAnalytics", while network use is allowed, and persisting writes the queue to a file in
 * the app's files folder.
 */
public class DMOAnalytics {
	private static final String TAG = "DMOAnalytics";
	static final String QUEUE_FILE = "dmo_analytics_queue.json";
	private static DMOAnalytics s_Instance;

	private Context m_Context;
	private String m_AppId;
	private String m_AppKey;
	private List<JSONObject> m_Queue = new ArrayList<JSONObject>();
	private boolean m_DebugLogging;
	private boolean m_CanUseNetwork = true;
	private boolean m_AutoBacklogMode;
	private boolean m_RestrictedTracking;
	private boolean m_Stopped;

	public DMOAnalytics(Context context, String appId, String appKey) {
		m_Context = context;
		m_AppId = appId;
		m_AppKey = appKey;
		s_Instance = this;
	}

	/**
	 * Returns the instance made last; before one exists this throws IllegalStateException.
	 */
	public static DMOAnalytics sharedAnalyticsManager() {
		if (s_Instance == null) {
			throw new IllegalStateException("DMOAnalytics is not initialized");
		}
		return s_Instance;
	}

	public void logAnalyticsEvent(String name) {
		logAnalyticsEventWithContext(name, null);
	}

	public synchronized void logAnalyticsEventWithContext(String name, JSONObject context) {
		if (m_Stopped) {
			return;
		}
		JSONObject event = new JSONObject();
		try {
			event.put("app_id", m_AppId);
			event.put("name", name);
			event.put("context", context);
			event.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			Log.e(TAG, "can't queue event " + name);
			return;
		}
		m_Queue.add(event);
		if (m_DebugLogging) {
			Log.d(TAG, "queued " + event);
		}
	}

	public void logAppStart() {
		logAnalyticsEvent("app_start");
	}

	public void logAppForeground() {
		logAnalyticsEvent("app_foreground");
	}

	public void logAppBackground() {
		logAnalyticsEvent("app_background");
	}

	public void logAppEnd() {
		logAnalyticsEvent("app_end");
	}

	public void logGameAction(JSONObject context) {
		logAnalyticsEventWithContext("game_action", context);
	}

	public void logMoneyAction(JSONObject context) {
		logAnalyticsEventWithContext("money_action", context);
	}

	/**
	 * Hands every queued event on and empties the queue; without network use the queue is kept.
	 */
	public synchronized void flushAnalyticsQueue() {
		if (!m_CanUseNetwork) {
			Log.d(TAG, "network use is off, " + m_Queue.size() + " events kept");
			return;
		}
		for (JSONObject event : m_Queue) {
			Log.i(TAG, "sent " + event);
		}
		m_Queue.clear();
	}

	public synchronized void persistAnalyticsQueue() {
		File file = new File(m_Context.getFilesDir(), QUEUE_FILE);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(new JSONArray(m_Queue).toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "can't persist the queue: " + e.getMessage());
		}
	}

	public void setDebugLogging(boolean isEnabled) {
		m_DebugLogging = isEnabled;
	}

	public void setCanUseNetwork(boolean isEnabled) {
		m_CanUseNetwork = isEnabled;
	}

	public boolean getCanUseNetwork() {
		return m_CanUseNetwork;
	}

	public void setAutoBacklogMode(boolean isEnabled) {
		m_AutoBacklogMode = isEnabled;
	}

	public boolean getAutoBacklogMode() {
		return m_AutoBacklogMode;
	}

	public void setRestrictedTracking(boolean isEnabled) {
		m_RestrictedTracking = isEnabled;
	}

	public boolean isRestrictedTracking() {
		return m_RestrictedTracking;
	}

	/**
	 * Persists what is queued; events logged afterwards are dropped.
	 */
	public void stop() {
		persistAnalyticsQueue();
		m_Stopped = true;
	}

	public static Map<String, Object> getSysInfo() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("model", Build.MODEL);
		info.put("os_version", Build.VERSION.RELEASE);
		info.put("locale", Locale.getDefault().toString());
		info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
		return info;
	}
}
