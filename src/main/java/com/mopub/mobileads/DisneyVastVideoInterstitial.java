/*
 * Serves an interstitial from an HTML response body, either as a VAST video or as an HTML page.
 * extractExtras decodes the body and picks the mode: if it finds a <vast ...>...</vast> span, it
 * trims the body to that span and sets isVast; otherwise it rewrites fixed layout values so the
 * page fills the screen, and reads the scroll and URL extras. preRenderHtml then either asks a
 * VastManager for a video configuration, with the result arriving in
 * onVastVideoConfigurationPrepared, or pre-renders the HTML. showInterstitial launches the
 * activity that matches the mode. The calls must run in this order, and the VAST mode can only be
 * shown after the callback has stored a configuration.
 */
package com.mopub.mobileads;

import android.net.Uri;

import com.mopub.common.CacheService;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.factories.VastManagerFactory;
import com.mopub.mobileads.util.vast.VastManager;
import com.mopub.mobileads.util.vast.VastVideoConfiguration;

import java.util.Map;

class DisneyVastVideoInterstitial extends ResponseBodyInterstitial implements VastManager.VastManagerListener {
    private CustomEventInterstitialListener mCustomEventInterstitialListener;
    private String mResponse;
    private boolean mIsScrollable;
    private String mRedirectUrl;
    private String mClickthroughUrl;
    private VastManager mVastManager;
    private boolean isVast = false;

    private VastVideoConfiguration mVastVideoConfiguration;

    @Override
    protected void extractExtras(Map<String, String> serverExtras) {
        mResponse = Uri.decode(serverExtras.get("Html-Response-Body"));
       
        // The case-sensitive check only passes bodies holding "VAST" or "vast". A body with only
        // mixed case such as "Vast" stays HTML, even though the tag search below ignores case.
        if(mResponse.contains("VAST") || mResponse.contains("vast")) {
    		int indexofVastOpenTag = mResponse.toLowerCase().indexOf("<vast");
    		if(indexofVastOpenTag != -1) {
        		// Cuts everything before the opening tag. The close-tag index below is then
        		// measured in this shortened string, which replaces the body only with both tags.
        		String vastResponse = mResponse.substring(indexofVastOpenTag);
        		int indexofVastCloseTag = vastResponse.toLowerCase().indexOf("</vast>");
        		if(indexofVastCloseTag != -1) {
        			// Adding the 7 characters of "</vast>" keeps the closing tag. For
        			// "<VAST>a</VAST>z" the close index is 7, so substring(0, 14) gives
        			// "<VAST>a</VAST>".
        			mResponse = vastResponse.substring(0, indexofVastCloseTag + "</vast>".length());
        			isVast = true;
        		}
    		}
    	}
    	// The scroll and URL extras are read only in HTML mode. In VAST mode they keep their
    	// defaults.
    	if(!isVast) {
    		// Only this exact rule text is replaced. The fixed centering with negative margins
    		// becomes auto margins.
    		if(mResponse.contains(".mp_center { position: fixed; top: 50%; left: 50%; margin-left: -384px !important; margin-top: -512px !important; }")) {
    			mResponse = mResponse.replace(".mp_center { position: fixed; top: 50%; left: 50%; margin-left: -384px !important; margin-top: -512px !important; }", 
    									".mp_center {margin:auto auto;text-align:center;} ");
    		}
    		
    		if(mResponse.contains("width=device-width, initial-scale=1.0")) {
    			mResponse = mResponse.replace("width=device-width, initial-scale=1.0", "width=device-width, height=device-height, initial-scale=1.0");
    		}
    		
    		// The fixed 768 width and 1024 height attributes are made relative so the page scales
    		// to the screen.
    		if(mResponse.contains("width=\"768\"")) {
    			MoPubLog.d("found width tag");
    			mResponse = mResponse.replace("width=\"768\"", "width=\"100%\"");
    		}
    		
    		if(mResponse.contains("height=\"1024\"")) {
    			MoPubLog.d("found height tag");
    			mResponse = mResponse.replace("height=\"1024\"", "height=\"100%\"");
    		}
    		
            // Boolean.valueOf gives true only for "true" in any case. It gives false for null or
            // any other text.
            mIsScrollable = Boolean.valueOf(serverExtras.get("Scrollable"));
            mRedirectUrl = serverExtras.get("Redirect-Url");
            mClickthroughUrl = serverExtras.get("Clickthrough-Url");
    	}
        
    }

    @Override
    protected void preRenderHtml(final CustomEventInterstitialListener customEventInterstitialListener) {
    	if(isVast) {
    		// The listener is kept only in VAST mode, because onVastVideoConfigurationPrepared
    		// reports through it later.
    		mCustomEventInterstitialListener = customEventInterstitialListener;

            // The video cache has to be ready before a VastManager is created. If it isn't,
            // loading fails with VIDEO_CACHE_ERROR and no manager is made.
            if (!CacheService.initializeDiskCache(mContext)) {
                mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.VIDEO_CACHE_ERROR);
                return;
            }

            mVastManager = VastManagerFactory.create(mContext);
            // Passes this object as the listener, so the outcome returns through
            // onVastVideoConfigurationPrepared.
            mVastManager.prepareVastVideoConfiguration(mResponse, this);
    	} else {
    		MoPubActivity.preRenderHtml(mContext, customEventInterstitialListener, mResponse);
    	}
        
    }

    @Override
    public void showInterstitial() {
    	if(isVast) {
    		 // Relies on the configuration stored by the callback.
    		 MraidVideoPlayerActivity.startVast(mContext, mVastVideoConfiguration, mAdConfiguration);
    	} else {
    		MoPubActivity.start(mContext, mResponse, mIsScrollable, mRedirectUrl, mClickthroughUrl, mAdConfiguration);
    	}
       
    }

    @Override
    public void onInvalidate() {
        // The manager is null in HTML mode and before preRenderHtml. When present, any pending
        // preparation is cancelled before teardown.
        if (mVastManager != null) {
            mVastManager.cancel();
        }

        super.onInvalidate();
    }

    @Override
    public void onVastVideoConfigurationPrepared(final VastVideoConfiguration vastVideoConfiguration) {
        // A null configuration is taken to mean the video could not be fetched.
        if (vastVideoConfiguration == null) {
            mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.VIDEO_DOWNLOAD_ERROR);
        } else {
            mVastVideoConfiguration = vastVideoConfiguration;
            mCustomEventInterstitialListener.onInterstitialLoaded();
        }
    }

    @Deprecated
    String getVastResponse() {
        // In VAST mode this is the trimmed VAST document. Otherwise it is the rewritten HTML.
        return mResponse;
    }

    @Deprecated
    void setVastManager(final VastManager vastManager) {
        // preRenderHtml assigns a factory-made manager, which replaces whatever is set here.
        mVastManager = vastManager;
    }
}
