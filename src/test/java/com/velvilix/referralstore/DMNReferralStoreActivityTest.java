/*
 * Runs DMNReferralStoreActivity against a local HttpServer. The server answers /config with a
 * fixed JSON body and the code held in status, and records the query it received. Each test opens
 * the activity with boot and configuration URLs as intent extras, then checks which URL its
 * WebView loads. The cases are the boot page followed by the configuration data with a rewritten
 * store URL, default pages on error or a missing boot URL, and the offline asset without network.
 * The last test covers the handling of analytics and market links.
 */
package com.velvilix.referralstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.disneymobile.analytics.DMOAnalytics;
import com.evtetec.DisneyBridge;
import com.sun.net.httpserver.HttpServer;
import com.zenbevio.plugin.UnityHost;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DMNReferralStoreActivityTest {
	HttpServer gcs;
	/**
	 * Set before opening the store to make /config answer with an error code.
	 */
	int status = 200;
	String base;
	/**
	 * Query string of the last /config request, written on the server's thread.
	 */
	String query;
	DMNReferralStoreActivity store;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free loopback port, which base then records.
		gcs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gcs.createContext("/config", exchange -> {
			query = exchange.getRequestURI().getQuery();
			byte[] body = "{\"storeURL\":\"https://cdn.example/stores/en-store\"}".getBytes();
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gcs.start();
		base = "http://127.0.0.1:" + gcs.getAddress().getPort();
		new DMOAnalytics(RuntimeEnvironment.getApplication(), "app", "key");
	}

	@After
	public void tearDown() {
		// Stops at once so the port is released after each test.
		gcs.stop(0);
	}

	ShadowWebView openStore() {
		return openStore(base + "/boot/");
	}

	ShadowWebView openStore(String bootUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DMNReferralStoreActivity.class)
				.putExtra(DMNReferralStoreActivity.BOOT_URL, bootUrl).putExtra(DMNReferralStoreActivity.GCS_URL, base + "/config");
		store = Robolectric.buildActivity(DMNReferralStoreActivity.class, intent).create().get();
		// The WebView is taken as the first child of the activity's content view.
		return shadowOf((WebView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0));
	}

	void awaitLoad(ShadowWebView web, String url) throws InterruptedException {
		// Loops through UnityHost.runUntil until the WebView's last loaded URL equals this one,
		// because the configuration fetch finishes on another thread.
		UnityHost.runUntil(() -> url.equals(web.getLastLoadedUrl()), url);
	}

	@Test
	public void bootPageGetsTheGcsDataWithTheRewrittenStoreUrl() throws Exception {
		ShadowWebView web = openStore();
		awaitLoad(web, base + "/boot/");
		// The query must carry the app id and device type filled in by the activity.
		assertTrue(query, query.contains("app_id=com.example.referralstore") && query.contains("device_type=Phone"));
		// Finishing the boot page triggers the getGCSData call with the fetched data. The server's
		// storeURL comes back rebased onto base under /storefronts/en-store/, with '/' escaped as
		// '\/' in the JSON.
		web.getWebViewClient().onPageFinished(null, base + "/boot/");
		assertEquals("javascript:getGCSData({\"storeURL\":\"" + base.replace("/", "\\/") + "\\/storefronts\\/en-store\\/\"});",
				web.getLastLoadedUrl());
	}

	@Test
	public void gcsErrorLoadsTheDefaultStore() throws Exception {
		// A 500 from /config makes the activity load the default store page instead.
		status = 500;
		awaitLoad(openStore(), "https://cdn.store.example/mobilenetwork/referralstore/default_store/");
	}

	@Test
	public void missingBootUrlLoadsTheDefaultOverHttps() throws Exception {
		// A null boot URL falls back to the default bootstrap page over https.
		awaitLoad(openStore(null), "https://cdn.store.example/mobilenetwork/referralstore/bootstrap/");
	}

	@Test
	public void noNetworkOpensTheOfflinePage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the offline page is already loaded when create returns, so no
		// waiting is needed.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("file:///android_asset/offline.html", openStore().getLastLoadedUrl());
		// Also requires that the offline asset exists and is not empty.
		assertTrue(app.getAssets().open("offline.html").available() > 0);
	}

	@Test
	public void analyticsAndMarketLinks() throws Exception {
		ShadowWebView web = openStore();
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, "dmoanalytics://event?type=Click&creative=Banner&offer=gems&url=u"));
		DMOAnalytics.sharedAnalyticsManager().flushAnalyticsQueue();
		assertTrue(ShadowLog.getLogsForTag("DMOAnalytics").stream().anyMatch(l -> l.msg.contains("\"name\":\"ad_action\"")
				&& l.msg.contains("\"creative\":\"Banner\"") && l.msg.contains("\"offer\":\"gems\"") && l.msg.contains("\"type\":\"Click\"")));

		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, "market://details?id=com.example.game"));
		Intent market = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.game"), market.getData());

		// Without a store app the link is dropped, and the page stays open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, "market://details?id=com.example.game"));
	}

	@Test
	public void moreDisneyButtonStartsTheStore() {
		UnityHost.launchGame();
		// With a game launched, the bridge call must start the store activity.
		new DisneyBridge().moreDisneyButtonPressed();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DMNReferralStoreActivity.class.getName(), started.getComponent().getClassName());
	}
}
