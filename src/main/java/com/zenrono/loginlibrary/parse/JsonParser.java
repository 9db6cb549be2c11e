/*
 * Two static helpers read server JSON answers, one detecting a refused session and one storing
 * earned points; neither throws on bad JSON.
 */
package com.zenrono.loginlibrary.parse;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;

import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Reads the parts of server answers that the library itself acts on.
 */
public class JsonParser {

	/**
	 * True when the server refused the user's session: a JSON object with "failedUser" true.
	 * The caller then logs the user out.
	 */
	public static boolean parseFailedUser(String json, Activity activity) {
		// Null or non-object text, such as an HTML error page, returns false without a parse
		// attempt.
		if (json == null || !json.trim().startsWith("{")) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing key, or a value other than true or "true", gives false.
			return jsonObject.optBoolean("failedUser", false);
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
			return false;
		}
	}

	/**
	 * Stores the points the server reports for the user ({"points": n}).
	 */
	public static void parsePointsData(String json, Context context) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("points")) {
				// getInt also accepts a numeric string such as "12"; other values throw and are
				// only logged, so nothing is stored.
				LoginLibUtils.putEarnedPoints(context, jsonObject.getInt("points"));
			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}
}
