package com.calvaza.android.web.response;

/**
 * Holds the get_backup response. Field names match the response keys, like LoginDo.
 */
public class RetrieveResponse {

	private int status;
	private String msg;

	/**
	 * An int here, unlike the password recovery response's String status.
	 */
	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
