/*
 * Fetches the challenges available in a group on a background thread and hands them to a listener
 * on the UI thread. doInBackground posts the group id to a web endpoint. parseResponse turns the
 * returned JSON array into ChallengeTO entries stored in challengeList. onPostExecute then calls
 * onFailure if that field is still null and onSuccess otherwise. Every entry is marked
 * CHALLENGER_COMPLETED with current tester 1 before its JSON fields are copied in.
 */
package com.zenrono.android.starterkit.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAvailableChallenges extends AsyncTask<Void, Integer, Void> {

	private GetAvailableChallengesListener getAvailableChallengesListener;
	private Context context;
	private String groupId;
	/**
	 * Stays null unless the response parses as a JSON array. An empty array yields an empty list,
	 * which is still reported as success.
	 */
	private List<ChallengeTO> challengeList;

	public interface GetAvailableChallengesListener {
		public void onSuccess(List<ChallengeTO> challengeList);

		public void onFailure();
	}

	public GetAvailableChallenges(String groupId, Context context,
			GetAvailableChallengesListener getAvailableChallengesListener) {
		this.context = context;
		this.groupId = groupId;
		this.getAvailableChallengesListener = getAvailableChallengesListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
		String url = "https://backend.quizhost.example/starterkit/kit/getChallenges";
		LoginLibUtils utils = new LoginLibUtils();
		// A null result returns early from parseResponse, leaving challengeList null, so the
		// listener gets onFailure.
		String response = utils.getDataFromWeb(context, url, nameValuePairs,
				3000L, true, 5);
		parseResponse(response);
		return null;
	}

	private void parseResponse(String response) {
		if (response == null) {
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray(response);
			challengeList = new ArrayList<ChallengeTO>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ChallengeTO challengeTO = new ChallengeTO();
				challengeTO.setStatus(ChallengeTO.ChallengeStatus.CHALLENGER_COMPLETED);
				challengeTO.setCurrentTester(1);
				// Each entry is added before its fields are read. If a later getter throws, this
				// half-filled entry stays in the list, the loop stops, and the entries so far are
				// still delivered through onSuccess.
				challengeList.add(challengeTO);
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("challengeId")) {
					challengeTO
							.setChallengeId(jsonObject.getString("challengeId"));
				}
				if (jsonObject.has("groupId")) {
					challengeTO.setGroupId(jsonObject.getString("groupId"));
				}
				if (jsonObject.has("challengerId")) {
					challengeTO
							.setChallengerId(jsonObject.getString("challengerId"));
				}
				if (jsonObject.has("challengerName")) {
					String name = jsonObject.getString("challengerName");
					if (name.length() > 0) {
						// Upper-cases only the first character, so "alice" becomes "Alice". An
						// empty name is stored unchanged.
						name = name.substring(0, 1).toUpperCase()
								+ name.substring(1, name.length());
					}
					challengeTO.setChallengerName(name);
				}

				// Runs after the name step, so the email fills in both a missing and an empty
				// challengerName.
				if ((challengeTO.getChallengerName() == null || challengeTO
						.getChallengerName().length() == 0)
						&& jsonObject.has("challengerEmail")) {
					challengeTO.setChallengerName(jsonObject
							.getString("challengerEmail"));
				}
				if (jsonObject.has("challengerEmail")) {
					challengeTO.setChallengerUserName(jsonObject
							.getString("challengerEmail"));
				}
				if (jsonObject.has("challengerProfilePic")) {
					challengeTO.setChallengerProfilePic(jsonObject
							.getString("challengerProfilePic"));
				}
				if (jsonObject.has("challengerWonCount")) {
					challengeTO.setChallengerWonCount(jsonObject.getInt("challengerWonCount"));
				}
				//whenever a challenge will be recieved ,receiver is the one who logins usually
				if (jsonObject.has("receiverId")) {
					challengeTO
							.setReceiverId(jsonObject.getString("receiverId"));
					// The receiver user name comes from the stored login data rather than the
					// JSON, and is set only when receiverId is present.
					UserLoginData userLoginData = LoginTask
							.getBookStoreUserLoginData(context);
					String currentUserName=userLoginData.getUserName();
					challengeTO.setReceiverUserName(currentUserName);
			
				}
				if (jsonObject.has("receiverName")) {
					challengeTO.setReceiverName(jsonObject
							.getString("receiverName"));
				}
				else
				{
					// Without receiverName, the entry gets the fixed label "Player 2".
					challengeTO.setReceiverName("Player 2");
				}
				if (jsonObject.has("receiverProfilePic")) {
					challengeTO.setReceiverProfilePic(jsonObject
							.getString("receiverProfilePic"));
				}
				if (jsonObject.has("showTime")) {
					challengeTO.setShowTime(jsonObject.getString("showTime"));
				}

				if (jsonObject.has("receiverWonCount")) {
					challengeTO.setReceiverWonCount(jsonObject.getInt("receiverWonCount"));
				}
			}
		} catch (JSONException e) {
			// A parse error is only printed. Whatever challengeList holds at that moment is what
			// onPostExecute reports.
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (challengeList == null) {
			getAvailableChallengesListener.onFailure();
		} else {
			getAvailableChallengesListener.onSuccess(challengeList);
		}
	}
}
