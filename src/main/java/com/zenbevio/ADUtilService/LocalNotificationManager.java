/*
 * Wraps alarm scheduling and dynamic receiver registration on one Context, with static helpers for
 * notification IDs and for building the notification shown to the user. The static counter is
 * shared by every instance. LocalNotification drives the instance methods in order: register a
 * receiver, get a matching broadcast intent, set the alarm, and later cancel or unregister.
 */
package com.zenbevio.ADUtilService;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.zenbevio.plugin.R;
import com.zenbevio.plugin.overrideActivity;

public class LocalNotificationManager {
	final static int MAX_NOTIFICATION_ID = 256;
	final static int LOCAL_NOTIFIATION_ID = 1;
	private static int m_NotificationID = 0;
	
	public static int getNotificationId() {
		// The counter wraps at 256. Starting from 0 the first ID is 1; after 255 comes 0. A
		// repeated ID replaces a notification still shown with that ID.
		m_NotificationID = (m_NotificationID + 1) % MAX_NOTIFICATION_ID;
		return m_NotificationID;
	}
	
	public static void BuildNotification(Context context, int notificationID, String msg)
	{
	    final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    final Intent notificationIntent = new Intent(context, overrideActivity.class);
	    // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one pending
	    // intent, which opens overrideActivity.
	    PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    // Uses the default notification sound and blue lights flashing 500 ms on and 500 ms off.
	    NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(context)
	               .setSmallIcon(R.drawable.app_icon)
	               .setContentTitle("Super Slot Showdown")
	               .setContentIntent(pi)
	               .setSound(alarmSound)
	               .setLights(Color.BLUE, 500, 500)
	               .setContentText(msg)
	               .setAutoCancel(true);  //delete notification after click
	    manager.notify(notificationID, noBuilder.build());

	}
	
	private Context m_Context;
	private AlarmManager m_AlarmManager;
	
	/**
	 * Leaves the context and alarm manager unset, so the instance methods need the context
	 * constructor.
	 */
	public LocalNotificationManager(){
		
	}
	public LocalNotificationManager(Context context)
	{
		m_Context = context;
		m_AlarmManager = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);
	}
	
	public void RegisterReceiver(String ID, BroadcastReceiver br)
    {
		m_Context.registerReceiver(br, new IntentFilter(ID));
	}
	
	public PendingIntent GetPendingIntent(String ID)
	{
		// Intents with different actions give distinct pending intents, so each ID gets its own. A
		// reused ID returns the existing one.
		return PendingIntent.getBroadcast(m_Context, 0, 
				new Intent(ID), 0);
	}

	public void startLocalNotification(PendingIntent pi, int aftersecond) {
		// The delay is given in seconds; the product is taken as a long so long delays don't
		// overflow.
		m_AlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + aftersecond * 1000L, pi);
	}
	
	public void CancelPendingIntent(PendingIntent pi) {
		// Removes any alarm whose intent matches pi.
		m_AlarmManager.cancel(pi);
	}
	
	public void UnRegisterReceiver(BroadcastReceiver br) {
		// Android throws IllegalArgumentException when the receiver is not currently registered.
		m_Context.unregisterReceiver(br);
	}
}
