/*
 * Lets Unity code open the referral store screen from the activity that Unity currently shows.
 */
package com.evtetec;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velvilix.referralstore.DMNReferralStoreActivity;
import com.unity3d.player.UnityPlayer;

public class DisneyBridge {


	static final String TAG = "Unity::DisneyBridge";

	private Activity m_Activity;

	public DisneyBridge()
	{
		Log.d(TAG, "DisneyBridge constructor called!");

		// Read once here, so a later change of Unity's current activity is not seen by this
		// bridge.
		m_Activity = UnityPlayer.currentActivity;
	}

	public void moreDisneyButtonPressed()
	{
		Intent intent = new Intent(m_Activity, DMNReferralStoreActivity.class);
		m_Activity.startActivity(intent);
	}

	public void comScoreStart()
	{
	}

};
