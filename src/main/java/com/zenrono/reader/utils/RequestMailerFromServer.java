/*
 * Sends the request on the AsyncTask worker thread, with the group id both at the end of the URL
 * and as a groupId form field, and keeps the server's raw answer for getResponse.
 */
package com.zenrono.reader.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the server to mail the signed-in user the details of a course's web-only test.
 */
public class RequestMailerFromServer extends AsyncTask<Void, Integer, Void> {

	public static final String MAIL_TEST_DETAILS_URL = "http://backend.coursestore.example/mobile/groupData/mailTestDetails/";

	private String groupId;
	private Context context;
	private String response;

	public RequestMailerFromServer(String groupId, Context context) {
		this.groupId = groupId;
		// The application context keeps a running task from holding on to an activity.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
		response = new LoginLibUtils().getDataFromWeb(context, MAIL_TEST_DETAILS_URL + groupId, nameValuePairs, 10000,
				false, 1);
		return null;
	}

	/**
	 * Null until doInBackground has returned.
	 */
	public String getResponse() {
		return response;
	}
}
