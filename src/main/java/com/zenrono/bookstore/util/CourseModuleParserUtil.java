/*
 * Fetches the modules of one course group in the background and turns them into CourseModuleTO
 * objects, each holding a name and its chapter names. doInBackground checks connectivity and then
 * calls parseLibraryJSON, which downloads the data and hands it to parseResult to fill
 * courseModules. onPostExecute runs on the UI thread and calls postSuccessful when at least one
 * module was parsed, otherwise postFailure. Subclasses read courseModules inside postSuccessful.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenrono.commonlibrary.objects.CourseModuleTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CourseModuleParserUtil extends
		AsyncTask<Void, Integer, Void> {
	private Context context;
	protected List<CourseModuleTO> courseModules;
	private String groupId;

	public CourseModuleParserUtil(Context context, String groupId) {

		this.context = context;
		this.groupId = groupId;
	}

	public abstract void postSuccessful();

	public abstract void postFailure();

	public void parseLibraryJSON() throws Exception {

		// The group id goes into the URL path and is also sent as the groupId parameter.
		String url = "http://backend.coursestore.example/mobile/groupData/getModulesInfo//"
				+ groupId;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
		String result = new LoginLibUtils().getDataFromWebWithoutCookie(
				context, url, nameValuePairs, 3000, true, 5);

		// A null or empty reply leaves courseModules null, which onPostExecute reports as a
		// failure.
		if (result == null || result.length() == 0) {
			return;
		} else {
			parseResult(result);
		}

	}

	private void parseResult(String result) {
		// The list is created before parsing. A reply that is not a JSON array therefore leaves it
		// empty, which leads to postFailure. An error partway through keeps the modules already
		// added.
		courseModules = new ArrayList<CourseModuleTO>();
		try {
			JSONArray jsonObjArr = new JSONArray(result);

			for (int i = 0; i < jsonObjArr.length(); i++) {
				JSONObject obj = jsonObjArr.getJSONObject(i);
				CourseModuleTO courseModuleTO = new CourseModuleTO();
				if (obj.has("name")) {
					String name = obj.getString("name");
					courseModuleTO.setName(name);
				}
				// "projectsArr" is required while "name" is optional: a missing chapter array
				// throws and ends the loop for all later modules.
				JSONArray chaptersJSON = obj.getJSONArray("projectsArr");
				List<String> chaptersName = new ArrayList<String>();
				for (int j = 0; j < chaptersJSON.length(); j++) {
					String nameObject = chaptersJSON.getString(j);
					chaptersName.add(nameObject);
				}
				courseModuleTO.setChaptersName(chaptersName);
				courseModules.add(courseModuleTO);
			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Success needs a non-null, non-empty list, so an empty JSON array also counts as a
		// failure.
		if (courseModules != null && courseModules.size() > 0) {
			postSuccessful();
		} else {
			postFailure();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if (LoginLibUtils.isConnected(context)) {
				parseLibraryJSON();
			} else {
				// When offline, courseModules stays null, so postFailure follows.
				LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
			}

		} catch (Exception e) {
			// Download or parse exceptions are logged and swallowed, so onPostExecute still runs
			// and reports the failure.
			LoginLibUtils.printException(e);
		}
		return null;
	}
}
