/*
 * Tests DisneyVastVideoInterstitial loading and showing through MoPubHostExample, whose load call
 * feeds in an ad body and records listener events in heard. A VAST document embedded in other text
 * is cut out and played with MraidVideoPlayerActivity. A VAST document without a media file fails.
 * An HTML body is shown through MoPubActivity with its markup rewritten and its URLs passed as
 * extras.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mopub.mobileads.util.vast.VastVideoConfiguration;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisneyVastVideoInterstitialTest {
	/**
	 * JUnit creates a fresh instance for every test method, so each test gets its own host and an
	 * empty heard.
	 */
	MoPubHostExample host = new MoPubHostExample();

	Intent shown(DisneyVastVideoInterstitial ad) {
		ad.showInterstitial();
		// Returns the next activity intent recorded by the application shadow after
		// showInterstitial.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void vastInsideOtherTextIsCutPreparedAndPlayed() {
		DisneyVastVideoInterstitial ad = host.load("<html>ad: " + MoPubHostExample.VAST + " end</html>", false);
		assertEquals(MoPubHostExample.VAST, ad.getVastResponse());
		assertEquals(Collections.singletonList("loaded"), host.heard);
		Intent video = shown(ad);
		assertEquals(MraidVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		VastVideoConfiguration configuration = (VastVideoConfiguration) video.getSerializableExtra(MraidVideoPlayerActivity.VAST_VIDEO_CONFIGURATION_KEY);
		assertEquals("https://ads.example/video.mp4", configuration.getNetworkMediaFileUrl());
	}

	@Test
	public void vastWithoutMediaFileFailsAndInvalidateDropsThePreparation() {
		host.load("<VAST version=\"2.0\"><Ad/></VAST>", false);
		assertEquals(Collections.singletonList("VIDEO_DOWNLOAD_ERROR"), host.heard);
		// With the flag set to true, this load must add no event, so heard still holds only the
		// first error.
		host.load(MoPubHostExample.VAST, true);
		assertEquals(1, host.heard.size());
	}

	@Test
	public void htmlBodyIsResizedAndShownThroughMoPubActivity() {
		DisneyVastVideoInterstitial ad = host.load(MoPubHostExample.HTML, false);
		assertEquals(Collections.singletonList("loaded"), host.heard);
		Intent page = shown(ad);
		assertEquals(MoPubActivity.class.getName(), page.getComponent().getClassName());
		String html = page.getStringExtra(MoPubActivity.HTML_RESPONSE_BODY_KEY);
		// The shown HTML must scale the image to 100%, set a device-sized viewport and a centering
		// style, and contain no fixed positioning.
		assertTrue(html, html.contains("<img width=\"100%\" height=\"100%\"") && html.contains("width=device-width, height=device-height, initial-scale=1.0")
				&& html.contains(".mp_center {margin:auto auto;text-align:center;}") && !html.contains("position: fixed"));
		// The scrollable flag, redirect URL and click-through URL travel as extras beside the
		// HTML.
		assertEquals(Arrays.asList(true, "https://ads.example/redirect", "https://ads.example/click"),
				Arrays.asList(page.getBooleanExtra(MoPubActivity.SCROLLABLE_KEY, false), page.getStringExtra(MoPubActivity.REDIRECT_URL_KEY),
						page.getStringExtra(MoPubActivity.CLICKTHROUGH_URL_KEY)));
	}
}
