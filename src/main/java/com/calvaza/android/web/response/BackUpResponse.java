package com.calvaza.android.web.response;

/**
 * Holds the backup upload response. Field names match the response keys, like LoginDo.
 */
public class BackUpResponse {

	private int status;
	private String msg;
	/**
	 * Kept as the text received. Nothing here parses it.
	 */
	private String bk_unix_date;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getBk_unix_date() {
		return bk_unix_date;
	}
}
