package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the MoPub ad SDK's HTML interstitial activity: rendering is the SDK's, so the
 * pre-render reports the ad loaded, and start opens this activity with the ad's values as
 * extras.
 */
public class MoPubActivity extends Activity {
    public static final String HTML_RESPONSE_BODY_KEY = "Html-Response-Body";
    public static final String SCROLLABLE_KEY = "Scrollable";
    public static final String REDIRECT_URL_KEY = "Redirect-Url";
    public static final String CLICKTHROUGH_URL_KEY = "Clickthrough-Url";

    static void preRenderHtml(Context context, ResponseBodyInterstitial.CustomEventInterstitialListener listener,
            String htmlData) {
        // Reports the ad loaded at once and ignores htmlData, which the SDK renders first.
        listener.onInterstitialLoaded();
    }

    public static void start(Context context, String htmlData, boolean isScrollable, String redirectUrl,
            String clickthroughUrl, AdConfiguration adConfiguration) {
        Intent intent = new Intent(context, MoPubActivity.class)
                .putExtra(HTML_RESPONSE_BODY_KEY, htmlData)
                .putExtra(SCROLLABLE_KEY, isScrollable)
                .putExtra(REDIRECT_URL_KEY, redirectUrl)
                .putExtra(CLICKTHROUGH_URL_KEY, clickthroughUrl)
                .putExtra(ResponseBodyInterstitial.AD_CONFIGURATION_KEY, adConfiguration)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
