/*
 * startSetup binds the billing service, and when the connection comes up it stores the binder in
 * m_Service; the purchase, inventory and consume paths all read that field, so setup has to
 * connect before they are used. A purchase spans two calls: launchPurchaseFlow stores the request
 * code and listener, and handleActivityResult takes them back once. Inventory queries and
 * consumption each run on a new thread and post their result to the main thread through
 * m_MainHandler. Every purchase is checked with verifyPurchase, both the one returned by a flow
 * and each owned one read from the service.
 */
package com.PelteTo.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Play's in-app billing service (API 3): setup, inventory, purchase flow and
 * consumption. Purchases are accepted only when their signature verifies against the app's
 * base64 RSA public key.
 */
public class IabHelper {
	static final String TAG = "IabHelper";
	/**
	 * Passed as the API version on every service call.
	 */
	static final int API_VERSION = 3;

	// Play billing response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Reported at once by startSetup when no service answers the bind intent.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own error codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * The helper's codes are negative, so they cannot be mistaken for a response code Play
	 * returns; this one covers purchase data that is missing or not valid JSON.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	/**
	 * Used when the result code is neither OK nor cancelled while the response code itself is OK.
	 */
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	/**
	 * Returned by queryInventory and consume while m_Service is null.
	 */
	public static final int IABHELPER_NOT_SET_UP = -1008;

	/**
	 * queryInventory walks both item types, in-app first.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	public interface IabServiceConnectionListener {
		void onIabSetupFinished(IabResult result);
		void onIabDisconnected(ComponentName name);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	Context m_Context;
	String m_SignatureBase64;
	/**
	 * Null until onServiceConnected runs, and set back to null on disconnect or dispose.
	 */
	IInAppBillingService m_Service;
	ServiceConnection m_ServiceConn;
	/**
	 * Tied to the main looper, so callbacks from the background threads always run on the main
	 * thread.
	 */
	Handler m_MainHandler = new Handler(Looper.getMainLooper());

