package com.mopub.mobileads;

import java.io.Serializable;

/**
 * Stand-in for the MoPub ad SDK's ad settings, which the SDK hands to a custom interstitial in its
 * local extras and which the interstitial passes on to the ad activities unread.
 */
public class AdConfiguration implements Serializable {
}
