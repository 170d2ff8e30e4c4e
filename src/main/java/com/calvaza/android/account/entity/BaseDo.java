package com.calvaza.android.account.entity;

/**
 * Holds the auth and logout response. Field names match the response keys, like LoginDo.
 */
public class BaseDo {

	private String status;
	private String sid;

	public String getStatus() {
		return status;
	}

	public String getSid() {
		return sid;
	}
}
