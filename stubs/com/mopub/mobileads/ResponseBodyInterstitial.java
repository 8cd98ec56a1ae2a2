package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the MoPub ad SDK's base of custom interstitials that render a server response
 * (Maven Central serves only a later SDK without it). The SDK, or a host in its place, calls
 * loadInterstitial, then showInterstitial, then onInvalidate.
 */
public abstract class ResponseBodyInterstitial {
    static final String AD_CONFIGURATION_KEY = "Ad-Configuration";

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();
        void onInterstitialFailed(MoPubErrorCode errorCode);
    }

    protected Context mContext;
    protected AdConfiguration mAdConfiguration;

    protected abstract void extractExtras(Map<String, String> serverExtras);

    protected abstract void preRenderHtml(CustomEventInterstitialListener customEventInterstitialListener);

    public abstract void showInterstitial();

    public void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mContext = context;
        mAdConfiguration = (AdConfiguration) localExtras.get(AD_CONFIGURATION_KEY);
        extractExtras(serverExtras);
        preRenderHtml(customEventInterstitialListener);
    }

    public void onInvalidate() {
    }
}
