package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services' availability check: it answers from the device, SUCCESS
 * when the Play services package is installed, else SERVICE_MISSING.
 */
public class GooglePlayServicesUtil {
	static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	/**
	 * A missing package can be installed by the user.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// errorCode and requestCode are ignored here; Play services' dialog starts its fix with
		// requestCode.
		return new AlertDialog.Builder(activity)
				.setMessage("This app needs Google Play services, which is missing on this device.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
