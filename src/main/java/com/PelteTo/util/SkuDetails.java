package com.PelteTo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing as Play reports it.
 */
public class SkuDetails {
	String m_Sku;
	String m_Price;
	String m_PriceMicros;
	String m_CurrencyCode;
	String m_Title;
	String m_Description;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		// productId is required, since getString throws without it and Inventory keys details by
		// it. The other fields default to "".
		m_Sku = o.getString("productId");
		m_Price = o.optString("price");
		// Kept as text. For example, "990000" is 0.99 of the currency.
		m_PriceMicros = o.optString("price_amount_micros");
		m_CurrencyCode = o.optString("price_currency_code");
		m_Title = o.optString("title");
		m_Description = o.optString("description");
	}

	public String getSku() {
		return m_Sku;
	}

	public String getPrice() {
		return m_Price;
	}

	/**
	 * The price in millionths of the currency unit, as Play sends it.
	 */
	public String getPriceMicros() {
		return m_PriceMicros;
	}

	public String getCurrencyCode() {
		return m_CurrencyCode;
	}

	public String getTitle() {
		return m_Title;
	}

	public String getDescription() {
		return m_Description;
	}
}
