/*
 * Runs a LoginTask and waits for it from this task's background thread, then reports on the main
 * thread. The outcome lives in the loggedIn field, written in doInBackground and read in
 * onPostExecute.
 */
package com.zenrono.loginlibrary.login;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;

import java.util.UUID;

/**
 * Signs this device's user in for a group in one step: a stored account logs in again; without
 * one, an account is registered under the device's e-mail address with a generated password,
 * which LoginTask stores for later logins. The group id is stored on success. Subclasses act on
 * the outcome in authenticationCompleted() and authenticationFailed().
 */
public class RegisterLoginTask extends AsyncTask<Void, Integer, Void> {

	protected String groupId;
	protected Context context;
	private boolean loggedIn;

	public RegisterLoginTask(String groupId, Context context) {
		this.groupId = groupId;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		String username = userLoginData.getUserName();
		String password = userLoginData.getPassword();
		// Becomes 1 only on the new-account path; 0 is passed when a stored account exists.
		int isLogin = 0;
		if (username == null || username.length() == 0) {
			username = UserEmailFetcher.getEmailOnly(context);
			// The first 12 characters of a random UUID: eight hex digits, a hyphen and three more
			// hex digits.
			password = UUID.randomUUID().toString().substring(0, 12);
			isLogin = 1;
		}
		// With no stored user and no device e-mail nothing is sent, and onPostExecute reports
		// failure.
		if (username.length() == 0) {
			return null;
		}
		try {
			Boolean result = new LoginTask(username, password, "", context, isLogin, "", "")
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			loggedIn = result != null && result;
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
		if (loggedIn) {
			// groupId must be numeric text here; parseInt sits outside the try block.
			LoginLibUtils.setGroupId(Integer.parseInt(groupId), context);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (loggedIn) {
			authenticationCompleted();
		} else {
			authenticationFailed();
		}
	}

	protected void authenticationCompleted() {
	}

	protected void authenticationFailed() {
	}
}
