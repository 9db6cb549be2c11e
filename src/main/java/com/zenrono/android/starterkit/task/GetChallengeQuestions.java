/*
 * Abstract background task that loads the questions of one challenge. Subclasses supply
 * postSuccessful and postFailed and read the protected questionList. getQuestions posts the
 * challenge id and group id and treats a null, empty or failed-user reply as failure. Otherwise it
 * reads the numeric challengeId into kitId, and parseQuestionData turns the questions array into
 * ChallengeQuestionTO entries stamped with that id. onPostExecute then picks the callback by
 * whether any question was added.
 */
package com.zenrono.android.starterkit.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetChallengeQuestions extends AsyncTask<Void, Integer, Void> {
	
	private Context context;
	/**
	 * Starts empty and is filled on the background thread. Subclasses read it from postSuccessful,
	 * which runs on the UI thread after doInBackground has finished.
	 */
	protected List<ChallengeQuestionTO> questionList = new ArrayList<ChallengeQuestionTO>();
	private String challengeId;
	private String groupId;
	private int kitId;

	public GetChallengeQuestions(String challengeId,
			String groupId, Context context) {
		this.context = context;
		this.challengeId = challengeId;
		this.groupId = groupId;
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
		// The boolean from getQuestions is discarded. Success means at least one question was
		// parsed, so a parse that stopped partway still counts.
		if (questionList == null || questionList.size() < 1) {
			postFailed();
		} else {
			postSuccessful();
		}
	}

	public abstract void postSuccessful();

	public abstract void postFailed();

	private boolean getQuestions() {
		boolean success = true;
		try {
			String url = "https://backend.quizhost.example/starterkit/kit/getChallengeDetails";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("challengeId", ""
					+ challengeId));
			nameValuePairs.add(new BasicNameValuePair("courseId", "" + groupId));
			LoginLibUtils loginLibUtils = new LoginLibUtils();
			String response = null;
			response = loginLibUtils.getDataFromWeb(context, url,
					nameValuePairs, -1L, false, 5);
			if (response == null) {
				success = false;
			} else if (response.length() == 0) {
				success = false;
			} else {
				// The cast requires the context to be an Activity. Any other Context throws
				// ClassCastException, which the catch below turns into a failure.
				if (JsonParser.parseFailedUser(response, (Activity) context)) {
					LoginLibUtils.forceLogout(context);
					success = false;
				} else {
					JSONObject jsonObject = new JSONObject(response);
					// Read before the questions, so a missing or non-integer challengeId throws
					// and no questions are parsed.
					kitId=jsonObject.getInt("challengeId");
					String questions = jsonObject.getString("questions");
					parseQuestionData(questions);
				}
			}
		} catch (Exception e) {
			success = false;
			LoginLibUtils.printException(e);
		}
		return success;
	}

	private void parseQuestionData(String response) {
		try {
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				ChallengeQuestionTO questionTO = new ChallengeQuestionTO();
				questionTO.setChallengeId(kitId);
				// Added before its fields are read, so a JSONException keeps the entries parsed so
				// far and drops the rest of the array.
				questionList.add(questionTO);
				JSONObject jsonObject =jsonArray.getJSONObject(i);
				if (jsonObject.has("questionType")) {
					String questionType = jsonObject.getString("questionType");
					// Matching ignores case. Any code other than SC or MC leaves the question type
					// unset.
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
					// Doubled breaks are collapsed before newlines are converted, so breaks made
					// from newlines are never merged. For example, "A\n\nB" becomes
					// "A<br/><br/>B".
					if(text.contains("<br/> <br/>"))
					{
						text=text.replaceAll("<br/> <br/>", "<br/>");
					}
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
					// setCorrectAnswer is called once per index, in array order, after any single
					// answer value above.
					for (int j = 0; j < correctIndex.length(); j++) {
						questionTO.setCorrectAnswer(correctIndex.getInt(j));
					}
				}

				if (jsonObject.has("explaination")) {
					String exp = jsonObject.getString("explaination");
					// Strips opening p tags with any attributes and closing p tags, keeping the
					// inner text, so "<p class=x>Hi</p>" becomes "Hi".
					exp = exp.replaceAll("<p[^>]*?>", "");
					exp = exp.replaceAll("</p>", "");
					questionTO.setExplaination(exp);
				}
				if (jsonObject.has("challengerAns")) {
					// Each of the last three fields has its own catch. A value of the wrong type
					// skips just that field instead of ending the whole parse.
					try{
					int challengerAns =jsonObject.getInt("challengerAns");
					questionTO.setChallengerAnswer(challengerAns);
					}catch(JSONException e)
					{
						
					}
				}
				if (jsonObject.has("isCorrect")) {
					try{
					int isCorrect =jsonObject.getInt("isCorrect");
					// Only the value 1 marks a correct answer. Any other integer is stored as
					// incorrect.
					if(isCorrect==1){
						questionTO.setChallengerAnsweredCorrectly(true);
					}else
					{
						questionTO.setChallengerAnsweredCorrectly(false);
					}
					}catch(JSONException e)
					{
						
					}
				}
				if (jsonObject.has("challengerTime")) {
					try{
					String challengerTime =jsonObject.getString("challengerTime");
					questionTO.setTimeTakenByChallenger(challengerTime);
					}catch(JSONException e)
					{
						
					}
				}
				
			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}
}
