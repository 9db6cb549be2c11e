/*
 * Builds a form of name/value pairs, the fixed fields first and the caller's map after, posts it
 * on a background thread and returns the server's answer as text.
 */
package com.zenrono.loginlibrary.util;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a user's report about a question, flash card, discussion or starter-kit question: the
 * report type, the caller's fields and the reporting user.
 */
public class ReportTask extends AsyncTask<Void, Void, String> {

	public static final String REPORT_URL = "https://service.example/mobile/user/reportContent";

	public enum REPORT_TYPE {
		MCQ, FLASH, DISCUSS, STARTER_KIT
	}

	private REPORT_TYPE reportType;
	private HashMap<String, String> params;
	private Context context;

	public ReportTask(REPORT_TYPE reportType, HashMap<String, String> params, Context context) {
		this.reportType = reportType;
		this.params = params;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... voids) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The enum constant's name is sent as is, for example FLASH for a flash-card report.
		pairs.add(new BasicNameValuePair("reportType", reportType.name()));
		pairs.add(new BasicNameValuePair("userName", LoginTask.getBookStoreUserLoginData(context).getUserName()));
		// User and group come from the stored login state at send time, not from the caller.
		pairs.add(new BasicNameValuePair("groupId", "" + LoginLibUtils.getGroupId(context)));
		// Caller keys are appended unchecked, so a key such as "groupId" in the map is sent again
		// after the stored one; HashMap gives no fixed order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return new LoginLibUtils().getDataFromWeb(context, REPORT_URL, pairs, 15000L, false, 1);
	}

}
