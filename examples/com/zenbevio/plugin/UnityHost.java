package com.zenbevio.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's and the phone's part for the plug-ins under Robolectric: it launches the game's
 * activity as Android would, puts on the device what a phone has, answers Play's purchase screen
 * and reads back what the game's Unity objects were sent.
 */
public class UnityHost {
	/**
	 * Must equal the action IabHelper.startSetup binds with. Otherwise its queryIntentServices
	 * finds nothing and setup reports billing unavailable.
	 */
	static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String PLAY_STORE_PACKAGE = "com.android.vending";

	/** Launches overrideActivity as Android does, with the phone-state permission its manifest asks for. */
	public static overrideActivity launchGame() {
		// setup() runs the activity through onResume, so the permission has to be granted before
		// the activity is built.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(overrideActivity.class).setup().get();
	}

	/** Installs Play's billing service, with the catalogue's products, as bindable for IabHelper. */
	public static void installPlayBilling(String catalogueJson) throws JSONException {
		ComponentName service = new ComponentName(PLAY_STORE_PACKAGE, PLAY_STORE_PACKAGE + ".billing.InAppBillingService");
		// The service and its filter for the bind action are what IabHelper's queryIntentServices
		// looks for.
		shadowOf(app().getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app().getPackageManager()).addIntentFilterForService(service, new IntentFilter(BILLING_BIND_ACTION));
		Intent bind = new Intent(BILLING_BIND_ACTION).setPackage(PLAY_STORE_PACKAGE);
		// A bindService call whose intent has both this action and this package is given the
		// BillingServiceStandIn binder, built over the catalogue.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, service,
				new BillingServiceStandIn(app(), new JSONArray(catalogueJson)));
		// On a device unbinding does not call onServiceDisconnected.
		shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	public static void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		// Only a package record is added, so lookups find Play services installed while none of
		// its code runs.
		playServices.packageName = "com.google.android.gms";
		shadowOf(app().getPackageManager()).installPackage(playServices);
	}

	/** Opens the purchase screen that the game started and hands its answer back to the game. */
	public static void answerPurchaseScreen(overrideActivity game) throws Exception {
		ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
		// Sending starts the intent the game passed to startIntentSenderForResult, so the next
		// started activity is the purchase screen.
		request.send();
		Intent screenIntent = shadowOf(app()).getNextStartedActivity();
		Class<?> screenClass = Class.forName(screenIntent.getComponent().getClassName());
		// The screen is only created, and its result code and intent are read as they stand at
		// that point.
		ShadowActivity screen = shadowOf(Robolectric.buildActivity(screenClass.asSubclass(android.app.Activity.class), screenIntent).create().get());
		// The game asked with this request code, and it is the code IabHelper.handleActivityResult
		// matches on.
		game.onActivityResult(request.requestCode, screen.getResultCode(), screen.getResultIntent());
	}

	/** The messages sent to Unity so far, as "GameObject.Method(message)". */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Runs the main thread until Unity gets a message starting with the given "GameObject.Method". */
	public static String awaitUnityMessage(String target) throws InterruptedException {
		return awaitLog("Unity", target + "(");
	}

	/** Runs the main thread until a message starting with the given text is logged under the tag. */
	public static String awaitLog(String tag, String start) throws InterruptedException {
		// A one-element array, so the lambda can hand the message back.
		final String[] found = new String[1];
		runUntil(() -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				// When several messages match, the last one logged wins.
				if (item.msg.startsWith(start)) {
					found[0] = item.msg;
				}
			}
			return found[0] != null;
		}, tag + " " + start);
		return found[0];
	}

	/** Runs the main thread, while other threads work, until the condition holds. */
	public static void runUntil(BooleanSupplier done, String what) throws InterruptedException {
		// Gives up after 500 rounds of a 10 ms sleep, about 5 seconds plus the time spent idling.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The sleep lets background threads, such as IabHelper's query threads, post to the
			// main looper before the next idle.
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
