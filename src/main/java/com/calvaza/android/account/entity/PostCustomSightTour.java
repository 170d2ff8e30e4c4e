package com.calvaza.android.account.entity;

import java.util.ArrayList;

/**
 * A custom tour in a backup ("post_cs_tours"). Field names match the JSON keys.
 */
public class PostCustomSightTour {

	private int pack_id;
	private int cs_id;
	private CsInfo cs_info;
	private String unix_time;

	public int getPack_id() {
		return pack_id;
	}

	public int getCs_id() {
		return cs_id;
	}

	public CsInfo getCs_info() {
		return cs_info;
	}

	public String getUnix_time() {
		return unix_time;
	}

	/**
	 * The tour's name, description and sights in walk order.
	 */
	public static class CsInfo {

		private String cs_name;
		private String cs_description;
		/**
		 * The list keeps walk order, so it must not be reordered when the tour is rebuilt. Each
		 * entry's flag tells which kind of id it holds.
		 */
		private ArrayList<AttractionInfo> attr_info;

		public String getCs_name() {
			return cs_name;
		}

		public String getCs_description() {
			return cs_description;
		}

		public ArrayList<AttractionInfo> getAttr_info() {
			return attr_info;
		}
	}
}
