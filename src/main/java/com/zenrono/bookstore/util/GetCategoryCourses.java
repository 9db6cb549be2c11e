/*
 * Fetches details for a list of course ids, asking the server only for ids missing from the static
 * courseData map. The constructor builds the comma-separated id string. doInBackground posts it
 * and parses the reply into libraryBooks through LibraryCourseParserUtil. onPostExecute then calls
 * the subclass's taskCompleted.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class GetCategoryCourses extends AsyncTask<Void, Integer, Void> {

	protected List<LibraryBook> libraryBooks;

	protected String coursesString;
	private Context context;
	protected ArrayList<Integer> courses;
	/**
	 * The map is static and shared by every instance; the code shown here only checks it for keys.
	 */
	public static HashMap<Integer, LibraryBook> courseData = new HashMap<Integer, LibraryBook>();

	public GetCategoryCourses(Context context, ArrayList<Integer> courses) {
		libraryBooks = new ArrayList<LibraryBook>();
		this.coursesString = "";
		this.context = context;
		this.courses = courses;
		if (courseData == null) {
			courseData = new HashMap<Integer, LibraryBook>();
		}
		// Example: courses [4, 7, 9] with 7 already cached gives "4,9,", and the trailing comma is
		// removed below to give "4,9".
		for (int i = 0; i < courses.size(); i++) {
			if (!courseData.containsKey(courses.get(i))) {
				coursesString += String.valueOf(courses.get(i)) + ",";
			}
		}
		// If every id is cached, the string stays empty and the request is still sent with an
		// empty groupIds value.
		if (coursesString.length() > 0) {
			coursesString = coursesString.substring(0,
					coursesString.length() - 1);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("groupIds", coursesString));

		String url = "http://backend.coursestore.example/mobile/user/getDetailsOfGroups";

		String result = new LoginLibUtils().getDataFromWebWithoutCookie(
				context, url, nameValuePairs, 0, true, 5);
		// libraryBooks is replaced wholesale and holds only the courses the server returned, not
		// those already in courseData.
		libraryBooks = LibraryCourseParserUtil.parseResult(result, -10, 0);
		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		taskCompleted();
	}

	public abstract void taskCompleted();
}
