/*
 * Runs one authentication request off the UI thread and turns the server's JSON into a stored
 * account. doInBackground picks the endpoint and parameters from isLogin and posts them through
 * LoginLibUtils.getDataFromWeb. On success it copies the account into preferences with
 * setBookStoreUserLoginData and into the user table with storeUser. onPostExecute then calls the
 * overridable authenticationCompleted or authenticationFailed hook. The static helpers read and
 * write the same preference files for the rest of the app, so key names must match between getters
 * and setters.
 */
package com.zenrono.bookstore.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.User;
import com.zenrono.loginlibrary.database.UserManager;
import com.zenrono.loginlibrary.util.UploadImageToServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in (isLogin 0), registers one (1) or logs in with a Facebook access token (2). On
 * success the account the server returns is stored (see getBookStoreUserLoginData) and
 * authenticationCompleted() runs; otherwise authenticationFailed() runs, with userLoginData
 * holding the server's message, or null when no answer came.
 *
 * The user's data is kept in the preferences "loginSharedPrefs" (keys username, userId, name,
 * description, profilePicPath), the password in "loginLibUser", and the session cookies in
 * "sessionCookies", where LoginLibUtils reads them.
 */
public class LoginTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Endpoints for the three isLogin modes, plus the profile update that uploadUserDataToServer
	 * sends.
	 */
	public static final String LOGIN_URL = "https://service.example/new/login";
	public static final String REGISTER_URL = "https://service.example/new/login/registerUser";
	public static final String FACEBOOK_LOGIN_URL = "https://service.example/new/login/facebookLoginOrRegister";
	public static final String UPDATE_USER_DATA_URL = "https://service.example/mobile/user/updateUserData";

	/**
	 * getBookStoreUserLoginData and setBookStoreUserLoginData always touch both the account file
	 * and the password file.
	 */
	private static final String USER_PREFS = "loginSharedPrefs";
	private static final String PASSWORD_PREFS = "loginLibUser";
	private static final String COOKIE_PREFS = "sessionCookies";

	protected Context context;
	/**
	 * Set by doInBackground and read by subclasses in the hooks: the parsed account on success,
	 * and a message-only object when the server returns an error code. It stays or becomes null
	 * when there is no answer, no account or unreadable JSON.
	 */
	protected UserLoginData userLoginData;
	/**
	 * 0 logs in, 1 registers and 2 uses a Facebook token; any other value goes to the login
	 * endpoint exactly like 0.
	 */
	protected int isLogin;
	private String username;
	private String password;
	private String phoneNumber;
	private String accessToken;
	private String name;

	public LoginTask(String username, String password, String phoneNumber, Context context, int isLogin,
			String accessToken, String name) {
		this.username = username;
		this.password = password;
		this.phoneNumber = phoneNumber;
		this.context = context;
		this.isLogin = isLogin;
		this.accessToken = accessToken;
		this.name = name;
	}

	/**
	 * For the Facebook mode only the token is set; the other fields stay null because that branch
	 * never reads them.
	 */
	public LoginTask(String accessToken, Context context, int isLogin) {
		this(null, null, null, context, isLogin, accessToken, null);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String url;
		if (isLogin == 2) {
			url = FACEBOOK_LOGIN_URL;
			pairs.add(new BasicNameValuePair("token", accessToken));
		} else {
			url = isLogin == 1 ? REGISTER_URL : LOGIN_URL;
			pairs.add(new BasicNameValuePair("username", username));
			pairs.add(new BasicNameValuePair("password", password));
			if (isLogin == 1) {
				pairs.add(new BasicNameValuePair("name", name));
				// The phone number is optional; null or empty leaves the parameter out.
				if (phoneNumber != null && phoneNumber.length() > 0) {
					pairs.add(new BasicNameValuePair("phone", phoneNumber));
				}
			}
		}
		String result = new LoginLibUtils().getDataFromWeb(context, url, pairs, 15000L, false, 5);
		// No answer, or an empty one, leaves userLoginData null, unlike a refusal, which always
		// sets a message.
		if (result == null || result.length() == 0) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(result);
			// optInt gives 0 for a missing or non-numeric errorCode, so only a positive code
			// counts as a refusal; for example, errorCode 3 with an errorDesc text stores that
			// text as the message.
			if (json.optInt("errorCode") > 0) {
				userLoginData = new UserLoginData();
				userLoginData.setMessage(json.optString("errorDesc", "Unable to login"));
				return false;
			}
			userLoginData = parseLoginData(json, new UserLoginData());
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
			return false;
		}
		// The user name is the only proof of an account here; parseLoginData keeps the fresh
		// object's value when the JSON has neither userName nor username.
		if (userLoginData.getUserName() == null || userLoginData.getUserName().length() == 0) {
			// an answer without an account: the screens show their own error
			userLoginData = null;
			return false;
		}
		// Facebook accounts store an empty password, so nothing derived from the token is kept as
		// one.
		userLoginData.setPassword(isLogin == 2 ? "" : password);
		userLoginData.setFBLogin(isLogin == 2);
		userLoginData.setActivated(true);
		userLoginData.setAutoLogin(true);
		userLoginData.setUserLoggedIn(true);
		// Both stores are written on the background thread before returning, so by the time a hook
		// runs the account is already readable.
		setBookStoreUserLoginData(userLoginData, context);
		storeUser(userLoginData, result);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The null check guards the unboxing of the Boolean.
		if (result != null && result) {
			authenticationCompleted();
		} else {
			authenticationFailed();
		}
	}

	/**
	 * Called on the UI thread once the account is stored.
	 */
	public void authenticationCompleted() {
	}

	/**
	 * Called on the UI thread when the server refused the login or did not answer.
	 */
	public void authenticationFailed() {
	}

	/**
	 * Keeps the account in the user table of the app database as well, replacing an older row.
	 */
	private void storeUser(UserLoginData loginData, String json) {
		// If the database doesn't open, the row is skipped and the login still counts as
		// successful, since the preferences already hold the account.
		UserManager userManager = new UserManager(context);
		if (userManager.openUserDB()) {
			User user = new User();
			user.setUserId(loginData.getUserName());
			user.setPassword(loginData.getPassword());
			user.setJson(json);
			// Deleting first removes this user id's old row before the new one, holding the raw
			// server JSON, is inserted.
			userManager.delete(user);
			userManager.insert(user);
			// Closed only inside the branch, since a database that failed to open has nothing to
			// close.
			userManager.closeUserDB();
		}
	}

	/**
	 * Fills loginData from the account JSON the server returns (login, registration and the
	 * user's complete meta data); values the JSON lacks are kept.
	 */
	private static UserLoginData parseLoginData(JSONObject json, UserLoginData loginData) {
		// Accepts the account either at the top level or wrapped in a "user" object; for example,
		// {"user":{"userId":"7"}} reads the inner object.
		if (json.optJSONObject("user") != null) {
			json = json.optJSONObject("user");
		}
		// userName takes precedence over username, and if both are missing the current value
		// stays.
		loginData.setUserName(json.optString("userName", json.optString("username", loginData.getUserName())));
		// optString turns a numeric userId into its text, so 7 becomes "7".
		loginData.setUserId(json.optString("userId", loginData.getUserId()));
		loginData.setName(json.optString("name", loginData.getName()));
		loginData.setDescription(json.optString("description", loginData.getDescription()));
		loginData.setProfilePicPath(json.optString("profilePicPath", loginData.getProfilePicPath()));
		return loginData;
	}

	/**
	 * Stores the user's complete data as the server returns it (getUserCompleteMeta), keeping the
	 * password and login flags. Returns the stored data, or null when the JSON cannot be read.
	 */
	public static UserLoginData parseCompleteLoginData(String result, Context context) {
		try {
			// Starting from the stored data means a partial JSON only overwrites the keys it
			// contains, and the password and flags are written back unchanged.
			UserLoginData loginData = parseLoginData(new JSONObject(result), getBookStoreUserLoginData(context));
			setBookStoreUserLoginData(loginData, context);
			return loginData;
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
			return null;
		}
	}

	/**
	 * The stored user; never null. Strings are "" when nobody is logged in.
	 */
	public static UserLoginData getBookStoreUserLoginData(Context context) {
		// Built fresh on each call, so changes to the returned object are not stored until it is
		// passed to setBookStoreUserLoginData.
		SharedPreferences prefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		UserLoginData loginData = new UserLoginData();
		loginData.setUserName(prefs.getString("username", ""));
		loginData.setUserId(prefs.getString("userId", ""));
		loginData.setName(prefs.getString("name", ""));
		loginData.setDescription(prefs.getString("description", ""));
		loginData.setProfilePicPath(prefs.getString("profilePicPath", ""));
		// Flags default to false, so an empty store reads as logged out.
		loginData.setActivated(prefs.getBoolean("activated", false));
		loginData.setAutoLogin(prefs.getBoolean("autoLogin", false));
		loginData.setUserLoggedIn(prefs.getBoolean("userLoggedIn", false));
		loginData.setFBLogin(prefs.getBoolean("FBLogin", false));
		loginData.setPassword(context.getSharedPreferences(PASSWORD_PREFS, Context.MODE_PRIVATE)
				.getString("password", ""));
		return loginData;
	}

	public static void setBookStoreUserLoginData(UserLoginData loginData, Context context) {
		// commit writes synchronously and returns only when the write is done, so a read right
		// after sees the new values; on the UI thread it blocks for the disk write.
		context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit()
				.putString("username", loginData.getUserName())
				.putString("userId", loginData.getUserId())
				.putString("name", loginData.getName())
				.putString("description", loginData.getDescription())
				.putString("profilePicPath", loginData.getProfilePicPath())
				.putBoolean("activated", loginData.isActivated())
				.putBoolean("autoLogin", loginData.isAutoLogin())
				.putBoolean("userLoggedIn", loginData.isUserLoggedIn())
				.putBoolean("FBLogin", loginData.isFBLogin())
				.commit();
		// The password goes to its own file in a second commit, so the two files are not updated
		// as one step.
		context.getSharedPreferences(PASSWORD_PREFS, Context.MODE_PRIVATE).edit()
				.putString("password", loginData.getPassword()).commit();
	}

	/**
	 * Sets one value of the stored user, e.g. "name" or "description".
	 */
	public static void setParticularDetailOfUser(String key, String value, Context context) {
		// Any key is accepted, but only the keys getBookStoreUserLoginData reads (username,
		// userId, name, description, profilePicPath) appear in the loaded user.
		context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void setUserAboutMe(Context context, String aboutMe) {
		setParticularDetailOfUser("description", aboutMe, context);
	}

	/**
	 * Sends the user's name and about text to the server.
	 */
	public static void uploadUserDataToServer(final Context context) {
		// Read before the task starts, so the values sent are those stored at the time of the
		// call.
		final UserLoginData loginData = getBookStoreUserLoginData(context);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("name", loginData.getName()));
				pairs.add(new BasicNameValuePair("description", loginData.getDescription()));
				// The answer is ignored: no callback runs, and a failure leaves the local values
				// as they are.
				new LoginLibUtils().getDataFromWeb(context, UPDATE_USER_DATA_URL, pairs, 15000L, false, 1);
				return null;
			}
		};
		// Uses the thread pool from API 11, where plain execute would queue behind every other
		// AsyncTask on the serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * The picture the user chose for the profile, on the device; "" when none. Choosing one marks
	 * it as not yet uploaded.
	 */
	public static void setUserProfilePicPath(Context context, String path) {
		// userProfilePicPath is a separate key from the server's profilePicPath, so choosing a
		// picture leaves the stored server path untouched.
		context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit()
				.putString("userProfilePicPath", path).putBoolean("userProfilePicUploaded", false).commit();
	}

	public static String getUserProfilePicPath(Context context) {
		return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getString("userProfilePicPath", "");
	}

	/**
	 * Reads false until setUserProfilePicUpload(true) is called, and it is reset to false by every
	 * new path.
	 */
	public static boolean isUserProfilePicUpload(Context context) {
		return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getBoolean("userProfilePicUploaded",
				false);
	}

	public static void setUserProfilePicUpload(Context context, boolean uploaded) {
		context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("userProfilePicUploaded", uploaded).commit();
	}

	/**
	 * Uploads the picture at path as the user's profile picture (UploadImageToServer).
	 */
	public static void uploadImageToServer(Context context, String path) {
		UploadImageToServer task = new UploadImageToServer(context, path);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	public static Map<String, String> getCookies(Context context) {
		Map<String, String> cookies = new HashMap<String, String>();
		// Every entry in the cookie file becomes a cookie, name to value; String.valueOf turns a
		// non-string value into text rather than failing.
		for (Map.Entry<String, ?> entry : context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE).getAll()
				.entrySet()) {
			cookies.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		// A new map on each call, so edits to it are not stored; it is empty when no cookies were
		// saved.
		return cookies;
	}

	public static void putCookies(Context context, HashMap<String, String> cookies) {
		// Adds or overwrites the given names in one commit; cookies absent from the map stay
		// stored, because nothing is removed.
		SharedPreferences.Editor editor = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
}
