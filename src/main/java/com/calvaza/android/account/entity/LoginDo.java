/*
 * Holds one login reply: a message, status, screen name, user id and premium flag, each with a
 * getter and setter, plus a premium expiry string that can only be read.
 */
package com.calvaza.android.account.entity;

public class LoginDo {
	
	private String msg;
	private String screen_name;
	private int status;
	private int user_id;
	private int user_premium;
	private String ur_premium_exp;
	/**
	 * The three annotated fields have no getter or setter in this class, so code elsewhere cannot
	 * read them through it.
	 */
	@SuppressWarnings("unused")
	private int used_user_points;
	@SuppressWarnings("unused")
	private int user_points;
	@SuppressWarnings("unused")
	private String user_codes;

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

	public void setUserPremium(int premium) {
		this.user_premium = premium;
	}

	/**
	 * There is no matching setter, so this value can only come from outside the setters shown
	 * here.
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
