package com.calvaza.android.account.entity;

/**
 * A location shared with the user. Field names match the JSON keys.
 */
public class Share {

	private int share_id;
	private int pack_id;
	private String location_name;

	public int getShare_id() {
		return share_id;
	}

	public int getPack_id() {
		return pack_id;
	}

	public String getLocation_name() {
		return location_name;
	}
}
