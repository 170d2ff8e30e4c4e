package com.calvaza.android.account.entity;

/**
 * A walked tour in a backup ("post_taken_visits"). Field names match the JSON keys.
 */
public class PostTakenVisit {

	private int pack_id;
	/**
	 * 1 for a tour of the guide, 2 for a custom tour.
	 */
	private int tour_cs_flag;
	/**
	 * Read together with tour_cs_flag: the same number can name a guide tour or a custom tour.
	 */
	private int tour_cs_id;
	private int taken_flag;
	private String ut_name;
	private String ut_description;
	private String unix_time;

	public int getPack_id() {
		return pack_id;
	}

	public int getTour_cs_flag() {
		return tour_cs_flag;
	}

	public int getTour_cs_id() {
		return tour_cs_id;
	}

	public int getTaken_flag() {
		return taken_flag;
	}

	public String getUt_name() {
		return ut_name;
	}

	public String getUt_description() {
		return ut_description;
	}

	public String getUnix_time() {
		return unix_time;
	}
}
