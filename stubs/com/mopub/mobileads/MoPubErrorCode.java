package com.mopub.mobileads;

/**
 * Stand-in for the MoPub ad SDK's error codes that the custom interstitial reports.
 */
public enum MoPubErrorCode {
    VIDEO_CACHE_ERROR,
    VIDEO_DOWNLOAD_ERROR
}
