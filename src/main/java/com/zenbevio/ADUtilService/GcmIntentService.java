package com.zenbevio.ADUtilService;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 *  {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    public static final String MSG_KEY = "msg";
    public static final String	TAG = "Unity::GCM_Intent_Service";
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Calling isEmpty unparcels the Bundle; empty extras skip all handling, but the wake lock
        // is still released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; unrecognized types are ignored.
             **/
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                
                // Post notification of received message.
                sendNotification("Received: " + extras.getString(MSG_KEY));
                Log.i(TAG, "Received: " + extras.getString(MSG_KEY));
                // Unity receives the whole extras bundle as text, not just the msg value.
                UnityPlayer.UnitySendMessage("ADUtilServiceManager", "OnRemoteNotificationWasReceived", extras.toString());
                
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Posts immediately: a delay of 0 seconds fires the alarm right away. The receiver is
     * registered on the application, since this service stops as soon as the handler returns.
     */
    private void sendNotification(String msg) {
    	LocalNotificationManager manager = new LocalNotificationManager(getApplicationContext());
    	LocalNotification localNotification = new LocalNotification(0, msg, 0, manager);
    	
    	localNotification.Start();
    }
}
