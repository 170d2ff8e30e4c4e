package com.calvaza.android.entity;

import com.zentatec.ngx.SKCoordinate;

/**
 * A photo taken while recording a track, and where it was taken. Stored as JSON in the track row.
 */
public class TrackSight {

	private String imgName;
	private SKCoordinate skCoordinate;
	/**
	 * Stays 0 unless the three-argument constructor sets it.
	 */
	private double size;

	public TrackSight(String imgName, SKCoordinate skCoordinate) {
		this.imgName = imgName;
		this.skCoordinate = skCoordinate;
	}

	public TrackSight(String imgName, SKCoordinate skCoordinate, double size) {
		this(imgName, skCoordinate);
		this.size = size;
	}

	public String getImgName() {
		return imgName;
	}

	public SKCoordinate getSkCoordinate() {
		return skCoordinate;
	}
}
