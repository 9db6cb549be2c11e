/*
 * Fetches the logged-in user's wallet amount off the main thread and reports it to a listener on
 * the main thread. doInBackground posts the stored user id and keeps the raw reply in dataFromWeb.
 * onPostExecute then reads that reply, so the listener fires only after the request has finished.
 */
package com.zenrono.android.referrer;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserWalletAmount extends AsyncTask<Void, Void, Void> {

	Context context;
	private int parseInt;
	private String dataFromWeb;
	GetUserWalletAmountListener getUserWalletAmountListener;

	public GetUserWalletAmount(Context context, GetUserWalletAmountListener getUserWalletAmountListener) {
		this.context = context;
		this.getUserWalletAmountListener = getUserWalletAmountListener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("userId", userLoginData.getUserId()));
		dataFromWeb = new LoginLibUtils().getDataFromWeb(context, "http://studybox.example/mobile/user/getUserMoney",
				nameValuePairs, 3000L, false, 5);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// A reply of "s0", in any letter case, is reported as the amount "0" without being parsed.
		if ("s0".equalsIgnoreCase(dataFromWeb)) {
			getUserWalletAmountListener.onSuccess("0");
			return;
		}
		// Parsing only checks the reply; the listener gets the original text. For example "120"
		// gives onSuccess("120"), while null or "abc" throws NumberFormatException and gives
		// onFailure.
		try {
			parseInt = Integer.parseInt(dataFromWeb);
			getUserWalletAmountListener.onSuccess(dataFromWeb);
		} catch (RuntimeException e) {
			getUserWalletAmountListener.onFailure();
		}
	}

	public interface GetUserWalletAmountListener {
		public void onSuccess(String amount);

		public void onFailure();
	}
}
