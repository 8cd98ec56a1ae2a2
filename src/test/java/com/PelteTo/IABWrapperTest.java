/*
 * Robolectric tests for IABWrapper, driven through UnityHost helpers that install a billing
 * catalogue, launch the game activity and record the messages the wrapper sends back. openStore
 * initialises the wrapper and, when asked, loads PRODUCTS and waits for the ready message. Each
 * test then checks the recorded messages for one case: catalogue loading, an unknown product,
 * malformed or foreign results, and cancelled, badly signed and successful purchases. It also
 * covers setup retries without a billing service and JSON round trips of items and transactions.
 */
package com.PelteTo;

import static com.zenbevio.plugin.UnityHostExample.APP_PUBLIC_KEY;
import static com.zenbevio.plugin.UnityHostExample.COINS;
import static com.zenbevio.plugin.UnityHostExample.PRODUCTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.PelteTo.util.IabResult;
import com.PelteTo.util.Inventory;
import com.PelteTo.util.Purchase;
import com.zenbevio.plugin.UnityHost;
import com.zenbevio.plugin.UnityHostExample;
import com.zenbevio.plugin.overrideActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IABWrapperTest {
	/**
	 * Activity returned by UnityHost.launchGame. Tests feed purchase results into its
	 * onActivityResult.
	 */
	overrideActivity game;

	IABWrapper openStore(boolean loadProducts) throws Exception {
		UnityHost.installPlayBilling(UnityHostExample.CATALOGUE);
		game = UnityHost.launchGame();
		IABWrapper store = new IABWrapper();
		store.AppstoreInit(2, APP_PUBLIC_KEY);
		// Idling the main looper lets work posted during init run before any product list is
		// requested.
		shadowOf(Looper.getMainLooper()).idle();
		if (loadProducts) {
			store.LoadProductList(PRODUCTS);
			// When this wait is made, a test that passes true starts with the market already
			// ready.
			UnityHost.awaitUnityMessage("AppstoreManager.OnMarketReadyToUse");
		}
		return store;
	}

	@Test
	public void loadProductListReportsTheCatalogue() throws Exception {
		IABWrapper store = openStore(true);
		// Waits a second time for the message openStore already awaited, to read its text, which
		// holds each product's details as JSON.
		String ready = UnityHost.awaitUnityMessage("AppstoreManager.OnMarketReadyToUse");
		assertTrue(ready, ready.contains("\"localizedTitle\":\"100 Coins\",\"localizedDescription\":\"A bag of coins\",\"localizedPrice\":\"$0.99\""));
		assertTrue(ready, ready.contains("\"productIdentifier\":\"vip_month\",\"localizedTitle\":\"VIP\""));
		assertTrue(store.ProductListLoaded());
	}

	@Test
	public void productTheStoreLacksMakesTheMarketUnavailable() throws Exception {
		// The product id gems is not in the installed catalogue, so exactly one message,
		// OnMarketNotAvailable, may be recorded.
		openStore(false).LoadProductList("[{productId:'gems',productType:1,itemId:'gems',price:1,currency:'USD',consumable:1}]");
		UnityHost.awaitUnityMessage("AppstoreManager.OnMarketNotAvailable");
		assertEquals(1, UnityHost.unityMessages().size());
	}

	@Test
	public void badPurchaseRequestsFailAndUnrelatedResultsPass() throws Exception {
		IABWrapper store = openStore(false);
		// Malformed JSON and a purchase made before products are loaded each record one failure.
		// The request-code-1 result that follows records nothing, so the list holds exactly two.
		store.BuyProduct("{productId:");
		store.BuyProduct("{productId:'coins_100'}");
		game.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList("AppstoreManager.OnMarketPurchaseDidFail(Cannot buy the item)",
				"AppstoreManager.OnMarketPurchaseDidFail(Cannot buy the item)"), UnityHost.unityMessages());
	}

	@Test
	public void purchaseScreenAnswersCancelled() throws Exception {
		openStore(true).BuyProduct(COINS);
		// The purchase screen's answer from UnityHost.answerPurchaseScreen must be reported as a
		// cancellation.
		UnityHost.answerPurchaseScreen(game);
		assertTrue(UnityHost.unityMessages().contains("AppstoreManager.OnMarketPurchaseCancelled()"));
	}

	@Test
	public void purchaseWithBadSignatureFails() throws Exception {
		openStore(true).BuyProduct(COINS);
		// The purchase data is paired with a signature that does not verify against
		// APP_PUBLIC_KEY. The result uses the request code of the last purchase screen started, so
		// it reaches the wrapper's own handling.
		Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", "{orderId:'o1',productId:'coins_100',purchaseToken:'t1'}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVkIGJ5IG5vYm9keQ==");
		game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, paid);
		assertTrue(UnityHost.unityMessages().contains("AppstoreManager.OnMarketPurchaseDidFail(Cannot buy the item)"));
	}

	@Test
	public void successfulPurchaseIsReportedAndOwnedConsumablesConsumed() throws Exception {
		IABWrapper store = openStore(true);
		store.BuyProduct(COINS);
		Purchase purchase = new Purchase("{orderId:'o1',productId:'coins_100',purchaseTime:5,purchaseToken:'t1'}", "sig");
		// Calls the wrapper's purchase listener directly with response 0, skipping the purchase
		// screen.
		store.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		String message = UnityHost.awaitUnityMessage("AppstoreManager.OnMarketPurchaseDidSucceed");
		// Messages have the form name(json), so the JSON lies between the first '(' and the last
		// character. The purchase of coins_100 is reported with itemId coins, purchaseTime 5 as
		// transactionDate and the signature "sig".
		JSONObject item = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
		assertEquals("coins", item.getString("itemId"));
		assertEquals(5, item.getJSONObject("PaymentTransaction").getLong("transactionDate"));
		assertEquals("sig", item.getJSONObject("PaymentTransaction").getString("transactionSignature"));

		Inventory owned = new Inventory();
		owned.addPurchase(purchase);
		// An inventory query that still finds the consumable owned must lead to a consume call
		// with its token t1, seen in the billing service log.
		store.mPurchaseQueryListener.onQueryInventoryFinished(new IabResult(0, "Success"), owned);
		UnityHost.awaitLog("BillingServiceStandIn", "consumePurchase t1");
	}

	@Test
	public void setupWithoutBillingServiceIsRetriedMaxRetryTimes() {
		// installPlayBilling is not called here, so setup finds no billing service.
		game = UnityHost.launchGame();
		IABWrapper store = new IABWrapper();
		store.AppstoreInit(2, APP_PUBLIC_KEY);
		// Counts the failed-setup log lines. The first attempt plus MAX_RETRY retries gives
		// MAX_RETRY + 1.
		long failures = ShadowLog.getLogsForTag(IABWrapper.TAG).stream().filter(l -> l.msg.contains("Failed to establsih")).count();
		assertEquals(IABWrapper.MAX_RETRY + 1, failures);

		// With no helper left, a purchase fails and another plug-in's result passes by.
		store.BuyProduct(COINS);
		game.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("AppstoreManager.OnMarketPurchaseDidFail(Cannot buy the item)"), UnityHost.unityMessages());
	}

	@Test
	public void itemAndTransactionJsonInAndOut() throws Exception {
		PaymentTransaction transaction = new PaymentTransaction();
		// The transaction round trip drops the slashes: 'o/1' and 's/g' come out as 'o1' and 'sg'.
		transaction.InitWithJsonObject(new JSONObject("{transactionIdentifier:'o/1',transactionDate:7,"
				+ "transactionReceipt:'r',transactionState:1,transactionSignature:'s/g'}"));
		assertEquals(new JSONObject("{transactionIdentifier:'o1',transactionDate:7,transactionReceipt:'r',transactionState:1,"
				+ "transactionSignature:'sg'}").toString(), transaction.ConvertToJsonString());

		ADAppStoreItem item = new ADAppStoreItem();
		item.InitWithJsonObj(new JSONObject("{productId:'p',productType:1,price:1.5,consumable:1}"));
		// The item built with that transaction still reports 'o/1'. productId and productType pass
		// through, while price 1.5 comes out as 0.0.
		JSONObject out = new JSONObject(new ADAppStoreItem(item, transaction).ConvertToJsonString());
		assertEquals(Arrays.asList("p", 1, 0.0, "o/1"), Arrays.asList(out.getString("productId"), out.getInt("productType"),
				out.getDouble("price"), out.getJSONObject("PaymentTransaction").getString("transactionIdentifier")));
	}
}
