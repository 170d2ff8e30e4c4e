package com.calvaza.android.account.entity;

/**
 * A photo of a backed-up track and where it was taken. Field names match the JSON keys.
 */
public class TrackImages {

	private double[] coord;
	private String dev_fname;

	public double[] getCoord() {
		return coord;
	}

	public String getDev_fname() {
		return dev_fname;
	}
}
