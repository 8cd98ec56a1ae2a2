package com.velvilix.referralstore;

/**
 * Switches for the referral store, fixed when compiled.
 */
public class DMNReferralStoreConstants {
	/** The store's configuration comes from the GCS server before the store page opens. */
	public static final boolean ENABLE_GCS_JSON_CALL = true;
}
