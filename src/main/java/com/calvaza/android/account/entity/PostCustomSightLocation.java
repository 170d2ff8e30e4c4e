package com.calvaza.android.account.entity;

/**
 * A user's own location in a backup ("post_cs_locations"). Field names match the JSON keys.
 */
public class PostCustomSightLocation {

	private int pack_id;
	private int cs_id;
	private String cs_name;
	private String cs_description;
	/**
	 * Coordinates and time come as the server's strings and must be parsed before use.
	 */
	private String cs_lat;
	private String cs_lon;
	/**
	 * 2 for a stamped location, 0 otherwise.
	 */
	private int stamp_flag;
	private String unix_time;

	public int getPack_id() {
		return pack_id;
	}

	public int getCs_id() {
		return cs_id;
	}

	public String getCs_name() {
		return cs_name;
	}

	public String getCs_description() {
		return cs_description;
	}

	public String getCs_lat() {
		return cs_lat;
	}

	public String getCs_lon() {
		return cs_lon;
	}

	public int getStamp_flag() {
		return stamp_flag;
	}

	public String getUnix_time() {
		return unix_time;
	}
}
