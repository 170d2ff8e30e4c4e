/*
 * Collects one discovery-walk picture's fields, filled one at a time through setters. Only the
 * image file name and author can be read back. The constructor sets the id, and setId may
 * overwrite it later.
 */
package com.calvaza.android.entity;

import android.net.Uri;

/**
 * A picture of a discovery walk (a "ctw_gallery" row).
 */
public class DiscoveryGallery {

	private int id;
	private int tourId;
	private String g_name;
	private int g_direction;
	private String g_flag;
	private float g_lat;
	private float g_lon;
	private String g_img_file;
	private String g_imag_author;
	/**
	 * The Uri is kept beside g_img_file; nothing in this class derives one from the other or keeps
	 * them in step.
	 */
	private Uri imageuri;

	public DiscoveryGallery(int id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTourId(int tourId) {
		this.tourId = tourId;
	}

	public void setG_name(String g_name) {
		this.g_name = g_name;
	}

	public void setG_direction(int g_direction) {
		this.g_direction = g_direction;
	}

	public void setG_flag(String g_flag) {
		this.g_flag = g_flag;
	}

	public void setG_lat(float g_lat) {
		this.g_lat = g_lat;
	}

	public void setG_lon(float g_lon) {
		this.g_lon = g_lon;
	}

	public String getG_img_file() {
		return g_img_file;
	}

	public void setG_img_file(String g_img_file) {
		this.g_img_file = g_img_file;
	}

	public String getG_imag_author() {
		return g_imag_author;
	}

	public void setG_imag_author(String g_imag_author) {
		this.g_imag_author = g_imag_author;
	}

	public void setImageuri(Uri imageuri) {
		this.imageuri = imageuri;
	}
}
