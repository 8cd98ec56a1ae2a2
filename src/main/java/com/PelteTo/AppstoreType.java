/*
 * Store kinds declared in the same order as their value, so AppstoreInit can look one up by index.
 */
package com.PelteTo;

public enum AppstoreType {
	AppstoreType_NONE(0),
	AppStoreType_IOS(1),
	AppStoreType_ANDROID(2);
	
	
	public int value;
	private AppstoreType(int input){
		value = input;
	}
}
