package com.mopub.mobileads.util.vast;

import java.io.Serializable;

/**
 * Stand-in for the MoPub ad SDK's prepared VAST video: the address of the video to play.
 */
public class VastVideoConfiguration implements Serializable {
    private String mNetworkMediaFileUrl;

    public VastVideoConfiguration(String networkMediaFileUrl) {
        mNetworkMediaFileUrl = networkMediaFileUrl;
    }

    public String getNetworkMediaFileUrl() {
        return mNetworkMediaFileUrl;
    }
}
