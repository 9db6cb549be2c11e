/*
 * Part of the backend stand-in (see BackendStandIn): one user account as the account endpoints keep it, in
 * memory, with a map where other areas may keep state of this user.
 */
package com.zenrono.stubs.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class Account {

	public final String userId;
	public final String userName;
	volatile String password;
	public volatile String name;
	public volatile String description = "";
	public volatile String profilePicPath = "";
	public volatile String phone = "";
	/** "email" or "facebook": how the account was made. */
	public final String origin;
	/** State other areas keep for this user, under keys of their own. */
	public final Map<String, Object> state = new ConcurrentHashMap<String, Object>();

	Account(String userId, String userName, String password, String name, String origin) {
		this.userId = userId;
		this.userName = userName;
		this.password = password;
		this.name = name == null ? "" : name;
		this.origin = origin;
	}

	public boolean hasPassword(String candidate) {
		return password != null && password.equals(candidate);
	}

	/** The user's data as the login and meta answers carry it. */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("userName", userName);
		json.put("name", name);
		json.put("description", description);
		json.put("profilePicPath", profilePicPath);
		json.put("phone", phone);
		return json;
	}
}
