/*
 * Tests ADUtilService notifications. Local notifications are scheduled through AlarmManager and
 * cancelled by unregistering. Remote registration goes through GCMManager, keeps the id in
 * preferences and reports it with a gcm_ prefix. A dialog appears when Play services are missing.
 * A GCM message passes through GcmBroadcastReceiver and GcmIntentService to a posted notification
 * and a message for the game.
 */
package com.zenbevio.ADUtilService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.zenbevio.plugin.UnityHost;
import com.zenbevio.plugin.overrideActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	overrideActivity game;
	ADUtilService util;

	@Before
	public void setUp() {
		// Set before any alarm is registered, so scheduled alarms fire when the main looper's
		// clock is advanced.
		ShadowAlarmManager.setAutoSchedule(true);
		game = UnityHost.launchGame();
		util = new ADUtilService();
	}

	List<Notification> posted() {
		return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void localNotificationFiresAfterItsDelayAndUnregisterCancelsTheRest() {
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		// Delays are in seconds. 60 fires within the test, while 30 days is 2,592,000 s.
		util.registerForLocalNotifications("Energy is full", 60);
		util.registerForLocalNotifications("Come back", 30 * 24 * 3600);
		// The L suffix keeps the product in long, since 2,592,000,000 ms is beyond the int range.
		long thirtyDays = 30L * 24 * 3600 * 1000;
		assertEquals(SystemClock.elapsedRealtime() + thirtyDays, shadowOf(alarms).getScheduledAlarms().get(1).triggerAtTime);

		// Advancing 61 seconds fires only the 60-second alarm, so exactly one notification is
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(1, posted().size());
		assertEquals("Energy is full", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
		util.unregisterForLocalNotifications();
		// Unregistering must cancel the remaining 30-day alarm.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void remoteRegistrationIsStoredAndReportedWithGcmPrefix() throws Exception {
		UnityHost.installPlayServices();
		// An empty sender id must make registration fail.
		util.registerForRemoteNotifcations("");
		UnityHost.awaitUnityMessage("ADUtilServiceManager.OnRemoteRegistrationDidFail");
		util.registerForRemoteNotifcations("4815162342");
		String done = UnityHost.awaitUnityMessage("ADUtilServiceManager.OnRemoteRegistrationDidSucceed");
		String id = game.getSharedPreferences("ADUtilService", Context.MODE_PRIVATE).getString("registration_id", null);
		// The success message carries the stored registration id after gcm_.
		assertEquals("ADUtilServiceManager.OnRemoteRegistrationDidSucceed(gcm_" + id + ")", done);

		ShadowLog.clear();
		// A repeated registration must not save the id again, shown by no "Saving regid" line
		// after the log is cleared.
		util.registerForRemoteNotifcations("4815162342");
		assertEquals(done, UnityHost.unityMessages().get(0));
		assertFalse(ShadowLog.getLogsForTag(GCMManager.TAG).stream().anyMatch(l -> l.msg.startsWith("Saving regid")));
	}

	@Test
	public void withoutPlayServicesNothingRegisters() {
		// Without installPlayServices, registration shows a dialog and records no message.
		util.registerForRemoteNotifcations("4815162342");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(UnityHost.unityMessages().isEmpty());
	}

	@Test
	public void gcmMessagePostsNotificationAndTellsUnity() {
		// A c2dm RECEIVE broadcast for this package, with the text under GcmIntentService.MSG_KEY.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(game.getPackageName())
				.putExtra(GcmIntentService.MSG_KEY, "Double coins today");
		int[] result = new int[1];
		// Sent ordered with initial code RESULT_CANCELED. The final receiver copies out the result
		// code so the test can see the receiver set RESULT_OK.
		game.sendOrderedBroadcast(message, null, new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultCode();
			}
		}, null, Activity.RESULT_CANCELED, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, result[0]);
		Intent work = shadowOf(game.getApplication()).getNextStartedService();
		// The wake lock taken by startWakefulService must still be held until the service has
		// handled the intent.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Creates the service and calls onHandleIntent directly with the started intent.
		// Afterwards the wake lock must be released, and the notification text must start with
		// "Received: ".
		Robolectric.buildService(GcmIntentService.class, work).create().get().onHandleIntent(work);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Received: Double coins today", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
		assertTrue(UnityHost.unityMessages().get(0).startsWith("ADUtilServiceManager.OnRemoteNotificationWasReceived(Bundle["));
	}
}
