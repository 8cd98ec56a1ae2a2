/*
 * The purchase JSON is parsed once, in the constructor: malformed JSON throws JSONException, while
 * a missing field becomes an empty string or zero through the opt getters. The original JSON text
 * and the signature are kept exactly as received.
 */
package com.PelteTo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play reports it: the purchase JSON and the signature over it.
 */
public class Purchase {
	String m_OrderId;
	String m_Sku;
	long m_PurchaseTime;
	int m_PurchaseState;
	String m_Token;
	String m_OriginalJson;
	String m_Signature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// The JSON is parsed here, so a JSONException is thrown before any field is set.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		m_OrderId = o.optString("orderId");
		m_Sku = o.optString("productId");
		m_PurchaseTime = o.optLong("purchaseTime");
		m_PurchaseState = o.optInt("purchaseState");
		m_Token = o.optString("purchaseToken");
		m_OriginalJson = jsonPurchaseInfo;
		m_Signature = signature;
	}

	public String getOrderId() {
		return m_OrderId;
	}

	public String getSku() {
		return m_Sku;
	}

	public long getPurchaseTime() {
		return m_PurchaseTime;
	}

	public int getPurchaseState() {
		return m_PurchaseState;
	}

	public String getToken() {
		return m_Token;
	}

	public String getOriginalJson() {
		return m_OriginalJson;
	}

	public String getSignature() {
		return m_Signature;
	}
}
