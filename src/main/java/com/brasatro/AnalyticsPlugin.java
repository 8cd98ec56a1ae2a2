/*
 * Wraps one DMOAnalytics tracker behind a lazily created singleton so callers can log app
 * lifecycle, game, money and custom events. Callers pass an activity to setContext and then call
 * init with the app ID and key; init reads the saved context, so this order is needed. Until init
 * has run, every forwarding method does nothing: event methods stay silent, setting and queue
 * methods log an error, and getters return false or null. Event detail arrives as JSON text and is
 * parsed into a JSONObject before it is forwarded.
 */
package com.brasatro;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.disneymobile.analytics.DMOAnalytics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsPlugin {
	/**
	 * Holds the one shared object that instance() creates on its first call and returns after
	 * that.
	 */
	static AnalyticsPlugin instance = null;
	private static final String analyticsTag = "DMOAnalytics";
	private static Context m_context;//save the application context early

	private AnalyticsPlugin() {

	}
	private DMOAnalytics analyticsInstance = null;

	/**
	 * Creates the tracker only on the first call, and later calls with other IDs keep the first
	 * tracker. It needs setContext to run first, because m_context is read here.
	 */
	public void init(String appID, String appKey) {
		if (analyticsInstance == null)
			analyticsInstance = new DMOAnalytics(m_context, appID, appKey);

	}

	public void setContext(Activity ctx) {
		// Keeps the application context rather than the activity itself, for init to use.
		m_context = ctx.getApplicationContext();
	}

	public static AnalyticsPlugin instance() {
		if (instance == null)
			instance = new AnalyticsPlugin();
		return instance;
	}

	public void dmoAnalyticsLogEvent(String newEvent) {
		if (analyticsInstance != null) {
			analyticsInstance.logAnalyticsEvent(newEvent);
		}
	}

	public void dmoAnalyticsLogAppStart() {
		if (analyticsInstance != null) {
			analyticsInstance.logAppStart();
		}
	}

	public void dmoAnalyticsLogAppForeground() {
		if (analyticsInstance != null) {
			analyticsInstance.logAppForeground();
		}
	}

	public void dmoAnalyticsLogAppBackground() {
		if (analyticsInstance != null) {
			analyticsInstance.logAppBackground();
		}
	}

	public void dmoAnalyticsLogAppEnd() {
		if (analyticsInstance != null) {
			analyticsInstance.logAppEnd();
		}
	}

	/**
	 * detailContext must be the text of a JSON object, for example {"level":3}. If it cannot be
	 * parsed, the event is dropped and only an error is logged.
	 */
	public void dmoAnalyticsLogEventWithContext(String eventName, String detailContext) {
		if (analyticsInstance != null) {
			try {
				JSONObject jo = new JSONObject(detailContext);
				analyticsInstance.logAnalyticsEventWithContext(eventName, jo);
			} catch (JSONException e) {
				Log.e(analyticsTag, "dmoAnalyticsLogEventWithContext can't parse the JSONObject." + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Uses the same parsing rule as dmoAnalyticsLogEventWithContext, so bad JSON drops the game
	 * action.
	 */
	public void dmoAnalyticsLogGameAction(String detailContext) {
		if (analyticsInstance != null) {
			try {
				JSONObject jo = new JSONObject(detailContext);
				analyticsInstance.logGameAction(jo);
			} catch (JSONException e) {
				Log.e(analyticsTag, "dmoAnalyticsLogGameAction can't parse the JSONObject." + e.getLocalizedMessage());
			}
		}
	}

	public void dmoAnalyticsLogMoneyAction(String detailContext) {
		if (analyticsInstance != null) {
			try {
				JSONObject jo = new JSONObject(detailContext);
				analyticsInstance.logMoneyAction(jo);
			} catch (JSONException e) {
				Log.e(analyticsTag, "dmoAnalyticsLogMoneyAction can't parse the JSONObject." + e.getLocalizedMessage());
			}
		}
	}

	public void dmoAnalyticsSetDebugLogging(boolean isEnabled) {
		if (analyticsInstance != null) {
			analyticsInstance.setDebugLogging(isEnabled);
		}else{
			Log.e(analyticsTag, "dmoAnalyticsSetDebugLogging can't function because analytics is null");
		}
	}

	public void dmoAnalyticsSetCanUseNetwork(boolean isEnabled) {
		if (analyticsInstance != null) {
			analyticsInstance.setCanUseNetwork(isEnabled);
		}else{
			Log.e(analyticsTag, "dmoAnalyticsSetCanUseNetwork can't function because analytics is null");
		}
	}

	/**
	 * Returns false both when network use is off and when init has not run, so the result alone
	 * cannot tell the two cases apart.
	 */
	public boolean dmoAnalyticsGetCanUseNetwork() {
		boolean ret = false;
		if (analyticsInstance != null) {
			ret = analyticsInstance.getCanUseNetwork();
		}else{
			Log.e(analyticsTag, "dmoAnalyticsGetUseNetwork can't function because analytics is null.");
		}

		return ret;
	}

	public void dmoAnalyticsflushAnalyticsQueue() {
		if (analyticsInstance != null) {
			analyticsInstance.flushAnalyticsQueue();
		}else{
			Log.e(analyticsTag, "dmoAnalyticsflushAnalyticsQueue can't function because analytics is null");
		}
	}

	public void dmoAnalyticspersistAnalyticsQueue() {
		if (analyticsInstance != null) {
			analyticsInstance.persistAnalyticsQueue();
		}else{
			Log.e(analyticsTag, "dmoAnalyticspersistAnalyticsQueue can't function because analytics is null");
		}
	}

	public boolean dmoAnalyticsIsRestrictedTracking() {
		boolean ret = false;
		if (analyticsInstance != null) {
			ret = analyticsInstance.isRestrictedTracking();
		}else{
			Log.e(analyticsTag, "dmoAnalyticsIsRestrictedTracking can't function because analytics is null.");
		}

		return ret;
	}

	public void dmoAnalyticsSetRestrictedTracking(boolean isEnabled) {
		if (analyticsInstance != null) {
			analyticsInstance.setRestrictedTracking(isEnabled);
		}else{
			Log.e(analyticsTag, "dmoAnalyticsSetRestrictedTracking can't function because analytics is null");
		}
	}

	/**
	 * getSysInfo is a static call, yet this method still returns null and logs an error until init
	 * has run.
	 */
	public Map<String,Object>  dmoAnalyticsGetSysInfo() {
		Map<String,Object> ret = null;
		if (analyticsInstance != null) {
			ret = DMOAnalytics.getSysInfo();
		}else{
			Log.e(analyticsTag, "dmoAnalyticsGetSysInfo can't function because analytics is null");
		}

		return ret;
	}

	public void dmoAnalyticsSetAutoBacklogMode(boolean isEnabled) {
		if (analyticsInstance != null) {
			analyticsInstance.setAutoBacklogMode(isEnabled);
		}else{
			Log.e(analyticsTag, "dmoAnalyticsSetAutoBacklogMode can't function because analytics is null");
		}
	}

	public boolean dmoAnalyticsGetAutoBacklogMode() {
		boolean ret = false;
		if (analyticsInstance != null) {
			ret = analyticsInstance.getAutoBacklogMode();
		}else{
			Log.e(analyticsTag, "dmoAnalyticsGetAutoBacklogMode can't function because analytics is null");
		}

		return ret;
	}

	/**
	 * The field still holds the stopped tracker, so later calls keep forwarding to it and init
	 * will not create a new one.
	 */
	public void dmoAnalyticsStop() {
		if (analyticsInstance != null) {
			analyticsInstance.stop();
		}else{
			Log.e(analyticsTag, "dmoAnalyticsStop can't function because analytics is null");
		}
	}
}
