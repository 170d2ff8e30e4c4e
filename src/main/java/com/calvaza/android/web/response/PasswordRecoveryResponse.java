package com.calvaza.android.web.response;

/**
 * Holds the password recovery response. Field names match the response keys, like LoginDo.
 */
public class PasswordRecoveryResponse {

	/**
	 * "1" done, "0" unknown email or user name, "-1" expired sid.
	 */
	private String status;

	/**
	 * A String, so compare as text, like "1".equals(status).
	 */
	public String getStatus() {
		return status;
	}
}
