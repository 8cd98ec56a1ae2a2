/*
 * The steps have to run in this order: the device is set up first, then the game's activity is
 * launched, and then each plug-in is called against that activity. All output goes to System.out,
 * both through print and through ShadowLog.stream. Work done on other threads is waited for with
 * UnityHost helpers, which idle the main looper until a matching message is logged under the
 * "Unity" tag.
 */
package com.zenbevio.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.PelteTo.IABWrapper;
import com.brasatro.AnalyticsPlugin;
import com.evtetec.DisneyBridge;
import com.zenbevio.ADUtilService.ADUtilService;
import com.zenbevio.GameClasses.BindingUtility;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, and no more: launches the game's activity, puts Play's billing service and
 * Play services on the device, and calls the plug-ins as the game's scripts do, printing each
 * message Unity receives (tag "Unity") and each value returned.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/** The app's public key from its store listing, which Unity hands to AppstoreInit. */
	public static final String APP_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHsgm2IJuKMnRsPJeCcV6rDC3qT830j0BJuLnfdd86ytkomEuobTpCKKNGXGWs5rAAO11lPhGYCHVJ+hmYs7zjkkZ5S5e6myCXMw+kD5w+jaIcqV5XYF0SlUzYxX1mCOPSqlyp6+o0NIZT6jYVQCVTNQLPknPyZMIfcBA5BXvSNwIDAQAB";
	/** What the store sells, as Play describes it. */
	public static final String CATALOGUE = "["
			+ "{productId:'coins_100',type:'inapp',title:'100 Coins',description:'A bag of coins',price:'$0.99',price_amount_micros:990000,price_currency_code:'USD'},"
			+ "{productId:'no_ads',type:'inapp',title:'No Ads',description:'Removes the ads',price:'$2.99',price_amount_micros:2990000,price_currency_code:'USD'},"
			+ "{productId:'vip_month',type:'subs',title:'VIP',description:'A month of VIP',price:'$4.99',price_amount_micros:4990000,price_currency_code:'USD'}]";
	/** The game's products, as its scripts send them. */
	public static final String COINS = "{productId:'coins_100',productType:1,itemId:'coins',price:0.99,currency:'USD',consumable:1}";
	/**
	 * The three product ids match the catalogue's entries, and COINS, the first entry, is the one
	 * the test buys.
	 */
	public static final String PRODUCTS = "[" + COINS
			+ ",{productId:'no_ads',productType:1,itemId:'noads',price:2.99,currency:'USD',consumable:2}"
			+ ",{productId:'vip_month',productType:1,itemId:'vip',price:4.99,currency:'USD',consumable:3}]";

	@Test
	public void playTheGame() throws Exception {
		// Echoes every log line to standard output as it is logged, so the Unity messages show up
		// in order among the printed values.
		ShadowLog.stream = System.out;
		// IabHelper's setup looks up the billing bind action with queryIntentServices, so the
		// service has to be registered before the store starts, or setup reports billing as
		// unavailable.
		UnityHost.installPlayBilling(CATALOGUE);
		UnityHost.installPlayServices();
		overrideActivity game = UnityHost.launchGame();

		IABWrapper store = new IABWrapper();
		store.AppstoreInit(2, APP_PUBLIC_KEY);
		// Runs the main-thread work that AppstoreInit queued before the product list is sent.
		shadowOf(Looper.getMainLooper()).idle();
		store.LoadProductList(PRODUCTS);
		// Polls the Unity log every 10 ms for up to 500 rounds, about five seconds, and fails with
		// an AssertionError if the message never arrives.
		UnityHost.awaitUnityMessage("AppstoreManager.OnMarketReadyToUse");
		print("CanMakePurchase", store.CanMakePurchase());
		print("ProductListLoaded", store.ProductListLoaded());
		store.BuyProduct(COINS);
		// Sends the game's last intent-sender request, builds the screen activity that this
		// started, and passes its result code and intent to game.onActivityResult under the
		// request's code.
		UnityHost.answerPurchaseScreen(game);
		store.FinishTransaction();

		AnalyticsPlugin analytics = AnalyticsPlugin.instance();
		analytics.setContext(game);
		analytics.init("game-app-id", "game-app-key");
		analytics.dmoAnalyticsLogAppStart();
		analytics.dmoAnalyticsLogEventWithContext("level_start", "{level:1}");
		analytics.dmoAnalyticsLogGameAction("{action:'jump'}");
		analytics.dmoAnalyticsLogMoneyAction("{coins:100}");
		analytics.dmoAnalyticsflushAnalyticsQueue();
		print("dmoAnalyticsGetSysInfo", analytics.dmoAnalyticsGetSysInfo());

		ADUtilService util = new ADUtilService();
		// With auto-schedule on, alarms fire as the looper clock moves forward, and idleFor below
		// moves it 61 seconds, one more than the 60 passed in.
		ShadowAlarmManager.setAutoSchedule(true);
		util.registerForLocalNotifications("Your energy is full", 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow's size is the number of notifications posted at this point.
		print("notifications posted", shadowOf(notifications).size());
		util.registerForRemoteNotifcations("123456789");
		UnityHost.awaitUnityMessage("ADUtilServiceManager.OnRemoteRegistrationDidSucceed");
		print("getCurrentLocale", util.getCurrentLocale());
		print("getCurrentLanguage", util.getCurrentLanguage());
		print("getCurrentTimeZone", util.getCurrentTimeZone());
		print("getStatusBarOrientation", util.getStatusBarOrientation());
		print("getUUID", util.getUUID());
		print("needToShowReview", util.needToShowReview());
		util.askForReview("market://details?id=com.zenbevio.plugin", "Enjoying the game?", "Please rate it.", "Rate", "No thanks", "Later");
		// Idling lets the review dialog appear; the next line then clicks the negative button on
		// the latest dialog shown, and needToShowReview is printed again to show the effect of
		// that click.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		print("needToShowReview", util.needToShowReview());
		// Both text files are written into the external files directory's Log folder before
		// zipLogFile runs; the loop below then opens the two zips expected in the same folder and
		// prints their entries.
		File logs = new File(game.getExternalFilesDir(null), "Log");
		logs.mkdirs();
		for (String name : new String[] { "Purchase.txt", "Log.txt" }) {
			FileWriter writer = new FileWriter(new File(logs, name));
			writer.write("log of " + name);
			writer.close();
		}
		util.zipLogFile();
		for (String name : new String[] { "Purchase.zip", "Log.zip" }) {
			ZipFile zip = new ZipFile(new File(logs, name));
			print(name, Collections.list(zip.entries()));
			zip.close();
		}

		BindingUtility binding = new BindingUtility();
		print("getBundleIdentifier", binding.getBundleIdentifier());
		print("getAppVersionName", binding.getAppVersionName());
		print("getUUID", binding.getUUID());
		print("isMusicPlaying", binding.isMusicPlaying());

		new DisneyBridge().moreDisneyButtonPressed();
		// getNextStartedActivity returns null when the bridge started nothing.
		print("started", shadowOf(game).getNextStartedActivity());
	}

	static void print(String call, Object value) {
		System.out.println("=> " + call + ": " + value);
	}
}
