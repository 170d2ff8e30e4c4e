/*
 * Carries one user photo's data, tied to a sight by sightId and to a guide location by locationId.
 * The image itself is referred to only by name in photo_file.
 */
package com.calvaza.android.entity;

/**
 * A user's photo of a sight (a "photoes" row); the file lives in the custom images folder.
 */
public class Photo {

	/**
	 * This id is held as a long, while sightId, guideId and locationId are ints.
	 */
	private long id;
	private String description;
	private String photo_file;
	private int isBackedUp;
	/**
	 * The time is kept as a string; this class neither parses nor checks its format.
	 */
	private String date_time;
	private int sightId;
	private int guideId;
	private int locationId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhoto_file() {
		return photo_file;
	}

	public void setPhoto_file(String photo_file) {
		this.photo_file = photo_file;
	}

	public void setIsBackedUp(int isBackedUp) {
		this.isBackedUp = isBackedUp;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public int getSightId() {
		return sightId;
	}

	public void setSightId(int sightId) {
		this.sightId = sightId;
	}

	public void setGuideId(int guideId) {
		this.guideId = guideId;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}
}
