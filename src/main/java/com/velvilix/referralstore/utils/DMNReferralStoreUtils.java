/*
 * Fetches the referral store configuration JSON. getConfigGCSJSON builds a URL from a
 * DMNReferralStoreEntity through buildGCSUrl and requests it on a new background thread. It
 * reports either the UTF-8 body or a failure reason through HttpCallback. checkNetworkConnection
 * is a separate check a caller can make before requesting. Both callbacks run on the worker
 * thread, so any UI work in them has to be posted back by the caller.
 */
package com.velvilix.referralstore.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.velvilix.referralstore.entities.DMNReferralStoreEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DMNReferralStoreUtils {

	/**
	 * True when the device has an active, connected network.
	 */
	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no default network, and the null check
		// turns that into false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Off the UI thread, GETs the entity's GCS URL with the device values as query parameters; the
	 * body goes to onSuccess on HTTP 200, anything else to onFailure with the reason.
	 */
	public static void getConfigGCSJSON(Activity activity, final DMNReferralStoreEntity entity, final HttpCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(buildGCSUrl(entity)).openConnection();
					try {
						connection.setRequestProperty("User-Agent", entity.getUserAgentStr());
						// getResponseCode performs the request. Any status but 200, other 2xx
						// codes included, goes to onFailure as text such as "HTTP 500".
						int status = connection.getResponseCode();
						if (status == HttpURLConnection.HTTP_OK) {
							callback.onSuccess(readAll(connection.getInputStream()));
						} else {
							callback.onFailure("HTTP " + status);
						}
					} finally {
						// Runs after either callback returns, and also when onSuccess throws, so
						// the connection is always released.
						connection.disconnect();
					}
				} catch (IOException e) {
					callback.onFailure(e.toString());
				}
			}
		}).start();
	}

	static String buildGCSUrl(DMNReferralStoreEntity entity) {
		Uri.Builder builder = Uri.parse(entity.getGcsUrl()).buildUpon();
		appendParameter(builder, "app_id", entity.getAppId());
		appendParameter(builder, "language", entity.getLanguage());
		appendParameter(builder, "location", entity.getLocation());
		appendParameter(builder, "device_type", entity.getDeviceType());
		appendParameter(builder, "pixel_density", entity.getPixelDensity());
		appendParameter(builder, "dimensions", entity.getDimensions());
		appendParameter(builder, "width", String.valueOf(entity.getWidth()));
		appendParameter(builder, "height", String.valueOf(entity.getHeight()));
		appendParameter(builder, "dmo_user_id", entity.getDmoUserId());
		appendParameter(builder, "disney_id", entity.getDisneyId());
		return builder.build().toString();
	}

	private static void appendParameter(Uri.Builder builder, String name, String value) {
		// Only null is skipped, so an empty string is still appended as "name=".
		if (value != null) {
			builder.appendQueryParameter(name, value);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until read returns -1 and copies only the count bytes filled in each pass.
			for (int count; (count = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			// Closes the stream whether reading succeeds or throws.
			in.close();
		}
	}
}
