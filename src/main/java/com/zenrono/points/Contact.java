/*
 * A plain holder of a challengeable friend's details, filled through setters after construction.
 */
package com.zenrono.points;

/**
 * A friend that can be challenged: from the phone's contacts (name, email, photo URI) or from the
 * server's registered users (user id, profile picture path).
 */
public class Contact {
	/**
	 * Every field starts null, so code reading a Contact must allow null for whatever its source
	 * did not set.
	 */
	private String name;
	private String email;
	private String userId;
	private String profilePicPath;
	private String profilePicUri;

	public Contact() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProfilePicPath() {
		return profilePicPath;
	}

	public void setProfilePicPath(String profilePicPath) {
		this.profilePicPath = profilePicPath;
	}

	public String getProfilePicUri() {
		return profilePicUri;
	}

	public void setProfilePicUri(String profilePicUri) {
		this.profilePicUri = profilePicUri;
	}
}
