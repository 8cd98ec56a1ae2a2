/*
 * Plain holder for the device and user values of the configuration request.
 * DMNReferralStoreUtils.buildGCSUrl turns every field except userAgentStr and gcsUrl into a query
 * parameter. getConfigGCSJSON sends userAgentStr as the User-Agent header and uses gcsUrl as the
 * base URL. No field is checked, so any String may stay null, and height and width default to 0.
 */
package com.velvilix.referralstore.entities;

/**
 * The device and user values that the GCS configuration request sends.
 */
public class DMNReferralStoreEntity {
	/**
	 * Sent only as the User-Agent request header, never as a query parameter.
	 */
	private String userAgentStr;
	private String language;
	private String pixelDensity;
	private String deviceType;
	private String dimensions;
	/**
	 * height and width are primitives, so they are always sent, as "0" when never set. A String
	 * field that is null is left out of the query.
	 */
	private int height;
	private int width;
	private String location;
	/**
	 * Base URL, possibly with its own query, that buildGCSUrl appends the parameters to.
	 */
	private String gcsUrl;
	private String dmoUserId;
	private String disneyId;
	private String appId;

	public String getUserAgentStr() {
		return userAgentStr;
	}

	public void setUserAgentStr(String userAgentStr) {
		this.userAgentStr = userAgentStr;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPixelDensity() {
		return pixelDensity;
	}

	public void setPixelDensity(String pixelDensity) {
		this.pixelDensity = pixelDensity;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDimensions() {
		return dimensions;
	}

	public void setDimensions(String dimensions) {
		this.dimensions = dimensions;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getGcsUrl() {
		return gcsUrl;
	}

	public void setGcsUrl(String gcsUrl) {
		this.gcsUrl = gcsUrl;
	}

	public String getDmoUserId() {
		return dmoUserId;
	}

	public void setDmoUserId(String dmoUserId) {
		this.dmoUserId = dmoUserId;
	}

	public String getDisneyId() {
		return disneyId;
	}

	public void setDisneyId(String disneyId) {
		this.disneyId = disneyId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
