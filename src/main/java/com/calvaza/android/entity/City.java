/*
 * Carries one city guide's fields through getters and setters and turns its stored centre into a
 * map coordinate. Because it is Serializable, a whole City can be written with Java serialization.
 * The same object serves as a row of the guide list, as a row of the backup list with its data
 * size, and as the map's start position from its centre and zoom.
 */
package com.calvaza.android.entity;

import com.zentatec.ngx.SKCoordinate;

import java.io.Serializable;

/**
 * A city guide, read from the guide database or the catalog, or received in the server's backup
 * list (the server's keys are the field names).
 */
public class City implements Serializable {

	/**
	 * This is fixed so that a serialized City stays readable after compatible class changes.
	 * Change it only when the stored form breaks.
	 */
	private static final long serialVersionUID = 1L;

	private String appTitle;
	private String bk_unix_date;
	/**
	 * The centre is held as decimal strings. getSKCoordinate parses them, so a null or non-numeric
	 * string throws there, not when it is set.
	 */
	private String centerLat;
	private String centerLon;
	private int centerZoom;
	private String cityName;
	/**
	 * This is a display string, shown as given in the backup list's size column.
	 */
	private String data_size;
	private int guideId;
	private String image;
	private int isBackedUp;
	private float lat1;
	private float lat2;
	private float lon1;
	private float lon2;
	private int locationId;
	private String locationName;
	private int packId;

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public String getBk_unix_date() {
		return bk_unix_date;
	}

	public void setBk_unix_date(String bk_unix_date) {
		this.bk_unix_date = bk_unix_date;
	}

	public String getCenterLat() {
		return centerLat;
	}

	public void setCenterLat(String centerLat) {
		this.centerLat = centerLat;
	}

	public String getCenterLon() {
		return centerLon;
	}

	public void setCenterLon(String centerLon) {
		this.centerLon = centerLon;
	}

	public int getCenterZoom() {
		return centerZoom;
	}

	public void setCenterZoom(int centerZoom) {
		this.centerZoom = centerZoom;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getData_size() {
		return data_size;
	}

	public void setData_size(String data_size) {
		this.data_size = data_size;
	}

	public int getGuideId() {
		return guideId;
	}

	public void setGuideId(int guideId) {
		this.guideId = guideId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIsBackedUp(int isBackedUp) {
		this.isBackedUp = isBackedUp;
	}

	public float getLat1() {
		return lat1;
	}

	public void setLat1(float lat1) {
		this.lat1 = lat1;
	}

	public float getLat2() {
		return lat2;
	}

	public void setLat2(float lat2) {
		this.lat2 = lat2;
	}

	public float getLon1() {
		return lon1;
	}

	public void setLon1(float lon1) {
		this.lon1 = lon1;
	}

	public float getLon2() {
		return lon2;
	}

	public void setLon2(float lon2) {
		this.lon2 = lon2;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setPackId(int packId) {
		this.packId = packId;
	}

	/**
	 * The city centre. The centre strings must be numeric.
	 */
	public SKCoordinate getSKCoordinate() {
		// Latitude comes first, then longitude: centerLat "45.5" and centerLon "9.2" give
		// SKCoordinate(45.5, 9.2). A new coordinate is built on every call.
		return new SKCoordinate(Double.parseDouble(centerLat), Double.parseDouble(centerLon));
	}
}
