package com.calvaza.android.account.entity;

/**
 * A user's photo in a backup ("post_personal_photos"). Field names match the JSON keys.
 */
public class PostPersonalPhotos {

	private int pack_id;
	/**
	 * 1 for a sight of the guide, 2 for a custom location.
	 */
	private int attr_cs_flag;
	/**
	 * Read together with attr_cs_flag: the same number can name a sight or a custom location.
	 */
	private int attr_cs_id;
	private String img_fname;
	private String img_comment;
	private String unix_time;

	public int getPack_id() {
		return pack_id;
	}

	public int getAttr_cs_flag() {
		return attr_cs_flag;
	}

	public int getAttr_cs_id() {
		return attr_cs_id;
	}

	public String getImg_fname() {
		return img_fname;
	}

	public String getImg_comment() {
		return img_comment;
	}

	public String getUnix_time() {
		return unix_time;
	}
}
