/*
 * A mutable holder for one signed-in account: plain getters and setters over its fields, with no
 * checks or copying. Every field starts null or false until its setter runs. isFromAccount is the
 * only derived answer, and it combines the Facebook flag with the stored password.
 */
package com.zenrono.bookstore.login;

/**
 * The signed-in user as the store keeps it: the account the server returned at login or
 * registration, the password typed for it, and the login flags. LoginTask stores and reads it.
 */
public class UserLoginData {

	private String userId;
	private String userName;
	private String password;
	private String name;
	private String description;
	private String profilePicPath;
	/**
	 * The server's message when a login or registration is refused.
	 */
	private String message;
	private boolean activated;
	private boolean autoLogin;
	private boolean userLoggedIn;
	/**
	 * Capitalised as it stands. When true, isFromAccount returns false whatever password is
	 * stored.
	 */
	private boolean FBLogin;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stored as given, with no trimming. isFromAccount later treats a null password and a
	 * zero-length one the same way.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProfilePicPath() {
		return profilePicPath;
	}

	public void setProfilePicPath(String profilePicPath) {
		this.profilePicPath = profilePicPath;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isUserLoggedIn() {
		return userLoggedIn;
	}

	public void setUserLoggedIn(boolean userLoggedIn) {
		this.userLoggedIn = userLoggedIn;
	}

	public boolean isFBLogin() {
		return FBLogin;
	}

	public void setFBLogin(boolean FBLogin) {
		this.FBLogin = FBLogin;
	}

	/**
	 * True for an e-mail account with a stored password, so the splash screen can log it in
	 * again; false for Facebook logins and when nobody is logged in.
	 */
	public boolean isFromAccount() {
		// Null is checked before length, so a password that was never set gives false rather than
		// an exception. For example, FBLogin false with password "abc" gives true, and a
		// zero-length password gives false.
		return !FBLogin && password != null && password.length() > 0;
	}
}
