/*
 * Holds the signed-in user's name, password and server-side id as plain strings set one by one.
 */
package com.zenrono.loginlibrary.login;

/**
 * The signed-in user as the library's callers read it (LoginLibUtils.getUserData).
 */
public class LoginTo {

	private String username;
	private String password;
	/**
	 * The id the server gave this user, kept apart from the username.
	 */
	private String serverUserId;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerUserId() {
		return serverUserId;
	}

	public void setServerUserId(String serverUserId) {
		this.serverUserId = serverUserId;
	}
}
