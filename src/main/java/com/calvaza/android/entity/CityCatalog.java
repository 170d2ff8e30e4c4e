/*
 * Holds one catalog entry for display. CityCatalogAdapter shows its appName and appLocation, and
 * gplayUrl keeps the store link as a plain string. guideId has a setter only.
 */
package com.calvaza.android.entity;

/**
 * Another city guide of the catalog, offered on the store (an "app_list" row).
 */
public class CityCatalog {

	private String appName;
	private String appLocation;
	private String gplayUrl;
	private int guideId;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppLocation() {
		return appLocation;
	}

	public void setAppLocation(String appLocation) {
		this.appLocation = appLocation;
	}

	public String getGplayUrl() {
		return gplayUrl;
	}

	public void setGplayUrl(String gplayUrl) {
		this.gplayUrl = gplayUrl;
	}

	public void setGuideId(int guideId) {
		this.guideId = guideId;
	}
}
