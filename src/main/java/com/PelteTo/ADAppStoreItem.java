/*
 * Holds one store product read from the game's JSON by InitWithJsonObj. After a successful
 * purchase, IABWrapper copies it with a PaymentTransaction attached and writes it back to a JSON
 * string that nests that transaction.
 */
package com.PelteTo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ADAppStoreItem {
	/**
	 * This key carries the product kind from 1 to 5, matched against IABWrapper's kConsumable
	 * through kFreeSubscription, so it is not a yes/no flag.
	 */
	public final static  String JSON_APPSTOREITEM_CONSUMABLE ="consumable";
	public final static  String JSON_APPSTOREITEM_PRODUCT_TYPE = "productType";
	public final static  String JSON_APPSTOREITEM_PRODUCT_ID = "productId";
	public final static  String JSON_APPSTOREITEM_PRICE = "price";
	public final static  String JSON_APPSTOREITEM_CURRENCY = "currency";
	public final static  String JSON_APPSTOREITEM_PAYMENT_TANS = "PaymentTransaction";
    public final static  String JSON_ITEM_ID = "itemId";
	
	

	int m_ProductType;
	String m_ProductID;
    String m_ItemID;
	double m_Price;
	String m_currency;
	int m_Consumable;
	PaymentTransaction m_PaymentTransaction;
	
	public ADAppStoreItem(){

	}
	
	/**
	 * Copies every product field from input and attaches the given transaction; IABWrapper builds
	 * the item it reports for a successful purchase this way.
	 */
	public ADAppStoreItem(ADAppStoreItem input, PaymentTransaction PaymentTransactionInput ){
		this.m_ProductType = input.m_ProductType;
		this.m_ProductID = input.m_ProductID;
        this.m_ItemID = input.m_ItemID;
		this.m_Price = input.m_Price;
		this.m_currency = input.m_currency;
		this.m_Consumable = input.m_Consumable;
		this.m_PaymentTransaction = PaymentTransactionInput;
	}
	
	public void InitWithJsonObj(JSONObject inputObj){
		// Keys are read in this order, and the first missing or mistyped one stops parsing with
		// only a printed trace, so later fields keep their defaults: without "itemId", productId
		// and productType are set but price stays 0.0 and consumable stays 0.
		try {
			this.m_ProductID = inputObj.getString(JSON_APPSTOREITEM_PRODUCT_ID);			
			this.m_ProductType = inputObj.getInt(JSON_APPSTOREITEM_PRODUCT_TYPE);//ProductType
            this.m_ItemID = inputObj.getString(JSON_ITEM_ID);
			this.m_Price = inputObj.getDouble(JSON_APPSTOREITEM_PRICE);
			this.m_currency = inputObj.getString(JSON_APPSTOREITEM_CURRENCY);
			this.m_Consumable = inputObj.getInt(JSON_APPSTOREITEM_CONSUMABLE);
			

		} catch (JSONException e) {
			e.printStackTrace();			
		}
	}

	public String ConvertToJsonString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(JSON_APPSTOREITEM_PRODUCT_TYPE, this.m_ProductType);			
			jsonObj.put(JSON_APPSTOREITEM_PRODUCT_ID, this.m_ProductID);	
            jsonObj.put(JSON_ITEM_ID, this.m_ItemID);	
			jsonObj.put(JSON_APPSTOREITEM_PRICE, this.m_Price);	
			jsonObj.put(JSON_APPSTOREITEM_CURRENCY, this.m_currency);	
			jsonObj.put(JSON_APPSTOREITEM_CONSUMABLE, this.m_Consumable);	
			// Nests the transaction as a JSON object rather than a string; in IABWrapper
			// m_PaymentTransaction is set by the copy constructor just before this is called.
			jsonObj.put(JSON_APPSTOREITEM_PAYMENT_TANS, this.m_PaymentTransaction.ConvertToJson());			
		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = jsonObj.toString();
		Log.d("ADAppStoreItem", json);
		return json;
	}
	
	

}
