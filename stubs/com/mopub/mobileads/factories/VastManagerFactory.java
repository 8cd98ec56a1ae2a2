package com.mopub.mobileads.factories;

import android.content.Context;

import com.mopub.mobileads.util.vast.VastManager;

/**
 * Stand-in for the MoPub ad SDK's VastManager factory.
 */
public class VastManagerFactory {
    public static VastManager create(Context context) {
        return new VastManager();
    }
}
