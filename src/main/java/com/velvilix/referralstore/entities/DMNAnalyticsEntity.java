/*
 * A plain holder of strings, one for each value of the link. Each field is set and read on its
 * own, with no checks, and stays null until it is set. playerId and locale have setters but no
 * getters here, and grossRevenue is kept as a string without being parsed.
 */
package com.velvilix.referralstore.entities;

/**
 * The values of a dmoanalytics link that the store page opens, logged as an ad_action event.
 */
public class DMNAnalyticsEntity {
	private String playerId;
	private String placement;
	private String creative;
	private String offer;
	private String type;
	private String grossRevenue;
	private String currency;
	private String locale;
	private String message;
	private String url;

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public String getPlacement() {
		return placement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public String getCreative() {
		return creative;
	}

	public void setCreative(String creative) {
		this.creative = creative;
	}

	public String getOffer() {
		return offer;
	}

	public void setOffer(String offer) {
		this.offer = offer;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGrossRevenue() {
		return grossRevenue;
	}

	public void setGrossRevenue(String grossRevenue) {
		this.grossRevenue = grossRevenue;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
