package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mopub.mobileads.util.vast.VastVideoConfiguration;

/**
 * Stand-in for the MoPub ad SDK's video player activity: playing is the SDK's, so startVast only
 * opens this activity with the video's configuration as an extra.
 */
public class MraidVideoPlayerActivity extends Activity {
    public static final String VAST_VIDEO_CONFIGURATION_KEY = "vast_video_configuration";

    static void startVast(Context context, VastVideoConfiguration vastVideoConfiguration,
            AdConfiguration adConfiguration) {
        Intent intent = new Intent(context, MraidVideoPlayerActivity.class)
                .putExtra(VAST_VIDEO_CONFIGURATION_KEY, vastVideoConfiguration)
                .putExtra(ResponseBodyInterstitial.AD_CONFIGURATION_KEY, adConfiguration)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
