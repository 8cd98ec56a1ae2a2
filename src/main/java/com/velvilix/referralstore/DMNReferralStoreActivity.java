package com.velvilix.referralstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.disneymobile.analytics.DMOAnalytics;
import com.velvilix.referralstore.entities.DMNAnalyticsEntity;
import com.velvilix.referralstore.entities.DMNReferralStoreEntity;
import com.velvilix.referralstore.utils.DMNReferralStoreUtils;
import com.velvilix.referralstore.utils.HttpCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DMNReferralStoreActivity extends Activity {

	private WebView referralStoreWebView;
	private DMNReferralStoreEntity referralStoreEntity;

	private String bootUrl;
	private String gcsUrl;
	private String dmoUserId;
	private String disneyId;
	private String appId;
	private String disneyUserId;
	private String jsonString;

	private boolean enableDebugLog;

	public static final String BOOT_URL = "boot_url";
	public static final String GCS_URL = "gcs_url";
	public static final String DMO_USER_ID = "dmo_user_id";
	public static final String DISNEY_ID = "disney_id";
	public static final String APP_ID = "app_id";

	private ProgressDialog progressBar;

	private static final String TAG = "ReferralStore";



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try
		{
			if("3.1.8" != null){
				// Worked example: "3.1.8" splits into ["3","1","8"], so the three-part branch
				// parses "3.18". That is above 3.15, so nothing is logged.
				String[] c = "3.1.8".split("[.+]");
			
				if(c.length == 2)
				{
					// Two parts such as "3.2" are compared as 3.2.
					if((Float.valueOf(c[0] + "." + c[1]) <= 3.15))
						Log.e("DMOAnalytics Version", "DMOAnaltyics version should be greater than 3.1.5");
				}
				if(c.length == 3){
					if((Float.valueOf(c[0] + "." + c[1] + c[2]) <= 3.15))
						Log.e("DMOAnalytics Version", "DMOAnaltyics version should be greater than 3.1.5");
				}
			}
		}catch(Exception e){
			Log.e("DMOAnalytics Version", "EXCEPTION: DMOAnaltyics version should be greater than 3.1.5");
			// Leaving here skips all setup below, so no content view, entity or page is set.
			return;
		}		

		// It will initialize data from intent extras or default values will be used if extras are missing
		initDataFromIntent();
		// Initializing ReferralStoreEntity
		initalizeEntity();
		// Initializing the WebView and setting the content to WebView
		initWebView();

		// Without network, the bundled offline page is shown and neither the GCS request nor
		// analytics runs.
		if(!DMNReferralStoreUtils.checkNetworkConnection(this.getBaseContext()))
		{
			// Loading offline page directly if their is no network service
			loadOfflinePage();
			logDebug("No Network Available");
		}
		else
		{
			// The custom WebViewClient is installed only in this branch. Intercepting analytics
			// and market links and passing GCS data to the page therefore all depend on this flag.
			if(DMNReferralStoreConstants.ENABLE_GCS_JSON_CALL)
			{
				// showing progress bar till complete URL will be rendered
				progressBar = ProgressDialog.show(this, null, "Loading...");
				progressBar.setCancelable(true);
				// Handles analytics and market links and passes the GCS data to the loaded page
				referralStoreWebView.setWebViewClient(new ReferralStoreWebViewClient());

				DMNReferralStoreUtils.getConfigGCSJSON(this, referralStoreEntity,
						new HttpCallback() {

					@Override
					public void onSuccess(String response) {
						// jsonString must be set before the load starts, because onPageFinished
						// reads it to hand the GCS data to the page.
						jsonString = response;	
						// loadUrlInWebView posts to the UI thread, so this works whichever thread
						// delivers the callback.
						loadUrlInWebView(bootUrl);
						logDebug("GCS:"+ response);
					}

					@Override
					public void onFailure(String error) {
						// If error in getting GCS JSON response, it will load default URL
						bootUrl ="https://cdn.store.example/mobilenetwork/referralstore/default_store/";
						loadUrlInWebView(bootUrl);
						logError("Error in Getting GCS:" + error);
					}
				});
			}
			// Adding entry in Analytics
			logAnalyticsData(true, null);
		}
	}


	@Override
	protected void onDestroy() {
		if(progressBar != null && progressBar.isShowing())
			progressBar.dismiss();
		referralStoreWebView.destroy();
		super.onDestroy();
	}


	/**
	 * This method gets the data from intent and initialize the related variables. Also it checks the null values and 
	 * initializes that value to default.
	 */
	private void initDataFromIntent()
	{
		if(getIntent().getExtras() != null)
		{
			// Getting extras key value from Intent
			bootUrl = getIntent().getExtras().getString(DMNReferralStoreActivity.BOOT_URL);
			gcsUrl = getIntent().getExtras().getString(DMNReferralStoreActivity.GCS_URL);
			dmoUserId = getIntent().getExtras().getString(DMNReferralStoreActivity.DMO_USER_ID);
			disneyId = getIntent().getExtras().getString(DMNReferralStoreActivity.DISNEY_ID);
			appId = getIntent().getExtras().getString(DMNReferralStoreActivity.APP_ID);
		}

		StringBuffer missingParamsSB = new StringBuffer();
		// Checking the required fields for bootUrl and gcsUrl
		// If required data is not provided it will use the default URL for bootUrl and gcsUrl
		if(bootUrl == null) {
			bootUrl = "https://cdn.store.example/mobilenetwork/referralstore/bootstrap/";
			missingParamsSB.append("boot_url is missing. \n");
		} else if (!URLUtil.isValidUrl(bootUrl)) {
			bootUrl = "https://cdn.store.example/mobilenetwork/referralstore/bootstrap/";
			missingParamsSB.append("Invalid bootUrl. \n");
		}
		 		
		if(gcsUrl == null) {
			gcsUrl = "https://api.store.example/mobilenetwork/referralstore/v1/config";
			missingParamsSB.append("gcs_url is missing. \n");
		} else if(!URLUtil.isValidUrl(gcsUrl)) {
			gcsUrl = "https://api.store.example/mobilenetwork/referralstore/v1/config";
			missingParamsSB.append("Invalid gcs_url. \n");
		}
	
		// disneyUserId is used to pass it to Analytics as player Id, if both Disney Id and dmoUserId is provided it will use Disney Id.
		disneyUserId = (disneyId == null) ? dmoUserId : disneyId;
		// If missing or null appId will be set to default
		appId = (appId == null) ? "com.example.referralstore" : appId;

		if(missingParamsSB.length() > 0)
			logError("Initialization error:Missing parameters - "+missingParamsSB.toString());
	}


	/**
	 * It initializes the webview and sets webView content
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView(){

		referralStoreWebView = new WebView(this);
		referralStoreWebView.getSettings().setJavaScriptEnabled(true);
		referralStoreWebView.getSettings().setDomStorageEnabled(true);
		referralStoreWebView.getSettings().setAllowFileAccess(true);
		// Scrollbars are drawn over the content
		referralStoreWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		setContentView(referralStoreWebView);     

		referralStoreWebView.setWebChromeClient(new WebChromeClient());
	}


	/**
	 * @param url
	 * This method loads the specified url in web view
	 */
	private void loadUrlInWebView(final String url)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				// loadUrl is called here, on the UI thread.
				referralStoreWebView.loadUrl(url);
				logDebug("Loading URL:"+ url);
			}
		});
	}


	/**
	 * It loads offline page from asset folder in webview
	 */
	private void loadOfflinePage()
	{
		referralStoreWebView.loadUrl("file:///android_asset/offline.html");
	}

	// Builds the ad_action event data and logs it to analytics

	public void logAnalyticsData(boolean isMoreButton, DMNAnalyticsEntity analyticsEntity)
	{
		try
		{
			Map<String, String> dataMap = new HashMap<String, String>();
			if(disneyUserId != null)
				dataMap.put("player_id", disneyUserId);

			dataMap.put("locale", referralStoreEntity.getLanguage());

			// Setting placement to More_Disney
			dataMap.put("placement", "More_Disney");
			// Setting Referral Store version
			dataMap.put("referralstore_version", "01.02.02");

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Equal width and height counts as Portrait.
			dataMap.put("orientation", (metrics.heightPixels < metrics.widthPixels? "Landscape":"Portrait"));

			if(isMoreButton)
			{
				// Setting creative to Main_Button
				dataMap.put("creative", "Main_Button");
				// Setting url
				dataMap.put("url", bootUrl);
				// Setting type to "Tap"
				dataMap.put("type", "Tap");
			}
			else
			{
				// player_id and locale always come from this activity; the entity's own player and
				// locale values are never copied. If no entity is given, only the common fields
				// are logged.
				if(analyticsEntity != null)
				{
					// Setting type to Tap if null
					dataMap.put("type", (analyticsEntity.getType() != null)?analyticsEntity.getType():"Tap");

					if(analyticsEntity.getCreative() != null)
						dataMap.put("creative", analyticsEntity.getCreative());	

					if(analyticsEntity.getPlacement() != null)
						dataMap.put("placement", analyticsEntity.getPlacement());	

					if(analyticsEntity.getOffer() != null)
						dataMap.put("offer", analyticsEntity.getOffer());	

					if(analyticsEntity.getGrossRevenue() != null)
						dataMap.put("gross_revenue", analyticsEntity.getGrossRevenue());

					if(analyticsEntity.getCurrency() != null)
						dataMap.put("currency", analyticsEntity.getCurrency());

					if(analyticsEntity.getMessage() != null)
						dataMap.put("message", analyticsEntity.getMessage());

					if(analyticsEntity.getUrl() != null)
						dataMap.put("url", analyticsEntity.getUrl());
				}
			}
			logEvent("ad_action", dataMap);	
			logDebug("Analytics Data:"+ dataMap);
		}
		catch (IllegalStateException ex) 
		{
			logError(ex.getMessage());
		}catch (Exception ex) 
		{
			logError(ex.getMessage());
		}
	}


	/** It will identify whether it is tablet or not, based on a large or bigger screen layout */
	public boolean isTablet(Context context) {
		// Both LARGE and XLARGE screen layouts count as tablet.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}


	public DMNReferralStoreEntity initalizeEntity()
	{
		if(referralStoreEntity == null)
		{
			Context context = getApplicationContext();
			String deviceType;
			if( isTablet(context) )
			{
				deviceType = "Tablet";
			}
			else
			{
				deviceType = "Phone";
			}

			referralStoreEntity = new DMNReferralStoreEntity();
			// This throwaway WebView is used only to read the default user agent string.
			WebView webview = new WebView(this);
			referralStoreEntity.setUserAgentStr(webview.getSettings().getUserAgentString());

			DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
			// For example "en-US". With no country set the value ends in "-", as in "en-".
			referralStoreEntity.setLanguage((Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry()));
			referralStoreEntity.setPixelDensity(displayMetrics.densityDpi+"");
			referralStoreEntity.setDeviceType(deviceType);
			// For example "1080X1920", written width first.
			referralStoreEntity.setDimensions(displayMetrics.widthPixels+"X"+displayMetrics.heightPixels);
			referralStoreEntity.setHeight(displayMetrics.heightPixels);
			referralStoreEntity.setWidth(displayMetrics.widthPixels);
			referralStoreEntity.setLocation(Locale.getDefault().getCountry());
			referralStoreEntity.setGcsUrl(gcsUrl);
			referralStoreEntity.setDmoUserId(dmoUserId);
			referralStoreEntity.setDisneyId(disneyId);
			referralStoreEntity.setAppId(appId);
		}
		return referralStoreEntity;
	}

	/**
	 * @param message
	 * It logs message using LOG only if it is enabled
	 */
	private void logDebug(String message)
	{
		if(enableDebugLog)
			Log.d(TAG, message);
	}

	/**
	 * @param errorMessage
	 * It logs error message always
	 */
	private void logError(String errorMessage)
	{
		Log.e(TAG, errorMessage);
	}

	/**
	 * @param name
	 * @param dataMap
	 * It logs the named event to the shared analytics manager, with the provided values if any
	 */
	public void logEvent(String name, Map<String, String> dataMap)
	{	try
	{
		// Getting the shared DMOAnalytics instance for storing data
		DMOAnalytics sharedManager = DMOAnalytics.sharedAnalyticsManager();

		// A null or empty map sends the bare event name without context.
		if(dataMap != null && 0 != dataMap.size() ) { 
			JSONObject json = new JSONObject(dataMap);
			sharedManager.logAnalyticsEventWithContext(name, json);
		} else { 
			sharedManager.logAnalyticsEvent(name);
		}
	}
	catch(NoSuchMethodError e){
		Log.e("DMOAnalytics Version", "EXCEPTION: DMOAnaltyics version should be greater than 3.1.5");
	}
	}

	/**
	 * It overrides methods related to web view for acheiving stated functionality. 
	 * Analytics links are logged to Analytics, market links are opened externally and GCS configuration is passed to the page
	 */
	private class ReferralStoreWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Matched anywhere in the URL, query included. Returning true keeps the WebView from
			// navigating to it.
			if (url.contains("dmoanalytics"))
			{
				Uri uri = Uri.parse(url);
				DMNAnalyticsEntity analyticsEntity = new DMNAnalyticsEntity();
				analyticsEntity.setPlayerId(uri.getQueryParameter("player_id"));
				analyticsEntity.setPlacement(uri.getQueryParameter("placement"));
				analyticsEntity.setCreative(uri.getQueryParameter("creative"));
				analyticsEntity.setOffer(uri.getQueryParameter("offer"));
				analyticsEntity.setType(uri.getQueryParameter("type"));
				analyticsEntity.setGrossRevenue(uri.getQueryParameter("gross_revenue"));
				analyticsEntity.setCurrency(uri.getQueryParameter("currency"));
				analyticsEntity.setLocale(uri.getQueryParameter("locale"));
				analyticsEntity.setMessage(uri.getQueryParameter("message"));
				analyticsEntity.setUrl(uri.getQueryParameter("url"));
				logAnalyticsData(false, analyticsEntity);
				return true;
			}
			else if ( url.contains("market://"))
			{ 
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					logError("No application for " + url);
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{
			if(progressBar != null && progressBar.isShowing())
				progressBar.dismiss();

			if(DMNReferralStoreConstants.ENABLE_GCS_JSON_CALL)
			{
				// This is a substring test, so any URL containing bootUrl counts as the boot page.
				if(url.contains(bootUrl) && jsonString != null)
				{
					String delims = "[/]+";
					// Example: ".../mobilenetwork/referralstore/bootstrap/" splits into
					// ["https:","cdn.store.example","mobilenetwork","referralstore","bootstrap"];
					// the trailing empty part is dropped. Index 1 is the host.
					String baseUrl[] = bootUrl.split(delims);
					// When the GCS JSON does not mention the boot host, storeURL is rebuilt on
					// that host. Its last segment replaces the boot path's last segment and is
					// placed under "storefronts".
					if(baseUrl.length > 0 &&  !jsonString.contains(baseUrl[1]))
					{
						baseUrl[baseUrl.length-1]= "storefronts";
						StringBuffer jsonresp = new StringBuffer();
						int i = 0;
						for(String s:baseUrl)
						{
							if(i == 0)
							{
								jsonresp.append(s+"//");
								i++;
							}
							else
							{
								jsonresp.append(s+"/");
							}

						}
						try {
							JSONObject gcsRespJsonObj = new JSONObject(jsonString);
							String gcsRespStorUrl = gcsRespJsonObj.get("storeURL").toString();
							baseUrl = gcsRespStorUrl.split(delims);
							// Example: a storeURL ending in "/store1" gives
							// ".../storefronts/store1/".
							jsonresp.append(baseUrl[baseUrl.length-1]+"/");
							gcsRespJsonObj.put("storeURL", jsonresp.toString());
							referralStoreWebView.loadUrl(buildGCSDataScript(gcsRespJsonObj));

						} catch (JSONException ex) {
							logError(ex.getMessage());
						}
					}
					else
					{
						try {
							referralStoreWebView.loadUrl(buildGCSDataScript(new JSONObject(jsonString)));
						} catch (JSONException ex) {
							logError(ex.getMessage());
						}
					}
				}
			}
		}

		/**
		 * Builds the javascript: URL that hands the GCS configuration object to the page
		 */
		private String buildGCSDataScript(JSONObject gcsData)
		{
			// A javascript: URL is percent-decoded before it runs, so each literal % is escaped to
			// reach the page unchanged.
			return "javascript:getGCSData(" + gcsData.toString().replace("%", "%25") + ");";
		}
	}
}
