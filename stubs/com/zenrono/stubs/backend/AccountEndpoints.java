/*
 * Part of the backend stand-in (see BackendStandIn): the account endpoints. Log-in, registration and the
 * Facebook-token log-in answer the user's data with errorCode 0 and open a session (cookie JSESSIONID),
 * or errorCode > 0 with errorDesc, as LoginTask and the com.gs LoginPresenter/IntroPresenter read it.
 * getUserCompleteMeta, updateUserData and uploadProfilePic work on the session's user.
 */
package com.zenrono.stubs.backend;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountEndpoints implements BackendStandIn.Endpoints {

	static final int ERROR_WRONG_LOGIN = 1;
	static final int ERROR_TAKEN = 2;
	static final int ERROR_MISSING = 3;
	static final int ERROR_FACEBOOK = 4;

	/** Uploaded profile pictures by "userId/fileName". */
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

	@Override
	public void addTo(BackendStandIn server) {
		server.on("/new/login", call -> logIn(call));
		server.on("/new/login/registerUser", call -> register(call));
		server.on("/new/login/facebookLoginOrRegister", call -> facebookLogIn(call));
		server.on("/mobile/user/getUserCompleteMeta", call -> completeMeta(call));
		server.on("/mobile/user/checkUserNameExist", call -> userNameExists(call));
		server.on("/mobile/user/sendResetPassword", call -> sendResetPassword(call));
		server.on("/mobile/user/updateUserData", call -> updateUserData(call));
		server.on("/mobile/user/uploadProfilePic", call -> uploadProfilePic(call));
		server.on("/profilePics", call -> pictures.get(String.join("/", call.args())));
	}

	private Object logIn(Call call) throws JSONException {
		String userName = call.param("username", "");
		String password = call.param("password", "");
		if (userName.trim().length() == 0 || password.length() == 0) {
			return error(ERROR_MISSING, "Please enter your email and password");
		}
		Account account = call.server().accounts().byUserName(userName);
		if (account == null || !account.hasPassword(password)) {
			return error(ERROR_WRONG_LOGIN, "Invalid username or password");
		}
		return loggedIn(call, account, "login");
	}

	private Object register(Call call) throws JSONException {
		String userName = call.param("username", "").trim();
		String password = call.param("password", "");
		if (userName.length() == 0 || password.length() == 0) {
			return error(ERROR_MISSING, "Please enter your email and password");
		}
		Account account = call.server().accounts().create(userName, password, call.param("name", ""), "email");
		if (account == null) {
			return error(ERROR_TAKEN, "This email is already registered, please log in");
		}
		account.phone = call.param("phone", "");
		JSONObject reply = loggedIn(call, account, "register");
		reply.put("password", password);
		return reply;
	}

	/** The token is looked up as Facebook would; its person logs in, or is registered on first use. */
	private Object facebookLogIn(Call call) throws JSONException {
		String[] person = call.server().accounts().facebookUser(call.param("token"));
		if (person == null) {
			return error(ERROR_FACEBOOK, "Facebook login failed, please try again");
		}
		Accounts accounts = call.server().accounts();
		Account account = accounts.byUserName(person[0]);
		String loginType = "FBlogin";
		if (account == null) {
			account = accounts.create(person[0], null, person[1], "facebook");
			loginType = "FBregister";
		}
		return loggedIn(call, account, loginType);
	}

	private Object completeMeta(Call call) throws JSONException {
		Account account = call.user();
		if (account == null) {
			return notLoggedIn(call);
		}
		return account.toJson();
	}

	/** "1" when an account has the user name, "0" when none has. */
	private Object userNameExists(Call call) {
		String userName = call.param("username", "").trim();
		if (userName.length() == 0) {
			call.status(400);
			return "username missing";
		}
		return call.server().accounts().byUserName(userName) == null ? "0" : "1";
	}

	/** "1" when a reset mail went to the account of the email, "0" when there is no such account. */
	private Object sendResetPassword(Call call) {
		String email = call.param("email", "").trim();
		if (email.length() == 0) {
			call.status(400);
			return "email missing";
		}
		Account account = call.server().accounts().byUserName(email);
		if (account == null) {
			return "0";
		}
		call.server().accounts().sendResetMail(account);
		return "1";
	}

	private Object updateUserData(Call call) {
		Account account = call.user();
		if (account == null) {
			return notLoggedIn(call);
		}
		account.name = call.param("name", account.name);
		account.description = call.param("description", account.description);
		return "1";
	}

	/** Keeps the picture and answers the address it is served at, which becomes the profilePicPath. */
	private Object uploadProfilePic(Call call) throws JSONException {
		Account account = call.user();
		if (account == null) {
			return notLoggedIn(call);
		}
		String fileName = call.param("fileName", "").replaceAll("[^A-Za-z0-9._-]", "_");
		String image = call.param("image");
		if (fileName.length() == 0 || image == null) {
			call.status(400);
			return "fileName and image wanted";
		}
		pictures.put(account.userId + "/" + fileName, Base64.getDecoder().decode(image));
		account.profilePicPath = "http://images.example/profilePics/" + account.userId + "/" + fileName;
		return new JSONObject().put("profilePicPath", account.profilePicPath);
	}

	private static JSONObject loggedIn(Call call, Account account, String loginType) throws JSONException {
		call.startSession(account);
		JSONObject reply = account.toJson();
		reply.put("loginType", loginType);
		reply.put("errorCode", 0);
		return reply;
	}

	private static JSONObject error(int code, String description) throws JSONException {
		return new JSONObject().put("errorCode", code).put("errorDesc", description);
	}

	private static String notLoggedIn(Call call) {
		call.status(401);
		return "not logged in";
	}
}
