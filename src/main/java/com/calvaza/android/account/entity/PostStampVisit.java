/*
 * Holds one stamped sight read from a backup. Its values come only from fields filled by key name,
 * since the class has getters alone. Latitude, longitude and time are kept as the strings the JSON
 * holds.
 */
package com.calvaza.android.account.entity;

/**
 * A stamped (visited) sight in a backup ("post_stamp_visits"). Field names match the JSON keys.
 */
public class PostStampVisit {

	private int pack_id;
	private int attr_cs_id;
	private int stamp_flag;
	private String us_name;
	private String us_description;
	private String us_lat;
	private String us_lon;
	private String unix_time;

	public int getPack_id() {
		return pack_id;
	}

	public int getAttr_cs_id() {
		return attr_cs_id;
	}

	public int getStamp_flag() {
		return stamp_flag;
	}

	public String getUs_name() {
		return us_name;
	}

	public String getUs_description() {
		return us_description;
	}

	public String getUs_lat() {
		return us_lat;
	}

	public String getUs_lon() {
		return us_lon;
	}

	public String getUnix_time() {
		return unix_time;
	}
}
