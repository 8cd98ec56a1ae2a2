/*
 * Shows a three-button rate-this-app dialog and remembers, in private preferences, whether the
 * user gave a final answer. showRateThisAppPopup builds the dialog on the UI thread. Every button
 * goes through nativeRateThisAppPopupCallback, which notifies a Unity object and, for yes or no,
 * stores the rated flag. needToShowReview reads that same flag, so the prompt stops being wanted
 * once it is stored. All methods use m_Activity, so only the constructor that takes an activity
 * gives a usable instance.
 */
package com.zenbevio.ADUtilService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class AskForReview {
	private static final String TAG = "AskForReview";
	private static final String ASK_FOR_REVIEW= "ASK_FOR_REVIEW";
	private static final String RATED_PREF_KEY = "APP_RATED";
	
	/**
	 * The IDs are 0, 1 and 2, in the order of the positive, negative and neutral buttons.
	 */
	private static final int BTTN_ID_YES = 0;
	private static final int BTTN_ID_NO = BTTN_ID_YES + 1;
	private static final int BTTN_ID_LATER = BTTN_ID_NO + 1;
	
	private Activity m_Activity;
	
	public AskForReview() {
		
	}
	
	public AskForReview(Activity p_Activity) {
		m_Activity = p_Activity;
	}
	
    private void nativeRateThisAppPopupCallback(int p_ButtonNumber) {
    	Log.d(TAG, "native rate this app pop up call back, button " + p_ButtonNumber + " pressed");

    	// Sent for every button before the flag is handled, with an empty payload, so Unity is not
    	// told which button was pressed.
    	UnityPlayer.UnitySendMessage("ADUtilServiceManager", "OnRateInAppClickedButton", "");
    	
    	switch(p_ButtonNumber){
    	case BTTN_ID_YES: // Yes
			storeAppRated(true);
    		break;
    	case BTTN_ID_NO: // No Thanks
			storeAppRated(true);
    		break;
    	// "Later" stores nothing, so needToShowReview keeps returning true.
    	default: // Later
    		break;
    	}
    }
    
    /*
     * Store the rated flag into the shared preference.
     * @param rated	rated flag
     */
    private void storeAppRated(boolean rated) {
    	SharedPreferences preferences = m_Activity.getSharedPreferences(ASK_FOR_REVIEW, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean(RATED_PREF_KEY, rated);
    	// commit writes synchronously, so the flag is on disk before the callback returns.
    	editor.commit();
    }
    
    /*
     * Check whether need to show the review message box or not.
     */
    public boolean needToShowReview() {
    	boolean needToShow = false;
    	
    	SharedPreferences preferences = m_Activity.getSharedPreferences(ASK_FOR_REVIEW, Context.MODE_PRIVATE);
    	// Defaults to false, so a fresh install returns true until a yes or no answer has been
    	// stored.
    	boolean rated = preferences.getBoolean(RATED_PREF_KEY, false);
    	
    	if (!rated) {
    		needToShow = true;
    	}
    	Log.d(TAG, "need to show review is " + needToShow);
    	
    	return needToShow;
    }
    
    
    public void showRateThisAppPopup(final String p_Url, final String title, final String body, final String btn1Text, final String btn2Text, final String btn3Text) {

    	// Posted to the UI thread so the dialog is built and shown there whatever thread the call
    	// comes from.
    	m_Activity.runOnUiThread(new Runnable(){
    		public void run() {
  			  	AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
  			  	// A custom title view lets the title be centred, white and larger. Its text can be
  			  	// set after it is attached because the builder holds the same object.
  			  	TextView tv = new TextView(m_Activity);
  			  	tv.setPadding(10, 10, 10, 10);
  			  	tv.setGravity(Gravity.CENTER);
  			  	tv.setTextColor(Color.WHITE);
  			  	tv.setTextSize(20);
  			  	
  			  	builder.setCustomTitle(tv);
        		builder.setMessage(body);
        		tv.setText(title);
        		
        		builder.setPositiveButton(btn1Text, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	               // Opens p_Url with whatever app handles a view intent for it, before the
    	               // flag is stored.
    	               m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p_Url)));
    	               Log.d(TAG, "on rate button clicked, url is " + p_Url);
    	               
    	               nativeRateThisAppPopupCallback(BTTN_ID_YES);
    	           }
    	       });
    	       builder.setNegativeButton(btn2Text, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   nativeRateThisAppPopupCallback(BTTN_ID_NO);
    	           }
    	       });
    	       builder.setNeutralButton(btn3Text, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   nativeRateThisAppPopupCallback(BTTN_ID_LATER);
    	           }
    	       });
    	       AlertDialog dialog = builder.create();
    	       dialog.show();

    	       // The message view only exists after show(), so it is looked up afterwards. If the
    	       // lookup fails, the error is only printed and the dialog stays up uncentred.
    	       try {
    	    		tv = dialog.findViewById(android.R.id.message);
          	        tv.setGravity(Gravity.CENTER);
    	       } catch(Exception e) {
    	    	   e.printStackTrace();
    	       }
    	   }
	    });
     }
}
