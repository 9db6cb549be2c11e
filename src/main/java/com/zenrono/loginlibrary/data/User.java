/*
 * Holds one stored user row: the user id, the password and the server's JSON for that user. It is
 * filled through setters after the no-argument constructor.
 */
package com.zenrono.loginlibrary.data;

/**
 * A user stored on the device (a row of the user table): the user id, the password and the
 * user's data as the server sent it (JSON).
 */
public class User {

	private String userId;
	private String password;
	/**
	 * Kept as raw JSON text; nothing in this class parses it.
	 */
	private String json;

	public User() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
