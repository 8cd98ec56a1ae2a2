/*
 * Answers each call from the catalogue handed to the constructor, not from Play's servers;
 * packageName is never read.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing service, which only a device with Play gives; the host puts
 * it on the device with the store's catalogue, each product's details as Play sends them
 * (productId, type, price, price_amount_micros, price_currency_code, title, description). It
 * owns no purchases, so it knows no token to consume, and its purchase screen answers that the
 * user cancelled: nothing is ever paid.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
	static final String TAG = "BillingServiceStandIn";
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private Context m_Context;
	private Map<String, JSONObject> m_Catalogue = new HashMap<String, JSONObject>();

	public BillingServiceStandIn(Context context, JSONArray catalogue) throws JSONException {
		m_Context = context;
		for (int i = 0; i < catalogue.length(); i++) {
			JSONObject details = catalogue.getJSONObject(i);
			m_Catalogue.put(details.getString("productId"), details);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		boolean known = "inapp".equals(type) || "subs".equals(type);
		return apiVersion >= 3 && known ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> detailsList = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			JSONObject details = m_Catalogue.get(sku);
			if (details != null && type.equals(details.optString("type", "inapp"))) {
				detailsList.add(details.toString());
			}
		}
		Bundle response = responseBundle(BILLING_RESPONSE_RESULT_OK);
		response.putStringArrayList("DETAILS_LIST", detailsList);
		return response;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!m_Catalogue.containsKey(sku)) {
			return responseBundle(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
		}
		Intent screen = new Intent(m_Context, PurchaseScreen.class).putExtra("sku", sku);
		Bundle response = responseBundle(BILLING_RESPONSE_RESULT_OK);
		response.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_Context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return response;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is put, so every call
		// returns one final page.
		Bundle response = responseBundle(BILLING_RESPONSE_RESULT_OK);
		response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return response;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		Log.i(TAG, "consumePurchase " + purchaseToken + ": not owned");
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle responseBundle(int responseCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", responseCode);
		return bundle;
	}

	/**
	 * Play's purchase screen: it takes no payment and answers that the user cancelled.
	 */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED));
			finish();
		}
	}
}
