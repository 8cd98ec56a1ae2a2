package com.zenbevio.ADUtilService;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

/**
 * Registers with GCM once per app version, stores the ID and reports it to Unity with a "gcm_"
 * prefix.
 */
public class GCMManager {
	final static String TAG = "Unity::GCMManager";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private GoogleCloudMessaging m_gcm;
	private String m_strSenderID;
	private Context m_context;
	private String m_strRegID;
	private Activity m_Activity = null;
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "apVersion";
	
	
	public GCMManager() {

	}
	
	public GCMManager(Activity act) {
		m_Activity = act;
	}
	
	public void init(String senderID){
		// Requires the Activity constructor; with the no-argument constructor m_Activity is null
		// and this throws.
		m_context = m_Activity.getApplicationContext();
		if(checkPlayService()){
			m_gcm = GoogleCloudMessaging.getInstance(m_context);
			m_strSenderID = senderID;
			
	        m_strRegID = getRegistrationId(m_context);
	        Log.d(TAG, "++++register in shared preference is " + m_strRegID);
	
	        // An empty ID means never registered or registered under another app version.
	        if (m_strRegID.isEmpty()) {
	            registerInBackground();
	        } else {
	        	// already registered: report the stored ID
	        	onRegistrationDone(m_strRegID);
	        }
		}
	}
	
	private void registerInBackground() {
        // register() blocks on the network, so it runs off the UI thread.
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (m_gcm == null) {
                    	m_gcm = GoogleCloudMessaging.getInstance(m_context);
                    }
                    // Only an IOException is caught here; on failure nothing is stored and Unity
                    // receives OnRemoteRegistrationDidFail.
                    m_strRegID = m_gcm.register(m_strSenderID);
                    msg = "Device registered, registration ID = " + m_strRegID;

                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(m_context, m_strRegID);
                    
                    onRegistrationDone(m_strRegID);
                    
                } catch (IOException ex) {
                    msg = "Error: " + ex.getMessage();
                    Log.d(TAG, "++++registration fail, message is " + msg);
                    UnityPlayer.UnitySendMessage("ADUtilServiceManager", "OnRemoteRegistrationDidFail", msg);
                }
                return msg;
            }


        }.execute(null, null, null);
    }
	
	private void onRegistrationDone(String token){
		// Unity receives the token with a "gcm_" prefix, for both new and stored IDs.
		String deviceToken = "gcm_" + token;
		Log.d(TAG, "device token is " + deviceToken);
		UnityPlayer.UnitySendMessage("ADUtilServiceManager", "OnRemoteRegistrationDidSucceed", deviceToken);
	}
	
	 /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regid on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    /**
     * Hook for sending the registration ID to a backend; currently does nothing.
     */
    private void sendRegistrationIdToBackend() {
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     *  If result is empty, the app needs to register.
     * @return registration ID, or empty string if there is no existing
     *  registration ID.
     */
    private String getRegistrationId(Context context) {
        // Uses m_context rather than the context parameter; getGCMPreferences ignores its argument
        // anyway.
        final SharedPreferences prefs = getGCMPreferences(m_context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // If the app version changed, the stored registration ID is discarded.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(m_context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Cound not get package name: " + e);
        }
    }
    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The file is named after ADUtilService, not this class, so renaming that class orphans
        // the stored ID.
        return m_Activity.getSharedPreferences(ADUtilService.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     *  it doesn't, display a dialog that allows users
     * to download the APK from the Google Play Store or enable it in the
     *  device's system settings.
     */
    public boolean checkPlayService() {
        // Returns false, and shows a fix-up dialog when possible, whenever Play Services is not
        // ready, so init stops there.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_Activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, m_Activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }
    

    
}
