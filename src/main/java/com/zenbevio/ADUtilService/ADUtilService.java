/*
 * Gives a Unity-hosted activity a set of device and app utilities. The constructor captures
 * UnityPlayer.currentActivity once and builds the notification and review helpers around it, so
 * the object must be created after that activity exists. Local notifications go to Notifications,
 * remote registration goes to a fresh GCMManager per call, and review prompts go to AskForReview.
 * The other methods read locale, time zone, orientation and device identifiers directly, and
 * zipLogFile compresses two log files.
 */
package com.zenbevio.ADUtilService;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ADUtilService {
	final static String TAG = "Unity::ADUtilService";
	/**
	 * Group 1 is the sign, group 2 is the two-digit hour, and group 3 is the ":mm" minutes, which
	 * are not used.
	 */
	final static String TIME_ZONE_PATTERN = "([\\+\\-])(\\d\\d)(:\\d\\d)";
	private Activity m_Activity;
	private LocalNotificationManager m_NotificationManager;
	private Notifications m_Notifications;

	private AskForReview m_AskForReview;
	

	public ADUtilService()
	{
		// Taken once, so a later change of the current activity isn't seen by this object or its
		// helpers.
		m_Activity = UnityPlayer.currentActivity;
        m_NotificationManager = new LocalNotificationManager(m_Activity);
		m_Notifications = new Notifications(m_NotificationManager);
		m_AskForReview = new AskForReview(m_Activity);
		
	}
	
	/**
	 * Each log file is zipped into its own archive next to it in the Log folder.
	 */
	public void zipLogFile() {
		String externalFilesPath = m_Activity.getExternalFilesDir(null).getAbsolutePath();
    	String []purchaseLogFile = new String[1];
    	purchaseLogFile[0] = externalFilesPath + "/Log" + "/Purchase.txt";
    	
    	String []appLogFile= new String[1];
    	appLogFile[0] = externalFilesPath + "/Log" +"/Log.txt";
    	
    	Compress purchaseLogZip = new Compress(purchaseLogFile, externalFilesPath + "/Log" + "/Purchase.zip");
        Compress appLogZip = new Compress(appLogFile, externalFilesPath + "/Log" +"/Log.zip");
        
    	purchaseLogZip.zip();
    	appLogZip.zip();
	}
	
	public void trackPurchase(String productId, String currency, double price)
	{}
	
	/*
	 * local notification service
	 * add an entry to local notification list
	 */
	public void registerForLocalNotifications(String content, int afterseconds)
	{
		m_Notifications.Add(content, afterseconds);
	}
	
	/*
	 * local notification service
	 * clear local notification list
	 */
	public void unregisterForLocalNotifications()
	{
		m_Notifications.Clear();
	}
	/*
	 * remote (GCM) notification service
	 */
	public void registerForRemoteNotifcations(String p_SenderID){
		// A new manager is made on each call. Its init checks Play Services, then either reports a
		// stored ID or registers in the background, and reports the result to Unity.
		GCMManager mgr = new GCMManager(m_Activity);
		
		mgr.init(p_SenderID);
	}
	
	public void askForReview(String p_Url, String p_Title, String p_Body, String p_Btn1, String p_Btn2, String p_Btn3) {
		m_AskForReview.showRateThisAppPopup(p_Url, p_Title, p_Body, p_Btn1, p_Btn2, p_Btn3);
	}
	
	public boolean needToShowReview() {
		return m_AskForReview.needToShowReview();
	}
	
	public String getCurrentLocale(){
		// Returns the country code, such as "US", not the language. It can be empty when the
		// locale names no country.
		Locale currLocale = m_Activity.getResources().getConfiguration().locale;
		return currLocale.getCountry();
	}
	
	public String getCurrentLanguage(){
		// Locale.toString joins language and country, for example "en_US".
		return Locale.getDefault().toString();
	}
	
	/**
	 * Returns the signed hour part of the zone name, without its minutes. For "GMT-08:00" this
	 * gives -8, and a name with no numeric offset gives 0.
	 */
	public int getCurrentTimeZone(){
		int ret = 0;
		Calendar cal = Calendar.getInstance();
	    TimeZone tz = cal.getTimeZone();
	    Pattern pattern = Pattern.compile(TIME_ZONE_PATTERN);
	    String source = tz.getDisplayName(false, TimeZone.SHORT);
	    Matcher matcher = pattern.matcher(source);

	    List<String> listMatches = new ArrayList<String>();
	    // Every match is collected, but only the first is used. Sign and hour are joined, so
	    // "GMT+05:30" gives "+05", which Integer.parseInt reads as 5, and the half hour is lost.
	    while (matcher.find()) {
	        listMatches.add(matcher.group(1) + matcher.group(2));
	    }
	    if (listMatches != null && listMatches.size() > 0) {
	        ret = Integer.parseInt(listMatches.get(0));
	    }
	    
		return ret;
	}
	
	/**
	 * Maps the configuration orientation and display rotation to a value from 1 to 4. Rotation is
	 * relative to the display's natural orientation, so the same rotation maps differently in each
	 * branch. For example, portrait at ROTATION_0 gives 1 and landscape at ROTATION_90 gives 2;
	 * any other orientation gives -1.
	 */
	public int getStatusBarOrientation() {
		int orientation = m_Activity.getResources().getConfiguration().orientation;
		int rotation = m_Activity.getWindowManager().getDefaultDisplay().getRotation();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (rotation == Surface.ROTATION_0)
				return 3;
			if (rotation == Surface.ROTATION_180)
				return 4;
			if (rotation == Surface.ROTATION_90)
				return 2;
			if (rotation == Surface.ROTATION_270)
				return 1;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (rotation == Surface.ROTATION_0)
				return 1;
			if (rotation == Surface.ROTATION_90)
				return 4;
			if (rotation == Surface.ROTATION_180)
				return 2;
			if (rotation == Surface.ROTATION_270)
				return 3;
		}
		return -1;
	}
	
	public String getUUID() {
		final TelephonyManager tm = (TelephonyManager) m_Activity.getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Prefixing "" turns a null result into the text "null", so the hashCode calls below
		// cannot throw.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(
				m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the ANDROID_ID hash. The low 64 bits combine the shifted
		// device-ID hash with the SIM serial hash. The same three values always give the same
		// string.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
				| tmSerial.hashCode());
		return deviceUuid.toString();
	}

}
