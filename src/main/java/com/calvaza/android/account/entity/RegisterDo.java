/*
 * Holds one registration reply with the same fields as LoginDo plus an error code; it has no
 * setter for the premium flag or the expiry.
 */
package com.calvaza.android.account.entity;

public class RegisterDo {
	
	/**
	 * Only RegisterDo carries this code; LoginDo has no such field.
	 */
	private int err;
	private String msg;
	private String screen_name;
	private int status;
	private int user_id;
	@SuppressWarnings("unused")
	private int user_points;
	@SuppressWarnings("unused")
	private int used_user_points;
	private int user_premium;
	private String ur_premium_exp;

	public int getErr() {
		return err;
	}

	public void setErr(int err) {
		this.err = err;
	}
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUserPremium() {
		return user_premium;
	}

	/**
	 * Read-only, like getUserPremium just above: neither value has a setter.
	 */
	public String getPremiumExpirationDate() {
		return ur_premium_exp;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
}
