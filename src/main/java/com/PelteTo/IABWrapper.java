/*
 * Bridges Unity scripts to in-app billing through IabHelper, and every outcome goes back to Unity
 * as a UnitySendMessage call to the "AppstoreManager" object. AppstoreInit creates the helper and
 * connects, retrying after a failed setup or a disconnect. LoadProductList fills m_ProductMap and
 * queries the store, and mGotInventoryListener then reports localized product data and consumes
 * owned consumables. BuyProduct stores the pending item in m_PurchaseItem and launches a flow;
 * mPurchaseFinishedListener attaches the transaction, reports it, and re-queries the store so that
 * mPurchaseQueryListener consumes consumables. AppstoreInit must come first, because the other
 * calls use m_Helper.
 */
package com.PelteTo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.PelteTo.util.IabHelper;
import com.PelteTo.util.IabResult;
import com.PelteTo.util.Inventory;
import com.PelteTo.util.Purchase;
import com.PelteTo.util.SkuDetails;
import com.zenbevio.plugin.overrideActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IABWrapper {
    static final String TAG = "IABWrapper";

	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
	static final String CURRENCY = "USD";
    static final int MAX_RETRY = 10;


	
	// Product kinds, as sent in the item's "consumable" field
	final static int kConsumable = 1;
	final static int kNonConsumable = 2;
	final static int kAutoRenewableSubscription = 3;
	final static int kNonRenewableSubscription = 4;
	final static int kFreeSubscription = 5;
	
	
	// The helper object
	IabHelper m_Helper;
    /**
     * Counts retries since the last successful setup; onIabSetupFinished resets it to 0.
     */
    int m_RetryCount =0;

	
	String m_CustomerSecret;
	
	AppstoreType m_StoreType;

	List<ADAppStoreItem> m_ProductList;
	/**
	 * Item of the purchase in progress: BuyProduct sets it and a matched success clears it.
	 */
	ADAppStoreItem m_PurchaseItem;
	
	Map<String,ADAppStoreItem> m_PurchaseItemMap;
	

	
	/**
	 * Products keyed by product ID; each LoadProductList call rebuilds it, and both inventory
	 * listeners read it to find an item's kind.
	 */
	Map<String,ADAppStoreItem> m_ProductMap;
	
	/**
	 * Last result given to the purchase listener, failed ones included; FinishTransaction erases
	 * its SKU.
	 */
	Purchase m_latestPurchase;
	
		
	/**
	 * Latest inventory from either query listener; FinishTransaction edits this cached copy.
	 */
	Inventory m_Inventory;
	
	/**
	 * Set as soon as a query succeeds, even if the product loop below then stops early;
	 * SetupIabService clears it.
	 */
	boolean m_IsProductListLoaded;
	private Activity m_Activity;
	
	// Listener that's called when we finish querying the items and subscriptions we  own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query sends OnMarketNotAvailable and leaves m_Inventory and the loaded flag
            // unchanged.
            if (result.isFailure()) {
                UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketNotAvailable", "");
                return;
            }

            m_Inventory = inventory;            
            m_IsProductListLoaded = true;
            
            JSONArray aJsonResult = new JSONArray();
            double localized_price_double = 0;
            for (ADAppStoreItem tmpItem : m_ProductMap.values()){
                JSONObject JsonResult = new JSONObject();
                
                String skuKey = tmpItem.m_ProductID;
                SkuDetails skuDetail = inventory.getSkuDetails(skuKey);
                // One product without store details aborts the whole report, so no
                // OnMarketReadyToUse is sent, and consumes already started for earlier products
                // are not cancelled.
                if(skuDetail ==null){
                	UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketNotAvailable", "");
                    return;
                }
                try {                	
                	String localized_price_str = skuDetail.getPriceMicros();// Get price
					// Micros are millionths of the price, so "990000" gives 0.99 as a float, which
					// is widened to double when stored.
					localized_price_double = Float.parseFloat(localized_price_str) / 1000000f;
					
					
					JsonResult.put("productIdentifier", tmpItem.m_ProductID);
					JsonResult.put("localizedTitle", skuDetail.getTitle());
					JsonResult.put("localizedDescription", skuDetail.getDescription());
					JsonResult.put("localizedPrice", skuDetail.getPrice());//DO not use double
					JsonResult.put("localeCode",m_Activity.getApplicationContext().getResources().getConfiguration().locale.getCountry());
					JsonResult.put("currencyCode", skuDetail.getCurrencyCode());
					JsonResult.put("price", localized_price_double);
					JsonResult.put("consumable", tmpItem.m_Consumable);				
					
					aJsonResult.put(JsonResult);
				} catch (Exception e) {					
					Log.w(TAG, "Error getting SKU details. product: " + skuDetail.getTitle() + ", price: "  + skuDetail.getPriceMicros());					
					e.printStackTrace();	
					UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketNotAvailable", "");
					return;
				}
                
                // Only kind 1 items that the store already lists as owned are consumed here.
                if( tmpItem.m_Consumable ==kConsumable 
                		&&   inventory.hasPurchase(tmpItem.m_ProductID)){
                	m_Helper.consumeAsync(inventory.getPurchase(tmpItem.m_ProductID), m_ConsumeListener);
                } 
                
            }         
            
                       
            // Sent only when every product in m_ProductMap had details; the array follows HashMap
            // iteration order, not the input order.
            UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketReadyToUse", aJsonResult.toString());
        }       
       
    };	
	
	
	IabHelper.OnConsumeFinishedListener m_ConsumeListener = new IabHelper.OnConsumeFinishedListener(){
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
		}		
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{			
			// Stored before the failure check so that FinishTransaction can act on it; if it is
			// null, FinishTransaction does nothing.
			m_latestPurchase = purchase;
			
			if (result.isFailure()) {		        
				// A user cancel is reported separately from other failures.
				if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
		            // Handle cancel.
					UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketPurchaseCancelled", "");
		        } else {
		            UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketPurchaseDidFail", "Cannot buy the item");
		        }	
		        // Drops the SKU from the cached inventory after every failure, cancels included.
		        FinishTransaction();
				return;
			}
			
			
			PaymentTransaction transaction = new PaymentTransaction(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getSignature());
			
			// A result for a SKU other than the pending item sends nothing to Unity, skips the
			// inventory refresh and keeps m_PurchaseItem.
			if(!m_PurchaseItem.m_ProductID.equals(purchase.getSku())){
				return;
			}			
		
			
			// The copy keeps the product fields and adds the transaction that ConvertToJsonString
			// reads; the pending item is cleared only after it has been serialized.
			m_PurchaseItem = new ADAppStoreItem(m_PurchaseItem, transaction);
			
			String JsonOutput = m_PurchaseItem.ConvertToJsonString();
			m_PurchaseItem = null;
			UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketPurchaseDidSucceed", JsonOutput);	
			
			// refresh purchases so owned consumables get consumed
			m_Helper.queryInventoryAsync(true, mPurchaseQueryListener);
		}
	
	};
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mPurchaseQueryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        
	        if (result.isFailure()) {
	        	UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketNotAvailable", "");
	            return;
	        }	       
	        
            m_Inventory = inventory;            
            // Walks every owned purchase; a purchase whose SKU is missing from m_ProductMap, or is
            // not kind 1, is left alone, so LoadProductList must already have built the map.
            for(Purchase purchase : m_Inventory.getAllPurchases() ){
            	
	           String skuId = purchase.getSku();
	           ADAppStoreItem purchasedItem = m_ProductMap.get(skuId);//Map built in LoadProductList	                                          
	           if (purchasedItem != null && purchasedItem.m_Consumable == kConsumable){
	        	   	m_Helper.consumeAsync(purchase, m_ConsumeListener);		        	   	            	
	           }
		            	
	       }           
	            
	  }   
	};
	
	
	
	public void IABLog(String input){
		Log.d(TAG, input);
		
	}
    /**
     * Captures the current Unity activity and hooks activity results and destroy into the helper;
     * results that come while there is no helper are only logged.
     */
    public IABWrapper(){
    	// Captured here and again in AppstoreInit; the helper and the purchase flows receive this
    	// activity.
    	m_Activity = UnityPlayer.currentActivity;
    	overrideActivity.registerOnActivityResultCBFunc(new overrideActivity.CbEvent(){

			@Override
			public boolean cbEvent(int requestCode, int resultCode, Intent data) {
				// Pass on the activity result to the helper for handling
		        if (m_Helper == null || !m_Helper.handleActivityResult(requestCode, resultCode, data)) {		            
		            if (data!=null){
		            	Log.d(TAG, "onActivityResult("+ requestCode + "," + resultCode  + "," + data.getExtras());
		            }    		            
		        }	        
		        else {
		            Log.d(TAG, "onActivityResult handled by IABUtil.");
		        }				
				return false;
			}    		 
    	});
    	overrideActivity.registerOnDestroyEventCBFunc(new overrideActivity.CbDestroyEvent(){
			@Override
			public boolean cbDestroyEvent() {
				// After destroy m_Helper stays null until AppstoreInit creates a new one.
				if (m_Helper != null){
					m_Helper.dispose();
				}
	      
				m_Helper = null;		
				
				
				return false;
			}  
    	});

    }
    
    
    //Unity functions
    
    public void AppstoreInit(int input, String customerSecretInput){
    	// Indexes the declaration order, so 2 gives AppStoreType_ANDROID; a value outside 0 to 2
    	// throws ArrayIndexOutOfBoundsException before anything else is set.
    	m_StoreType = AppstoreType.values()[input]; // return enum by index
    	m_CustomerSecret = customerSecretInput;
    	
    	
    	 m_Activity = UnityPlayer.currentActivity;
    	
    	SetupIabService();
    	
    	
    }
    
    private void SetupIabService(){
    	// Each call builds a new helper and clears the loaded flag, so products must be loaded
    	// again after any reconnect.
    	m_Helper = new IabHelper(m_Activity, m_CustomerSecret);
        m_IsProductListLoaded = false;
         
         // Start setup. This is asynchronous and the specified listener
         // will be called once setup completes.
         m_Helper.startSetup(new IabHelper.IabServiceConnectionListener() {
             public void onIabSetupFinished(IabResult result) {
                 if (!result.isSuccess()) {

                     // Oh noes, there was a problem.
                     Log.w(TAG," Failed to establsih IAB service connection."); 
                   
                     // A setup failure and a disconnect both go through RetryConnection and share
                     // one retry budget.
                     RetryConnection();

                     return;
                 }
                    
                 m_RetryCount = 0; // Reset

                
             }
             
             @Override
             public void onIabDisconnected(ComponentName name) {                
               Log.d(TAG, "IAB service was disconnected. Trying to re-establish the connection.");
               RetryConnection();                 
             }
         });
    }

    private void RetryConnection() {
         if(m_Helper != null) {
             m_Helper.dispose();
             m_Helper =null;
         }
         // The post-increment compares the old count, so values 0 to 9 pass and at most 10 retries
         // run between successful setups; the eleventh failure only logs.
         if(m_RetryCount++ < MAX_RETRY) {              
             SetupIabService();   
         } 
         else {
             // With m_Helper left null, LoadProductList and BuyProduct end in their catch-all
             // handlers, which report failure to Unity.
             Log.e(TAG, "Maximum retry count has reached.");
         } 
    }
    
    
    
    
    
    
    
	public boolean CanMakePurchase() {
		//In Android, this step is optional
		return true;
	}
	public boolean ProductListLoaded(){
		
		return m_IsProductListLoaded;
	}

	
	public void LoadProductList(String itemListJson) {

    	try {
    		JSONArray productItemArray = new JSONArray(itemListJson);
    		// The old map is replaced even for an empty array, and then no query is made and Unity
    		// gets no reply.
    		m_ProductMap = new HashMap<String,ADAppStoreItem>();    			
    		if(productItemArray.length()>0){
    			List<String> skuList = new ArrayList<String>();
    			for(int i=0;i<productItemArray.length();i++){
    				// Each element is read as text and parsed again; a malformed element throws
    				// JSONException and aborts the whole list.
    				JSONObject obj = new JSONObject(productItemArray.getString(i));
    				ADAppStoreItem tmpItem = new ADAppStoreItem();
    				tmpItem.InitWithJsonObj(obj);
    				// A repeated product ID overwrites the earlier map entry but is still added to
    				// skuList twice.
    				m_ProductMap.put(tmpItem.m_ProductID, tmpItem);
    				skuList.add(tmpItem.m_ProductID);    				
    			}
    			m_Helper.queryInventoryAsync(true, skuList, mGotInventoryListener);   				
    		}    		
    	} catch (JSONException e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketNotAvailable", "");
		}
    	catch (Exception e )  {
    		e.printStackTrace();
    		Log.e(TAG, "LoadProductList failed");
    		UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketNotAvailable", "");
    		return;
    	}    
    	
    	
    }
	
	public void BuyProduct(String appstoreItemJson){
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(appstoreItemJson);			
			// Replaces any pending item, so mPurchaseFinishedListener matches only the latest
			// BuyProduct call.
			m_PurchaseItem = new ADAppStoreItem();
			m_PurchaseItem.InitWithJsonObj(jsonObj);
		
			
			// Values not listed, including 0 from a failed parse, launch no purchase flow and fail.
			switch(m_PurchaseItem.m_Consumable){
			// Kinds 1 and 2 use the one-time purchase flow and kinds 3 to 5 the subscription flow,
			// all with the same request code and listener.
			case kNonConsumable:
			case kConsumable: 
				m_Helper.launchPurchaseFlow(m_Activity, m_PurchaseItem.m_ProductID, RC_REQUEST, mPurchaseFinishedListener);
				break;
			case kAutoRenewableSubscription:
			case kNonRenewableSubscription:
			case kFreeSubscription:
				m_Helper.launchSubscriptionPurchaseFlow(m_Activity, m_PurchaseItem.m_ProductID, RC_REQUEST, mPurchaseFinishedListener);
				break;
			default:
				UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketPurchaseDidFail", "Cannot buy the item");
			}	

			
		} catch (Exception e) {
			e.printStackTrace();			
			UnityPlayer.UnitySendMessage("AppstoreManager", "OnMarketPurchaseDidFail", "Cannot buy the item");
		}		
		
	}
	public void FinishTransaction(){    
	    // Only the cached m_Inventory changes; nothing is consumed or sent to the store.
	    if(m_latestPurchase != null) {      
	        m_Inventory.erasePurchase(m_latestPurchase.getSku()); 
	
	    }
	    	
	}


	
}
