/*
 * Carries a purchase's order ID, receipt, time, state and signature. It is built from a purchase
 * result or from JSON, and it writes these under the transaction* keys, either as a JSONObject for
 * nesting or as a stripped string.
 */
package com.PelteTo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTransaction {

	final static public String JSON_APPSTOREITEM_TRANSACTION_ID = "transactionIdentifier";
	final static public String JSON_APPSTOREITEM_TRANSACTION_DATE = "transactionDate";//transactionDate_(long)
	final static public String JSON_APPSTOREITEM_TRANSACTION_RECIEPT = "transactionReceipt";
	final static public String JSON_APPSTOREITEM_TRANSACTION_STATE = "transactionState";
	final static public String JSON_APPSTOREITEM_TRANSCATION_SIGNATURE = "transactionSignature";


	String transactionIdentifier;
	long transactionDate;//transactionDate_(long)
	String transactionReceipt;
	int transactionState;
	String transactionSignature;
	
	/**
	 * The purchase time is stored as transactionDate.
	 */
	public PaymentTransaction(String orderId , String receipt, long purchaseTime, int state, String signature){
		// IABWrapper passes the order ID as the identifier and the purchase's original JSON as the
		// receipt.
		this.transactionIdentifier = orderId;
		this.transactionReceipt = receipt;
		this.transactionDate = purchaseTime;
		this.transactionState = state;
		Log.d("ADAppStoreItem", "+++original signature is " + signature);
		this.transactionSignature = signature;
	}
	
	public PaymentTransaction(){
		
	}
	

	public void InitWithJsonObject(JSONObject obj){
		// A missing or mistyped key stops parsing there with only a printed trace, so fields after
		// it keep their previous values.
		try {			
			transactionIdentifier = obj.getString(JSON_APPSTOREITEM_TRANSACTION_ID);
			transactionDate = obj.getLong(JSON_APPSTOREITEM_TRANSACTION_DATE);
			transactionReceipt = obj.getString(JSON_APPSTOREITEM_TRANSACTION_RECIEPT);	
			transactionState = obj.getInt(JSON_APPSTOREITEM_TRANSACTION_STATE);
			transactionSignature = obj.getString(JSON_APPSTOREITEM_TRANSCATION_SIGNATURE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String ConvertToJsonString() {
		JSONObject jsonObj= new JSONObject();
		try {
			jsonObj.put(JSON_APPSTOREITEM_TRANSACTION_ID, transactionIdentifier);
			jsonObj.put(JSON_APPSTOREITEM_TRANSACTION_DATE, transactionDate);
			jsonObj.put(JSON_APPSTOREITEM_TRANSACTION_RECIEPT, transactionReceipt);
			jsonObj.put(JSON_APPSTOREITEM_TRANSACTION_STATE, transactionState);
			jsonObj.put(JSON_APPSTOREITEM_TRANSCATION_SIGNATURE, transactionSignature);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both replaceAll calls take regexes: the first deletes every backslash and the second
		// every forward slash, so a receipt holding "a/b", written by toString as "a\/b", comes
		// out as "ab".
		return jsonObj.toString().replaceAll("\\\\", "").replaceAll("\\/", "");
	}

	/**
	 * Uses the same keys and values as ConvertToJsonString but returns the object with no
	 * characters removed; ADAppStoreItem nests this form.
	 */
	public JSONObject ConvertToJson() {
		JSONObject jsonObj= new JSONObject();
		try {
			jsonObj.put(JSON_APPSTOREITEM_TRANSACTION_ID, transactionIdentifier);
			jsonObj.put(JSON_APPSTOREITEM_TRANSACTION_DATE, transactionDate);
			jsonObj.put(JSON_APPSTOREITEM_TRANSACTION_RECIEPT, transactionReceipt);
			jsonObj.put(JSON_APPSTOREITEM_TRANSACTION_STATE, transactionState);
			jsonObj.put(JSON_APPSTOREITEM_TRANSCATION_SIGNATURE, transactionSignature);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
