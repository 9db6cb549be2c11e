/*
 * Loads the full result of one finished challenge, including both players' answers, and updates
 * the ChallengeTO passed in. The constructor takes the challenge id and receiver id from that
 * object, and getQuestions posts them. Null, empty or failed-user replies are rejected; the rest
 * go to parseResponse. parseResponse marks the challenge COMPLETED, fills questionList via
 * parseQuestionData, then overwrites player details from the challengerData and takerData objects.
 * The listener receives the list on the UI thread. By then the caller's ChallengeTO has been
 * changed in place, since the same reference is written on the background thread.
 */
package com.zenrono.android.starterkit.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChallengeResultQuestions extends AsyncTask<Void, Integer, Void> {

	private Context context;
	/**
	 * Starts empty. Whether parseQuestionData added anything is all that onPostExecute checks.
	 */
	protected List<ChallengeQuestionTO> questionList = new ArrayList<ChallengeQuestionTO>();
	private String challengeId;
	private String takerId;

	/**
	 * Nothing in this class assigns kitId, so every question is stamped with its default of 0.
	 */
	private int kitId;
	ChallengeTO challengeTO;
	private GetChallengeResultQuestionsListener challengeResultQuestionsListener;
	
	public GetChallengeResultQuestions(ChallengeTO challengeTO,
			Context context, GetChallengeResultQuestionsListener challengeResultQuestionsListener) {
		this.challengeTO=challengeTO;
		this.context = context;
		// Both ids are copied at construction, so changes to the ChallengeTO after this point do
		// not alter the request. The id sent as takerId is the receiver's.
		this.challengeId = challengeTO.getChallengeId();
		this.takerId = challengeTO.getReceiverId();
		this.challengeResultQuestionsListener = challengeResultQuestionsListener;
	}

	public interface GetChallengeResultQuestionsListener
	{
		public void postSuccessful(List<ChallengeQuestionTO> questionList);
		public void postFailed();
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		getQuestions();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The boolean from getQuestions is ignored. A failed-user reply or a parse error before
		// the first question gives postFailed, while a partial parse still gives postSuccessful.
		if (questionList == null || questionList.size() < 1) {
			challengeResultQuestionsListener.postFailed();
		} else {
			challengeResultQuestionsListener.postSuccessful(questionList);
		}
	}

	

	private boolean getQuestions() {
		boolean success = true;
		try {
			String url = "https://backend.quizhost.example/starterkit/kit/getChallengeResultDetails";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("challengeId", challengeId));
			nameValuePairs.add(new BasicNameValuePair("takerId", takerId));
			LoginLibUtils loginLibUtils = new LoginLibUtils();
			String response = null;
			response = loginLibUtils.getDataFromWeb(context, url,
					nameValuePairs, -1L, false, 5);
			if (response == null) {
				success = false;
			} else if (response.length() == 0) {
				success = false;
			} else {
				// Requires the context to be an Activity. Otherwise the ClassCastException lands
				// in the catch below as a failure.
				if (JsonParser.parseFailedUser(response, (Activity) context)) {
					LoginLibUtils.forceLogout(context);
					success = false;
				} else {
					parseResponse(response);
				}
			}
		} catch (Exception e) {
			success = false;
			LoginLibUtils.printException(e);
		}
		return success;
	}

	private void parseResponse(String response) {
		try {
			// Status and tester are set before any parsing, so they stick even when the reply is
			// not valid JSON.
			challengeTO.setStatus(ChallengeTO.ChallengeStatus.COMPLETED);
			challengeTO.setCurrentTester(1);
			// The current user's login data supplies the challenger's name and profile picture
			// when challengerData exists but lacks those keys. If challengerData is absent,
			// nothing falls back.
			UserLoginData userLoginData=LoginTask.getBookStoreUserLoginData(context);
			JSONObject jsonObject = new JSONObject(response);
			// Questions are parsed before the player objects, so a reply without a questions array
			// throws here and leaves all player details untouched.
			JSONArray questions = jsonObject.getJSONArray("questions");
			parseQuestionData(questions);
			if (jsonObject.has("challengerData")) {
				JSONObject challengerData = jsonObject
						.getJSONObject("challengerData");
				if (challengerData.has("user_id")) {
					challengeTO.setChallengerId(challengerData
							.getString("user_id"));
				}
				if (challengerData.has("name")) {
					challengeTO.setChallengerName(challengerData
							.getString("name"));
				}
				else
				{
					challengeTO.setChallengerName(userLoginData.getUserName());
				}
				if (challengerData.has("username")) {
					challengeTO.setChallengerUserName(challengerData
							.getString("username"));
				}
				if (challengerData.has("profileImg")) {
					challengeTO.setChallengerProfilePic(challengerData
							.getString("profileImg"));
				}
				else
				{
					challengeTO.setChallengerProfilePic(userLoginData.getProfilePicPath());
				}
			}
			if (jsonObject.has("takerData")) {
				JSONObject takerData = jsonObject.getJSONObject("takerData");
				if (takerData.has("user_id")) {
					// takerData overwrites the receiver id the request was built from, plus the
					// name, user name and picture. Keys missing here keep their earlier values.
					challengeTO.setReceiverId(takerData.getString("user_id"));
				}
				if (takerData.has("name")) {
					challengeTO.setReceiverName(takerData.getString("name"));
				}
				if (takerData.has("username")) {
					challengeTO.setReceiverUserName(takerData
							.getString("username"));
				}
				if (takerData.has("profileImg")) {
					challengeTO.setReceiverProfilePic(takerData
							.getString("profileImg"));
				}
			}
			// Win counts sit at the top level of the reply, not inside the player objects.
			if (jsonObject.has("challengerWonCount")) {
				challengeTO.setChallengerWonCount(jsonObject.getInt("challengerWonCount"));
			}
			if (jsonObject.has("receiverWonCount")) {
				challengeTO.setReceiverWonCount(jsonObject.getInt("receiverWonCount"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * No field here has its own catch, so any wrong-typed value, such as a non-integer takerAns,
	 * ends the loop. Questions already added stay in the list.
	 */
	private void parseQuestionData(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				ChallengeQuestionTO questionTO = new ChallengeQuestionTO();
				questionTO.setChallengeId(kitId);
				questionList.add(questionTO);
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("questionType")) {
					String questionType = jsonObject.getString("questionType");
					if (questionType.equalsIgnoreCase("SC")) {
						questionTO
								.setQuestionType(ChallengeQuestionTO.CHALLENGE_QUESTION_TYPE.SCQ);
					} else if (questionType.equalsIgnoreCase("MC")) {
						questionTO
								.setQuestionType(ChallengeQuestionTO.CHALLENGE_QUESTION_TYPE.MCQ);
					}
				}
				if (jsonObject.has("questionTitle")) {
					String questionTitle = jsonObject.getString("questionTitle");
					   questionTO.setQuestionTitle(questionTitle);
				}
				if (jsonObject.has("questionId")) {
					String questionTitle = jsonObject.getString("questionId");
					questionTO.setQuestionId(questionTitle);
				}
				if (jsonObject.has("wrongAttempt")) {
					String questionTitle = jsonObject.getString("wrongAttempt");
					questionTO.setWrongAttempt(questionTitle);
				}
				if (jsonObject.has("subject")) {
					String subject = jsonObject.getString("subject");
					questionTO.setSubject("" + subject + "");
				}
				if (jsonObject.has("questionText")) {
					String text = jsonObject.getString("questionText");
					// Only newlines are turned into breaks here. Doubled breaks are kept as sent.
					if(text.contains("\n"))
					{
						text=text.replaceAll("\n", "<br/>");
					}
					questionTO.setQuestionText(text);
				}
				if (jsonObject.has("options")) {
					List<String> options = new ArrayList<String>();
					questionTO.setOptions(options);
					JSONArray optionsValue = jsonObject.getJSONArray("options");
					for (int j = 0; j < optionsValue.length(); j++) {
						options.add(optionsValue.getString(j));
					}
				}

				if (jsonObject.has("answer")) {
					int correctIndex = jsonObject.getInt("answer");
					questionTO.setCorrectAnswer(correctIndex);
				}

				if (jsonObject.has("answers")) {
					JSONArray correctIndex = jsonObject.getJSONArray("answers");
					for (int j = 0; j < correctIndex.length(); j++) {
						// Called once per index, in array order, after any single answer value.
						questionTO.setCorrectAnswer(correctIndex.getInt(j));
					}
				}

				if (jsonObject.has("explaination")) {
					String exp = jsonObject.getString("explaination");
					// Removes p tags and their attributes but keeps the text, so "<p>Ok</p>"
					// becomes "Ok".
					exp = exp.replaceAll("<p[^>]*?>", "");
					exp = exp.replaceAll("</p>", "");
					questionTO.setExplaination(exp);
				}
				if (jsonObject.has("challengerAns")) {
					int challengerAns =jsonObject.getInt("challengerAns");
					questionTO.setChallengerAnswer(challengerAns);
				}
				// Receiver-side fields (answer, correctness and time) are read from keys prefixed
				// with taker.
				if (jsonObject.has("takerAns")) {
					int takerAns =jsonObject.getInt("takerAns");
					questionTO.setReceiverAnswer(takerAns);
				}
				if (jsonObject.has("isCorrect")) {
					// Only 1 means correct; 0 or any other integer stores false. The same rule
					// applies to takerIsCorrect below.
					boolean isCorrect =(jsonObject.getInt("isCorrect")==1);
					questionTO.setChallengerAnsweredCorrectly(isCorrect);
				
				}
				if (jsonObject.has("takerIsCorrect")) {
					boolean isCorrect =(jsonObject.getInt("takerIsCorrect")==1);
					questionTO.setReceiverAnsweredCorrectly(isCorrect);
				}
				if (jsonObject.has("challengerTime")) {
					String challengerTime =jsonObject.getString("challengerTime");
						questionTO.setTimeTakenByChallenger(challengerTime);
				}
				if (jsonObject.has("takerTime")) {
					String takerTime =jsonObject.getString("takerTime");
					questionTO.setTimeTakenByReceiver(takerTime);
				}
				
			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}
}
