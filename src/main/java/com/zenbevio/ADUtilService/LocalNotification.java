/*
 * Schedules one notification that is built when its alarm fires. Start takes a fresh ID and
 * registers a receiver for an action unique to that ID. It then has the manager set an alarm that
 * broadcasts the action after m_aftersecond seconds. The receiver builds the notification and
 * unregisters itself, and Cancel stops the alarm and unregisters the receiver if it is still
 * pending. Cancel depends on the pending intent and receiver created in Start.
 */
package com.zenbevio.ADUtilService;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/*
 * Schedules a notification that is built and shown when its alarm fires.
 */
public class LocalNotification {
	final static String INTENT_FILTER = "com.zenbevio.ADUtilService.LocalNotification";
    private BroadcastReceiver m_BroadcastReceiver;
    private PendingIntent m_PendingIntent;
    private LocalNotificationManager m_Manager;
    public String m_text;
    public int m_aftersecond;
    private int m_id;
    public LocalNotification() {	
	}
    
    public LocalNotification(int id, String text, int afterSecond, LocalNotificationManager manager) {
		m_text = text;
		m_aftersecond = afterSecond;
		m_Manager = manager;
	}

    public void Start() {
    	
    	// Comes from a counter shared by all instances, so IDs repeat after 256 calls.
    	m_id = LocalNotificationManager.getNotificationId();
    	
    	// setup the broadcastreceiver, build local notification and display it
    	m_BroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	Log.d("ADUtilService::onReceive", "receive message, context is " + context.toString());
            	LocalNotificationManager.BuildNotification(context, m_id, m_text);
            	// The alarm fires once, so the receiver is done with.
            	m_Manager.UnRegisterReceiver(this);
            	// Clearing the field stops Cancel from unregistering the same receiver a second
            	// time.
            	m_BroadcastReceiver = null;
            }
        };

        // The same action string links the receiver to the pending intent that the alarm
        // broadcasts.
        m_Manager.RegisterReceiver(INTENT_FILTER + m_id, m_BroadcastReceiver);
        m_PendingIntent = m_Manager.GetPendingIntent(INTENT_FILTER + m_id);
        
        // start the local notification alarming
        m_Manager.startLocalNotification(m_PendingIntent, m_aftersecond);
    }
    
    public void Cancel() {
    	Log.d("ADUtilService::LocalNotification", "all notifiation canceld");
    	m_Manager.CancelPendingIntent(m_PendingIntent);
    	// The receiver is null once the alarm has fired and handled itself.
    	if(m_BroadcastReceiver != null)
    		m_Manager.UnRegisterReceiver(m_BroadcastReceiver);
    }
}
