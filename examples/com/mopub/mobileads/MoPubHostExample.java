/*
 * The test and its listener share the heard list: the listener adds to it during load, and
 * showOneVastAndOneHtmlAd prints and then clears it for each response body. load builds the two
 * extras maps, calls loadInterstitial and then drains the main looper, so callbacks posted during
 * loading are in heard before it returns. Each loop pass then shows the ad and reads the intent it
 * started, printing the VAST media URL when the intent carries a video configuration.
 */
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mopub.mobileads.util.vast.VastVideoConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the ad SDK's part, and no more, for DisneyVastVideoInterstitial: loads it with a server
 * response, then shows it, once with a VAST body and once with an HTML body, printing what the
 * listener hears and which activity starts with what.
 * Run with: mvn -q test -Dtest=MoPubHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubHostExample {
	/**
	 * One inline linear creative with a single mp4 media file; the test puts an HTML comment in
	 * front of it before loading.
	 */
	public static final String VAST = "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><Creatives><Creative><Linear><MediaFiles>"
			+ "<MediaFile type=\"video/mp4\">https://ads.example/video.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
			+ "</InLine></Ad></VAST>";
	/**
	 * The negative margins are half the image's 768 by 1024 size, so the image's centre sits on
	 * the viewport centre: left is 50% of the width minus 384 px.
	 */
	public static final String HTML = "<html><head><style>.mp_center { position: fixed; top: 50%; left: 50%; margin-left: -384px !important; margin-top: -512px !important; }\n</style>"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head>"
			+ "<body><div class=\"mp_center\"><img width=\"768\" height=\"1024\" src=\"https://ads.example/ad.png\"></div></body></html>";

	/**
	 * Written by the listener and read by the test; it is cleared at the end of each loop pass, so
	 * each printout holds only that body's callbacks.
	 */
	final List<String> heard = new ArrayList<String>();
	/**
	 * Each callback is recorded as a string: a load as "loaded", and a failure as the error code's
	 * enum constant name.
	 */
	final ResponseBodyInterstitial.CustomEventInterstitialListener listener = new ResponseBodyInterstitial.CustomEventInterstitialListener() {
		public void onInterstitialLoaded() {
			heard.add("loaded");
		}

		public void onInterstitialFailed(MoPubErrorCode errorCode) {
			heard.add(errorCode.name());
		}
	};

	/** Loads the interstitial as the SDK does with the ad server's response; invalidate drops it at once. */
	DisneyVastVideoInterstitial load(String responseBody, boolean invalidate) {
		Map<String, String> serverExtras = new HashMap<String, String>();
		// Uri.encode percent-encodes the markup, so angle brackets, quotes and spaces are sent as
		// escapes.
		serverExtras.put("Html-Response-Body", Uri.encode(responseBody));
		serverExtras.put("Scrollable", "true");
		serverExtras.put("Redirect-Url", "https://ads.example/redirect");
		serverExtras.put("Clickthrough-Url", "https://ads.example/click");
		Map<String, Object> localExtras = new HashMap<String, Object>();
		localExtras.put(ResponseBodyInterstitial.AD_CONFIGURATION_KEY, new AdConfiguration());
		DisneyVastVideoInterstitial interstitial = new DisneyVastVideoInterstitial();
		interstitial.loadInterstitial(RuntimeEnvironment.getApplication(), listener, localExtras, serverExtras);
		// onInvalidate runs before the looper is idled, so anything loadInterstitial posted to the
		// main thread runs after the invalidation.
		if (invalidate) {
			interstitial.onInvalidate();
		}
		// Runs the queued main-thread tasks now, so callbacks posted while loading reach heard
		// before the caller prints it.
		shadowOf(Looper.getMainLooper()).idle();
		return interstitial;
	}

	@Test
	public void showOneVastAndOneHtmlAd() {
		for (String body : new String[] { "<!-- served -->" + VAST, HTML }) {
			DisneyVastVideoInterstitial interstitial = load(body, false);
			System.out.println("=> listener heard: " + heard);
			interstitial.showInterstitial();
			// Takes the oldest started intent off the application's queue, so each pass reads the
			// one its own showInterstitial started.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			System.out.println("=> started " + started.getComponent().getShortClassName() + " with " + started.getExtras());
			// getSerializableExtra returns null when the intent has no such extra, and in that
			// case the print below is skipped.
			VastVideoConfiguration video = (VastVideoConfiguration) started.getSerializableExtra(MraidVideoPlayerActivity.VAST_VIDEO_CONFIGURATION_KEY);
			if (video != null) {
				System.out.println("=> video to play: " + video.getNetworkMediaFileUrl());
			}
			heard.clear();
		}
	}
}