	// The purchase flow waiting for its activity result
	int m_RequestCode;
	/**
	 * Null means no purchase flow is waiting; handleActivityResult relies on this to tell whether
	 * a result is its own.
	 */
	OnIabPurchaseFinishedListener m_PurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		m_Context = ctx;
		m_SignatureBase64 = base64PublicKey;
	}

	/**
	 * Binds Play's billing service and reports whether it supports in-app billing; a device
	 * without the service gets a failed result at once.
	 */
	public void startSetup(final IabServiceConnectionListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Checking that the intent resolves before binding lets a device without the service get
		// its failed result synchronously.
		if (m_Context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		m_ServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				m_Service = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Support is checked for in-app items only, and the service's code is passed
					// on unchanged, so setup succeeds only when it returns 0.
					response = m_Service.isBillingSupported(API_VERSION, m_Context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, "In-app billing setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the binder makes later queries and consumes report
				// IABHELPER_NOT_SET_UP.
				m_Service = null;
				listener.onIabDisconnected(name);
			}
		};
		// The listener is not called here; it fires later, from onServiceConnected.
		m_Context.bindService(serviceIntent, m_ServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		if (m_ServiceConn != null) {
			m_Context.unbindService(m_ServiceConn);
		}
		// Because the connection is set to null, a second call to dispose skips unbinding.
		m_ServiceConn = null;
		m_Service = null;
		m_PurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener);
	}

	/**
	 * Asks Play for the buy intent and starts its screen; the answer comes back through
	 * handleActivityResult with the same request code.
	 */
	void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		try {
			// The developer payload is sent as an empty string.
			Bundle buyIntentBundle = m_Service.getBuyIntent(API_VERSION, m_Context.getPackageName(), sku, itemType, "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Both values are stored before the screen starts, so that the result can be matched
			// to this flow; any earlier flow still waiting is replaced.
			m_RequestCode = requestCode;
			m_PurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// No activity result will arrive for this request, so the pending flow is dropped.
			m_PurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			// Thrown by getBuyIntent, before anything has been stored for this flow.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to get buy intent."), null);
		}
	}

	/**
	 * Returns false when the result is not for the purchase flow in progress.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the caller hand the result to someone else when the code does not
		// match or no flow is waiting.
		if (requestCode != m_RequestCode || m_PurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = m_PurchaseListener;
		// Cleared before any callback runs, so each flow is answered only once, and a new flow
		// started from inside the callback is not wiped out.
		m_PurchaseListener = null;

		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
			return true;
		}
		// A null intent or a missing RESPONSE_CODE counts as OK. For example, RESULT_OK with
		// RESPONSE_CODE 7 reports 7, while another result code with response 0 reports
		// IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			int code = response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
			listener.onIabPurchaseFinished(new IabResult(code, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase = null;
		try {
			// Both extras are needed; if either is missing, purchase stays null and
			// IABHELPER_BAD_RESPONSE is reported below.
			if (purchaseData != null && signature != null) {
				purchase = new Purchase(purchaseData, signature);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Failed to parse purchase data: " + e.getMessage());
		}
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No valid purchase data."), null);
			return true;
		}
		// The signature is checked over the raw JSON string; when the check fails, the parsed
		// purchase is still passed to the listener along with the failure code.
		if (!verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed for sku " + purchase.getSku()), purchase);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		// With an empty SKU list, querySkuDetails returns OK without calling the service, so only
		// owned purchases are read.
		queryInventoryAsync(querySkuDetails, new ArrayList<String>(), listener);
	}

	/**
	 * Reads the owned purchases and, when asked, the details of the given SKUs off the calling
	 * thread, then calls the listener on the main thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
			final QueryInventoryFinishedListener listener) {
		// Each call starts its own thread, and the inventory is filled there, off the calling
		// thread.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = queryInventory(inventory, querySkuDetails, skus);
				m_MainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result = consume(purchase);
				m_MainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> skus) {
		// The field is read once, so the whole query uses one binder even if another thread clears
		// the field in the meantime.
		IInAppBillingService service = m_Service;
		if (service == null) {
			return new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up.");
		}
		try {
			// The first code that is not OK stops the loop, so when the in-app query fails,
			// subscriptions are never read and the inventory stays partly filled.
			for (String itemType : new String[] { ITEM_TYPE_INAPP, ITEM_TYPE_SUBS }) {
				int response = queryPurchases(service, inventory, itemType);
				if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
					response = querySkuDetails(service, inventory, itemType, skus);
				}
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory.");
				}
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Adds the purchases of one item type, page by page; one whose signature does not verify is
	 * left out.
	 */
	int queryPurchases(IInAppBillingService service, Inventory inventory, String itemType)
			throws RemoteException, JSONException {
		// A null token asks for the first page, and paging stops when the service returns a null
		// or empty continuation token.
		String continueToken = null;
		do {
			Bundle ownedItems = service.getPurchases(API_VERSION, m_Context.getPackageName(), itemType, continueToken);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are read in parallel by index.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
					inventory.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification failed, not adding item: " + purchaseDataList.get(i));
				}
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && !continueToken.isEmpty());
		return BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(IInAppBillingService service, Inventory inventory, String itemType, List<String> skus)
			throws RemoteException, JSONException {
		// The caller's list is copied into the ArrayList that a Bundle needs.
		ArrayList<String> skuList = new ArrayList<String>(skus);
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = service.getSkuDetails(API_VERSION, m_Context.getPackageName(), itemType, querySkus);
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		for (String details : skuDetails.getStringArrayList("DETAILS_LIST")) {
			inventory.addSkuDetails(new SkuDetails(details));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	IabResult consume(Purchase purchase) {
		IInAppBillingService service = m_Service;
		if (service == null) {
			return new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up.");
		}
		try {
			// The purchase is consumed by its token, and the service's response code is returned
			// as it is.
			int response = service.consumePurchase(API_VERSION, m_Context.getPackageName(), purchase.getToken());
			return new IabResult(response, "Consuming " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
		}
	}

	/**
	 * True when the signature is a valid SHA1withRSA signature of the data under the app's key.
	 */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			// The public key is decoded again on every call.
			byte[] keyBytes = Base64.decode(m_SignatureBase64, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
