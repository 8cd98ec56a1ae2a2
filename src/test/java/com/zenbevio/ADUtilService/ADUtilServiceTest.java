/*
 * Tests ADUtilService against the activity from UnityHost.launchGame. It covers device information
 * (time zone, locale, language, orientation and a UUID built from device identifiers), the review
 * dialog and its stored answer, and zipping of log files. setUp gives each test a fresh activity
 * and service.
 */
package com.zenbevio.ADUtilService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.zenbevio.plugin.UnityHost;
import com.zenbevio.plugin.overrideActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ADUtilServiceTest {
	overrideActivity game;
	ADUtilService util;

	@Before
	public void setUp() {
		game = UnityHost.launchGame();
		util = new ADUtilService();
	}

	@Test
	@Config(qualifiers = "fr-rFR-land")
	public void deviceInfo() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
		// A GMT-08:00 default zone is reported as the whole-hour offset -8.
		assertEquals(-8, util.getCurrentTimeZone());
		// Under the fr-rFR qualifier, the locale call gives only the country and the language call
		// gives language_country.
		assertEquals("FR", util.getCurrentLocale());
		assertEquals("fr_FR", util.getCurrentLanguage());
		// Landscape with no rotation reports 2, and rotating the display to 270 degrees changes it
		// to 1.
		assertEquals(2, util.getStatusBarOrientation());
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		assertEquals(1, util.getStatusBarOrientation());

		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device");
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("sim");
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "android");
		// Expected low 64 bits: the device id hash shifted into the upper 32 bits, ORed with the
		// SIM serial hash. That int is sign-extended before the OR, but "sim".hashCode() is
		// 113879, a positive value, so only the lower half is filled. The ANDROID_ID hash gives
		// the high 64 bits.
		long low = ((long) "device".hashCode() << 32) | "sim".hashCode();
		assertEquals(new UUID("android".hashCode(), low).toString(), util.getUUID());
	}

	@Test
	public void reviewButtons() {
		// Neutral keeps the review pending. Positive ends it and opens the store link. After the
		// preferences are cleared, negative ends it too. Each answer records one
		// OnRateInAppClickedButton message, three in all.
		answerReview(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(util.needToShowReview());
		answerReview(DialogInterface.BUTTON_POSITIVE);
		assertFalse(util.needToShowReview());
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());

		// Clearing the ASK_FOR_REVIEW preferences resets the stored answer before the negative
		// case.
		game.getSharedPreferences("ASK_FOR_REVIEW", Context.MODE_PRIVATE).edit().clear().commit();
		answerReview(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(util.needToShowReview());
		assertEquals(Collections.nCopies(3, "ADUtilServiceManager.OnRateInAppClickedButton()"), UnityHost.unityMessages());
	}

	void answerReview(int button) {
		util.askForReview("market://details?id=com.zenbevio.plugin", "Like it?", "Rate us", "Yes", "No", "Later");
		// Idling before and after the click lets the dialog appear and the button's handling run
		// on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void zipLogFileZipsEachLogAndSkipsMissingOnes() throws Exception {
		File logs = new File(game.getExternalFilesDir(null), "Log");
		logs.mkdirs();
		FileWriter writer = new FileWriter(new File(logs, "Purchase.txt"));
		writer.write("bought coins");
		writer.close();
		// Only Purchase.txt exists. The zip must hold it with its 12 bytes ("bought coins"), and
		// the absent Log.txt must appear in Compress's missing-file warning.
		util.zipLogFile();
		try (ZipFile zip = new ZipFile(new File(logs, "Purchase.zip"))) {
			assertEquals(12, zip.getEntry("Purchase.txt").getSize());
		}
		assertTrue(ShadowLog.getLogsForTag(Compress.TAG).stream().anyMatch(l -> l.msg.contains("Log.txt")));
	}
}
