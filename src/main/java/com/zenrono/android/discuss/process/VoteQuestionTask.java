/*
 * Sends an up or down vote for a question or an answer on a background thread, then calls
 * postSuccessful or postFailed on the UI thread. isQuestion picks both the endpoint and whether
 * the id is sent as questionId or answerId, and uporDown is sent unchanged as the "type"
 * parameter. The response body is not parsed: any non-empty reply that is not a failed-user reply
 * just sets discussQuestionTO to an empty object, which onPostExecute reads as success.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract  class VoteQuestionTask extends AsyncTask<Void, Integer, Void> {

	private String questionId;
	private Context context;
	protected boolean isQuestion;
	private String uporDown;
	/**
	 * Used only as a success marker; it never carries data from the response.
	 */
	protected DiscussQuestionTO discussQuestionTO = null;
	
	public abstract void postSuccessful();
	public abstract void postFailed();

	public VoteQuestionTask(String id, String uporDown, Context ctx, boolean isQuestion) {

		this.context = ctx;
		this.questionId = id;
		this.uporDown = uporDown;
		this.isQuestion = isQuestion;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		voteQuestion();
		return null;
	}

	private boolean voteQuestion() {
		boolean status = false;

		try {
			String urlStr = "https://discuss.example/mobile/questions/voteQuestion";
			// With isQuestion false the vote goes to the answer endpoint and the id below is sent
			// as answerId.
			if(!isQuestion){
				urlStr = "https://discuss.example/mobile/questions/updateAnswerVote";
			};
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			if(!isQuestion){
				postParameters.add(new BasicNameValuePair("answerId", questionId));
			}else{
			postParameters.add(new BasicNameValuePair("questionId", questionId));
			}
			postParameters.add(new BasicNameValuePair("type",
					uporDown));

			String strFromWeb = new LoginLibUtils().getDataFromWeb(
					context, urlStr, postParameters, 3000, true, 5);

			if (strFromWeb == null) {

				status = false;

			} else if (strFromWeb.length() == 0) {

				status = false;
			} else if (JsonParser.parseFailedUser(strFromWeb,
					(Activity) context)) {
				// A failed-user reply forces a logout; discussQuestionTO stays null, so postFailed
				// is called.
				LoginLibUtils.forceLogout(context);
				status = false;
				// do nothing. Because force logout
			}else if (JsonParser.parseFailedUser(strFromWeb,
					(Activity) context)) {
				LoginLibUtils.forceLogout(context);
				status = false;
				// do nothing. Because force logout
			}

			else {
				status = true;
				// An empty object is enough to mark success for onPostExecute.
				discussQuestionTO = new DiscussQuestionTO();
			}

		} catch (Exception exception) {
			// Any exception, including a ClassCastException from the Activity cast, leaves
			// discussQuestionTO null and so reports failure.
			LoginLibUtils.printException(exception);
			status = false;
		}

		return status;
	}


	@Override
	protected void onPostExecute(Void result) {
		// Unlike the post tasks, no toast is shown; the subclass callbacks alone report the
		// result.
		if(discussQuestionTO != null){
			postSuccessful();
		}else{
		
			postFailed();
		}
		
	}
}
