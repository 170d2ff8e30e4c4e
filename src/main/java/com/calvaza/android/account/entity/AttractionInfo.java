package com.calvaza.android.account.entity;

/**
 * A sight of a backed-up custom tour. Field names match the JSON keys.
 */
public class AttractionInfo {

	/**
	 * id names a guide sight or a custom location, depending on flag; the same number can mean
	 * either.
	 */
	private int id;
	/**
	 * 1 for a sight of the guide, 2 for a custom location.
	 */
	private int flag;

	public int getId() {
		return id;
	}

	public int getFlag() {
		return flag;
	}
}
