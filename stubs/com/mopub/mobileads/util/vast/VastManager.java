package com.mopub.mobileads.util.vast;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the MoPub ad SDK's VAST reader. It takes the video address from the document's
 * first MediaFile and calls back on the main thread, with null when there is none; the video is
 * not downloaded.
 */
public class VastManager {
    public interface VastManagerListener {
        void onVastVideoConfigurationPrepared(VastVideoConfiguration vastVideoConfiguration);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void prepareVastVideoConfiguration(String vastXml, final VastManagerListener vastManagerListener) {
        String mediaFileUrl = findMediaFileUrl(vastXml);
        final VastVideoConfiguration configuration =
                mediaFileUrl == null || mediaFileUrl.isEmpty() ? null : new VastVideoConfiguration(mediaFileUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                vastManagerListener.onVastVideoConfigurationPrepared(configuration);
            }
        });
    }

    /**
     * Drops the callback of a preparation that has not reported yet.
     */
    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private static String findMediaFileUrl(String vastXml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(vastXml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "MediaFile".equals(parser.getName())) {
                    return parser.nextText().trim();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return null;
        }
        return null;
    }
}
