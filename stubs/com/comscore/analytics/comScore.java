package com.comscore.analytics;

import android.content.Context;

/**
 * Stand-in for the comScore analytics SDK at the version that overrideActivity calls (Maven
 * Central serves only a later API). It keeps the values it is given and whether the app is in
 * the foreground, and sends nothing.
 */
public class comScore {
	private static Context m_AppContext;
	private static String m_AppName;
	private static String m_CustomerC2;
	private static String m_PublisherSecret;
	private static boolean m_InForeground;

	public static void setAppContext(Context context) {
		m_AppContext = context;
	}

	public static void setAppName(String name) {
		m_AppName = name;
	}

	public static void setCustomerC2(String c2) {
		m_CustomerC2 = c2;
	}

	public static void setPublisherSecret(String secret) {
		m_PublisherSecret = secret;
	}

	public static void onEnterForeground() {
		m_InForeground = true;
	}

	public static void onExitForeground() {
		m_InForeground = false;
	}
}
