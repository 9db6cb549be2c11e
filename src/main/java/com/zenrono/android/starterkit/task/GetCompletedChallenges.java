/*
 * Fetches the user's recently completed challenges in a group on a background thread and reports
 * them to a listener. doInBackground posts the group id and parses only a non-null reply.
 * parseResponse builds one COMPLETED ChallengeTO per element of the JSON array into challengeList.
 * onPostExecute calls onFailure while that list is still null and onSuccess otherwise, even for an
 * empty list.
 */
package com.zenrono.android.starterkit.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCompletedChallenges extends AsyncTask<Void, Integer, Void> {

	private Context context;
	private String groupId;
	GetCompletedChallengesListener getCompletedChallengesListener;

	/**
	 * Null until the reply parses as a JSON array. After that it holds every entry added before
	 * any JSONException and is delivered as is.
	 */
	private List<ChallengeTO> challengeList;

	public interface GetCompletedChallengesListener {
		public void onSuccess(List<ChallengeTO> challengeList);

		public void onFailure();
	}

	public GetCompletedChallenges(String groupId, Context context,
			GetCompletedChallengesListener getCompletedChallengesListener) {
		this.context = context;
		this.groupId = groupId;
		this.getCompletedChallengesListener = getCompletedChallengesListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
		String url = "https://backend.quizhost.example/starterkit/kit/getUserLastCompletedChallenges";
		LoginLibUtils loginLibUtils = new LoginLibUtils();
		String response = loginLibUtils.getDataFromWeb(context, url,
				nameValuePairs, 3000L, true, 5);
		// A null reply leaves challengeList null, which onPostExecute turns into onFailure.
		if (response != null) {
			parseResponse(response);
		}
		return null;
	}

	private void parseResponse(String response) {
		try {
			JSONArray jsonArray = new JSONArray(response);
			challengeList = new ArrayList<ChallengeTO>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ChallengeTO challengeTO = new ChallengeTO();
				challengeTO.setStatus(ChallengeTO.ChallengeStatus.COMPLETED);
				// Added before its fields are read, so an entry whose parsing throws stays in the
				// list half-filled.
				challengeList.add(challengeTO);
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("challengeId")) {
					challengeTO.setChallengeId(jsonObject
							.getString("challengeId"));
				}
				if (jsonObject.has("challengerId")) {
					challengeTO.setChallengerId(jsonObject
							.getString("challengerId"));
				}
				// The taker's id, email and profile image are stored as the receiver's fields.
				if (jsonObject.has("takerId")) {
					challengeTO
							.setReceiverId(jsonObject.getString("takerId"));
				}
				if (jsonObject.has("email")) {
					challengeTO
							.setReceiverUserName(jsonObject.getString("email"));
				}
				if (jsonObject.has("challengerScore")) {
					// Scores are read as strings and converted, so a value of 7 or "7" gives 7.
					challengeTO.setChallengerScore(Integer.parseInt(jsonObject
							.getString("challengerScore")));
				}
				if (jsonObject.has("takerScore")) {
					challengeTO
							.setReceiverScore(Integer.parseInt(jsonObject
									.getString("takerScore")));
				}
				if (jsonObject.has("takerName")) {
					String name = jsonObject.getString("takerName");
					if (name != null && name.length() > 0) {
						// Only the taker's name is capitalised, so "bob" becomes "Bob". The
						// challenger name below is stored as sent.
						name = name.substring(0, 1).toUpperCase()
								+ name.substring(1);
					}
					challengeTO.setReceiverName(name);
				}
				if (jsonObject.has("challengerName")) {
					challengeTO.setChallengerName(jsonObject
							.getString("challengerName"));
				}

				if (jsonObject.has("showTime")) {
					challengeTO
							.setShowTime(jsonObject.getString("showTime"));
				}

				if (jsonObject.has("profileImg")) {
					challengeTO.setReceiverProfilePic(jsonObject
							.getString("profileImg"));
				}
			}
		} catch (JSONException e) {
			// The error is only printed. onPostExecute still reports success with the entries
			// parsed so far.
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (challengeList == null) {
			getCompletedChallengesListener.onFailure();
		} else {
			getCompletedChallengesListener.onSuccess(challengeList);
		}
	}
}
