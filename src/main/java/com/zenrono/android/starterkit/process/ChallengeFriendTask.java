/*
 * Sends a challenge for a friend to the server in the background and turns the reply into a filled
 * ChallengeTO and a list of ChallengeQuestionTO items. onPreExecute shows a cancelable progress
 * dialog. doInBackground posts the contact and group id and passes the reply to parseResponse,
 * which fills challengeTO in place and builds questionList through parseQuestionData.
 * onPostExecute closes the dialog and calls one listener method, chosen by whether a challenge id
 * was parsed.
 */
package com.zenrono.android.starterkit.process;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.points.Contact;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeFriendTask extends AsyncTask<Void, Integer, Void> {
	private ProgressDialog mProgressDialog;
	private Context context;
	private Contact contact;
	private ChallenegeFriendTaskListener challenegeFriendTaskListener;
	ChallengeTO challengeTO;
	private List<ChallengeQuestionTO> questionList;
	private int kitId;

	public ChallengeFriendTask(ChallengeTO challengeTO, Context context,
			Contact contact,
			ChallenegeFriendTaskListener challenegeFriendTaskListener) {
		this.contact = contact;
		this.context = context;
		this.challenegeFriendTaskListener = challenegeFriendTaskListener;
		this.challengeTO = challengeTO;
		// The list starts empty, so a reply without questions still gives onChallengeSuccess an
		// empty list rather than null.
		questionList = new ArrayList<ChallengeQuestionTO>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			mProgressDialog = ProgressDialog.show(context, null,
					"Inviting friend...");
			// Letting the user cancel the dialog is the only path here that cancels the task.
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							try {
								// Once cancelled, AsyncTask calls onCancelled instead of
								// onPostExecute, so after a cancel neither listener method runs.
								ChallengeFriendTask.this.cancel(true);
							} catch (RuntimeException re) {

							}

						}
					});
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The contact is optional; without it the request carries only the group id.
		if (contact != null) {
			nameValuePairs.add(new BasicNameValuePair("name", contact.getName()));
			nameValuePairs.add(new BasicNameValuePair("email", contact.getEmail()));
		}
		nameValuePairs.add(new BasicNameValuePair("groupId", "" + challengeTO.getGroupId()));
		String url = "https://api.quizhost.example/starterkit/kit/challengeUser";
		String response = new LoginLibUtils().getDataFromWeb(context, url,
				nameValuePairs, 3000L, true, 5);
		// Parsing runs on the background thread; the filled challengeTO and questionList are read
		// afterwards in onPostExecute on the UI thread.
		parseResponse(response);
		return null;
	}

	private void parseResponse(String json) {
		try {
			// The status is set before the null check, so even a failed request leaves the
			// challenge marked INITIATED.
			challengeTO.setStatus(ChallengeTO.ChallengeStatus.INITIATED);
			UserLoginData data = LoginTask.getBookStoreUserLoginData(context);
			// A null reply leaves the challenge id unset, which makes onPostExecute report
			// failure.
			if (json == null) {
				return;
			}
			JSONObject jsonObject = new JSONObject(json);

			// A reply without a "questions" array throws here and jumps to the catch, skipping the
			// challenge id, so it ends in onChallengeFailed.
			JSONArray questionArray = jsonObject.getJSONArray("questions");
			parseQuestionData(questionArray);

			if (jsonObject.has("challengeId")) {
				challengeTO.setChallengeId(jsonObject.getString("challengeId"));
			}

			// Each challenger field falls back to the locally stored login data when the reply
			// omits it, except username, which is then left as it was.
			if (jsonObject.has("challengerInfo")) {
				JSONObject challengerInfoObject = jsonObject
						.getJSONObject("challengerInfo");
				if (challengerInfoObject.has("user_id")) {
					challengeTO.setChallengerId(challengerInfoObject
							.getString("user_id"));
				} else {
					challengeTO.setChallengerId(data.getUserId());
				}

				if (challengerInfoObject.has("name")) {
					challengeTO.setChallengerName(challengerInfoObject
							.getString("name"));
				} else {
					challengeTO.setChallengerName(data.getUserName());
				}

				if (challengerInfoObject.has("username")) {
					challengeTO.setChallengerUserName(challengerInfoObject
							.getString("username"));
				}

				if (challengerInfoObject.has("profileImg")) {
					challengeTO.setChallengerProfilePic(challengerInfoObject
							.getString("profileImg"));
				} else {
					challengeTO.setChallengerProfilePic(data
							.getProfilePicPath());
				}

			}

			if (jsonObject.has("receiverInfo")) {
				JSONObject receiverInfoObject = jsonObject
						.getJSONObject("receiverInfo");
				// The receiver flag is true only when the server returns a user_id for the
				// receiver.
				if (receiverInfoObject.has("user_id")) {
					challengeTO.setReceiverId(receiverInfoObject
							.getString("user_id"));
					challengeTO.setReceiverOnGradeStack(true);
				} else {
					challengeTO.setReceiverOnGradeStack(false);
				}

				if (receiverInfoObject.has("name")) {
					challengeTO.setReceiverName(receiverInfoObject
							.getString("name"));
				} else {
					// The name falls back to the contact's name, or to "Player 2" when no contact
					// was given.
					challengeTO.setReceiverName(contact != null ? contact.getName() : "Player 2");
				}

				if (receiverInfoObject.has("username")) {
					challengeTO.setReceiverUserName(receiverInfoObject
							.getString("username"));
				}

				if (receiverInfoObject.has("profileImg")) {
					challengeTO.setReceiverProfilePic(receiverInfoObject
							.getString("profileImg"));
				}

			} else {
				// With no receiver block at all, the name is always "Player 2", even if a contact
				// was given.
				challengeTO.setReceiverName("Player 2");
			}

			if (jsonObject.has("challengerWonCount")) {
				challengeTO
						.setChallengerWonCount(jsonObject
								.getInt("challengerWonCount"));
			}

			if (jsonObject.has("receiverWonCount")) {
				challengeTO.setReceiverWonCount(jsonObject
						.getInt("receiverWonCount"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// The dialog may be null if showing it threw in onPreExecute, or already gone if the user
		// dismissed it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (RuntimeException e) {
				LoginLibUtils.printException(e);
			}
		}

		// Success needs a non-empty challenge id; for example an id of "" still leads to
		// onChallengeFailed.
		if (challengeTO == null || challengeTO.getChallengeId() == null
				|| challengeTO.getChallengeId().length() == 0) {
			challenegeFriendTaskListener.onChallengeFailed();
		} else {
			challenegeFriendTaskListener.onChallengeSuccess(challengeTO,
					questionList);
		}
	}

	private void parseQuestionData(JSONArray jsonArray) {
		try {
			// Each item is added to the list before its fields are read, so a JSON error stops the
			// loop but keeps the partly filled item and all earlier ones.
			for (int i = 0; i < jsonArray.length(); i++) {
				ChallengeQuestionTO questionTO = new ChallengeQuestionTO();
				questionTO.setChallengeId(kitId);
				questionList.add(questionTO);
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("questionType")) {
					String questionType = jsonObject.getString("questionType");

					// The match ignores case, so "sc" and "Sc" also give SCQ; any other type
					// leaves the question type unset.
					if (questionType.equalsIgnoreCase("SC")) {
						questionTO
								.setQuestionType(ChallengeQuestionTO.CHALLENGE_QUESTION_TYPE.SCQ);
					} else if (questionType
							.equalsIgnoreCase("MC")) {
						questionTO
								.setQuestionType(ChallengeQuestionTO.CHALLENGE_QUESTION_TYPE.MCQ);
					}
				}

				if (jsonObject.has("questionTitle")) {
					String questionTitle = jsonObject
							.getString("questionTitle");
					questionTO.setQuestionTitle(questionTitle);
				}

				if (jsonObject.has("questionId")) {
					String questionTitle = jsonObject.getString("questionId");
					questionTO.setQuestionId(questionTitle);
				}

				if (jsonObject.has("wrongAttempt")) {
					String questionTitle = jsonObject
							.getString("wrongAttempt");
					questionTO.setWrongAttempt(questionTitle);
				}

				if (jsonObject.has("subject")) {
					String subject = jsonObject.getString("subject");
					questionTO.setSubject("" + subject);
				}
				if (jsonObject.has("questionText")) {
					String questionText = jsonObject.getString("questionText");
					// For example "a<br/> <br/>b\n\nc" becomes "a<br/>b<br/><br/>c": the spaced
					// pair is collapsed first, and the breaks made from newlines are not
					// collapsed.
					if (questionText.contains("<br/> <br/>")) {
						questionText = questionText.replaceAll("<br/> <br/>",
								"<br/>");
					}
					if (questionText.contains("\n")) {
						questionText = questionText.replaceAll("\n", "<br/>");
					}

					questionTO.setQuestionText(questionText);
				}

				if (jsonObject.has("options")) {
					List<String> options = new ArrayList<String>();
					// The list is attached before it is filled, so the question holds the same
					// list the loop adds to.
					questionTO.setOptions(options);
					JSONArray optionArray = jsonObject.getJSONArray("options");
					for (int j = 0; j < optionArray.length(); j++) {
						options.add(optionArray.getString(j));
					}
				}

				if (jsonObject.has("answer")) {
					int answer = jsonObject.getInt("answer");
					questionTO.setCorrectAnswer(answer);
				}

				if (jsonObject.has("answers")) {
					JSONArray answerArray = jsonObject.getJSONArray("answers");
					for (int j = 0; j < answerArray.length(); j++) {
						questionTO.setCorrectAnswer(answerArray.getInt(j));
					}
				}

				if (jsonObject.has("explaination")) {
					String explaination = jsonObject.getString("explaination");
					// Only paragraph tags are removed, for example "<p class=x>Hi</p>" becomes
					// "Hi"; other markup stays.
					explaination = explaination.replaceAll("<p[^>]*?>", "");
					explaination = explaination.replaceAll("</p>", "");
					questionTO.setExplaination(explaination);
				}

				if (jsonObject.has("challengerAnswer")) {
					int answer = jsonObject.getInt("challengerAnswer");
					questionTO.setChallengerAnswer(answer);
				}

				if (jsonObject.has("timeTakenByChallenger")) {
					String answer = jsonObject
							.getString("timeTakenByChallenger");
					questionTO.setTimeTakenByChallenger(answer);
				}
			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}

	public interface ChallenegeFriendTaskListener {
		void onChallengeSuccess(ChallengeTO challengeTO,
				List<ChallengeQuestionTO> questionList);

		void onChallengeFailed();
	}
}
