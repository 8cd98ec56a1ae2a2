/*
 * The two maps are keyed by SKU, so adding a second entry for a SKU replaces the first one.
 * Lookups return null for a SKU that is not present. getAllPurchases returns a new list, so
 * callers can change it without touching the map.
 */
package com.PelteTo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The product details and owned purchases read from Play, by SKU.
 */
public class Inventory {
	Map<String, SkuDetails> m_SkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> m_PurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return m_SkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return m_PurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return m_PurchaseMap.containsKey(sku);
	}

	public void erasePurchase(String sku) {
		m_PurchaseMap.remove(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(m_PurchaseMap.values());
	}

	void addSkuDetails(SkuDetails details) {
		m_SkuMap.put(details.getSku(), details);
	}

	public void addPurchase(Purchase purchase) {
		m_PurchaseMap.put(purchase.getSku(), purchase);
	}
}
