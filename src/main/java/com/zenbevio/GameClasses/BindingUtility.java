/*
 * Answers device and app queries for Unity through UnityPlayer.currentActivity: package name,
 * version name, a device identifier, and whether other audio is playing. The focus listener passes
 * audio-focus changes on as messages to the SoundService Unity object. Each method reads
 * currentActivity at call time, so it needs a live activity.
 */
package com.zenbevio.GameClasses;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import com.unity3d.player.UnityPlayer;

import java.util.UUID;

public class BindingUtility {

    /**
     * A transient loss that allows ducking lowers all sound. Transient and permanent losses both
     * mute music, and regaining focus unmutes everything. Any other focus code is ignored.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                UnityPlayer.UnitySendMessage("SoundService","lowerAllSoundVolume","");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                UnityPlayer.UnitySendMessage("SoundService","muteMusic","");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                UnityPlayer.UnitySendMessage("SoundService","muteMusic","");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                UnityPlayer.UnitySendMessage("SoundService","unMuteAllSound","");
            }
        }
    };

    public String getBundleIdentifier() {
        Activity activity = UnityPlayer.currentActivity;
        return activity.getPackageName();
    }

    public String getAppVersionName() {
        Activity activity = UnityPlayer.currentActivity;
        // Starts empty so that a NameNotFoundException yields an empty string instead of null.
        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String getUUID() {
        Activity activity = UnityPlayer.currentActivity;
        final WifiManager wm = (WifiManager) activity.getBaseContext().getSystemService(Context.WIFI_SERVICE);
        // Joining with "" turns a null MAC or ANDROID_ID into the text "null", so the hashCode
        // calls below cannot throw.
        final String macAddress = "" + wm.getConnectionInfo().getMacAddress();
        final String androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Each 32-bit String hash code is widened to one 64-bit half of the UUID. The same
        // ANDROID_ID and MAC therefore always produce the same string.
        UUID deviceUUID = new UUID(androidId.hashCode(), macAddress.hashCode());
        return deviceUUID.toString();
    }

    /**
     * Returns true when music is already playing, without taking audio focus from it. Otherwise
     * asks for focus, which also registers the listener above, and returns true only when focus
     * is not granted.
     */
    public boolean isMusicPlaying() {
        Activity activity = UnityPlayer.currentActivity;
        AudioManager am = (AudioManager) activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (am.isMusicActive())
            return true;
        // Focus is requested on the music stream as a lasting gain. A granted request returns
        // false (nothing else is playing), and any other result counts as music playing.
        int request = am.requestAudioFocus(afChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        return request != AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

}
