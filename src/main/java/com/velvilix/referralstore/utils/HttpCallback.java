package com.velvilix.referralstore.utils;

/**
 * Answer of an HTTP request made off the UI thread; it is called on that other thread.
 */
public interface HttpCallback {
	/**
	 * The whole body of a 200 response, decoded as UTF-8.
	 */
	void onSuccess(String response);

	/**
	 * Either "HTTP <status>" or the exception's toString().
	 */
	void onFailure(String error);
}
