/*
 * Loads the weekly or monthly leaderboard for a group, choosing the endpoint by isWeekly. It
 * parses a JSON array of users into WriterTO objects. Weekly results go into a static list shared
 * by all instances, and monthly results into this instance's list. The static taskRunning flag is
 * true from onPreExecute until onPostExecute. onPostExecute calls postSuccessful when the list for
 * the chosen mode is non-empty, otherwise postFailed.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetLeaderboardUserTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Static, so the list outlives each task. A weekly request that fails before parsing leaves
	 * the previous contents, and onPostExecute then still reports success if they are non-empty.
	 */
	public static List<WriterTO> weeklyuserList = new ArrayList<WriterTO>();
	public List<WriterTO> monthlyUserList = new ArrayList<WriterTO>();
	private Context context;
	private String groupId;
	/**
	 * Shared by every instance, so it reflects whichever task most recently started or finished.
	 */
	public static boolean taskRunning = false;
	protected boolean isWeekly;

	public GetLeaderboardUserTask(String groupId, Context context, boolean isWeekly) {
		super();
		this.context = context;
		this.groupId = groupId;
		this.isWeekly = isWeekly;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		taskRunning = true;
	}

	private boolean getLeaderboard() {
		boolean success = false;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
			String url = "https://discuss.example/mobile/questions/getMonthlyLeaderBoard";
			if (isWeekly) {
				url = "https://discuss.example/mobile/questions/getLeaderBoard";
			}
			String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, 3000, false, 1);

			if (response == null) {
				success = false;
			} else if (response.length() == 0) {
				success = false;
			} else if (JsonParser.parseFailedUser(response, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				success = false;
			} else {
				parseLeaderBoardData(response);
				success = true;
			}
		} catch (Exception e) {
			LoginLibUtils.printException(e);
			success = false;
		}
		return success;
	}

	private void parseLeaderBoardData(String response) {
		// The target list is replaced before parsing begins. A parse error partway through leaves
		// only the users read before the error.
		if(isWeekly) { 
			weeklyuserList = new ArrayList<WriterTO>();
		}
		else {
			monthlyUserList = new ArrayList<WriterTO>();
		}
		JSONArray jsonArray;
		JSONObject jsonObject;

		try {
			// The response must be a top-level JSON array. An object makes this throw, and the
			// just-cleared list stays empty, which leads to postFailed.
			jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				WriterTO writerTO = new WriterTO();
				// Every key is optional. A missing key leaves that WriterTO field at its default.
				if(jsonObject.has("name")) {
					writerTO.setName(jsonObject.getString("name"));
				}
				if(jsonObject.has("userId")) {
					writerTO.setUserId(jsonObject.getString("userId"));
				}
				if(isWeekly) { 
					if(jsonObject.has("weekPoints")) {
						writerTO.setWeekPoints(jsonObject.getInt("weekPoints"));
					}
				}
				else {
					if(jsonObject.has("monthPoints")) {
						// Monthly points are stored in the weekPoints field, so consumers read
						// points through the same getter in both modes.
						writerTO.setWeekPoints(jsonObject.getInt("monthPoints"));
					} 
				}
				if(jsonObject.has("points")) {
					writerTO.setPoints(jsonObject.getInt("points"));
				}
				if(jsonObject.has("profileImg")) {
					writerTO.setProfileImg(jsonObject.getString("profileImg"));
				}
				if(jsonObject.has("level")) {
					// "level" holds a title and r, g, b integers that are copied into the writer's
					// level colour fields.
					JSONObject levelObject = jsonObject.getJSONObject("level");
					if(levelObject.has("title")) {
						writerTO.setLevel(levelObject.getString("title"));
					}
					if(levelObject.has("r")) {
						writerTO.setLevelColorR(levelObject.getInt("r"));
					}
					if(levelObject.has("g")) {
						writerTO.setLevelColorG(levelObject.getInt("g"));
					}
					if(levelObject.has("b")) {
						writerTO.setLevelColorB(levelObject.getInt("b"));
					} 
				}
				if(isWeekly) { 
					weeklyuserList.add(writerTO);
				}
				else {
					monthlyUserList.add(writerTO);
				}

			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		taskRunning = false;
		if(isWeekly) { 
		// Only the list for the requested mode is checked. The other list keeps whatever it held
		// before.
		if (weeklyuserList != null && weeklyuserList.size() > 0) {
			postSuccessful();
		} else {
			postFailed();
		}
		} else {
			if (monthlyUserList != null && monthlyUserList.size() > 0) {
				postSuccessful();
			} else {
				postFailed();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		getLeaderboard();
		return null;
	}

	public abstract void postSuccessful();

	public abstract void postFailed();

}
