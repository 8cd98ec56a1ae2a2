/*
 * Checks that BindingUtility reports the package, the version and a UUID derived from the device,
 * and that its music check asks for audio focus only when no other music plays. The focus listener
 * it registers must turn each focus change into a SoundService message, which the test reads back
 * through UnityHost.
 */
package com.zenbevio.GameClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.zenbevio.plugin.UnityHost;
import com.zenbevio.plugin.overrideActivity;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingUtilityTest {
	@Test
	public void appInfoAndAudioFocusMessages() {
		overrideActivity game = UnityHost.launchGame();
		BindingUtility binding = new BindingUtility();
		assertEquals("com.zenbevio.plugin", binding.getBundleIdentifier());
		assertEquals("1.0", binding.getAppVersionName());
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "android");
		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		String mac = wifi.getConnectionInfo().getMacAddress();
		// The expected UUID takes the ANDROID_ID's hashCode as its high 64 bits and the MAC
		// string's hashCode as its low bits; the empty-string concatenation turns a null MAC into
		// "null" instead of throwing.
		assertEquals(new UUID("android".hashCode(), ("" + mac).hashCode()).toString(), binding.getUUID());

		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		// Another app's music is reported, and keeps its focus.
		shadowOf(audio).setIsMusicActive(true);
		assertTrue(binding.isMusicPlaying());
		// While other music plays, the check answers true without requesting focus.
		assertNull(shadowOf(audio).getLastAudioFocusRequest());
		shadowOf(audio).setIsMusicActive(false);
		assertFalse(binding.isMusicPlaying());
		// Once nothing else plays, the check has requested focus, and the listener it passed is
		// driven directly below.
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
		for (int change : new int[] { AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
				AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_GAIN }) {
			listener.onAudioFocusChange(change);
		}
		assertEquals(Arrays.asList("SoundService.lowerAllSoundVolume()", "SoundService.muteMusic()", "SoundService.muteMusic()",
				"SoundService.unMuteAllSound()"), UnityHost.unityMessages());
		// A refused focus request is also reported as music playing.
		shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		assertTrue(binding.isMusicPlaying());
	}
}
