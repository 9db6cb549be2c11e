/*
 * Fetches one answer and its parent question by answer id on a background thread. The response's
 * "answer" and "question" objects go into discussAnswerTO and discussQuestionTO, which the
 * subclass reads through the getters in postSuccessful. onPostExecute calls postSuccessful
 * whatever happened, so either getter can return null after a failed request or parse. This class
 * never calls postFailed.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetAnswerDetailTask extends AsyncTask<Void, Integer, Void> {
	
	
	protected boolean flag = false;
	protected DiscussQuestionTO discussQuestionTO;
	protected ArrayList<DiscussAnswerTO> tempList;
	protected JSONObject questionJSONObject;
	protected DiscussAnswerTO discussAnswerTO;
	private String answerId;
	protected boolean noNewData = false;
	private Context context;

	
	public GetAnswerDetailTask(String answerId, Context context) {
		super();
		this.context = context;
		this.answerId = answerId;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	private boolean getAnswers() {
		boolean success = false;
		try {
			
			String url = "https://discuss.example/mobile/questions/getAnswerDetailForNotification";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("answerId", answerId));
			String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, -1, true, 5);	
			
			// A null or empty response counts as failure, and nothing is parsed.
			if (response == null) {
				success = false;
			} else if (response.length() == 0) {
				success = false;
			} else if (JsonParser.parseFailedUser(response, (Activity) context)) {
				LoginLibUtils.forceLogout(context);
				success = false;
			} else {
				parseAnswerData(response);
				success = true;
			}
		} catch (Exception e) {
			LoginLibUtils.printException(e);
			success = false;
		}
		return success;
	}

	private void parseAnswerData(String response) {
		
		tempList = new ArrayList<DiscussAnswerTO>();

		try {
			JSONObject tempjsonObject = new JSONObject(response);
			// getJSONObject throws if the key is missing. The exception is logged, and if only
			// "question" is missing, the answer has already been set while the question stays
			// null.
			JSONObject answerObject = tempjsonObject.getJSONObject("answer");
			discussAnswerTO = JSONParseUtil.parseSingleAnswerData(answerObject);
			JSONObject questionObject = tempjsonObject.getJSONObject("question");
			setQuestionData(JSONParseUtil.parseSingleQuestionData(questionObject));
			
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		
		postSuccessful();
		
	}

	@Override
	protected Void doInBackground(Void... params) {
			
			// The success value is dropped, so onPostExecute cannot tell success from failure.
			getAnswers();
		
		return null;
	}
	
	public DiscussQuestionTO getQuestionData() {
		
		return discussQuestionTO;
	}

	public void setQuestionData(DiscussQuestionTO questionData) {
		
		discussQuestionTO = questionData;
		
	}
	
	public DiscussAnswerTO getDiscussAnswerTO() {
		return discussAnswerTO;
	}

	public void setDiscussAnswerTO(DiscussAnswerTO discussAnswerTO) {
		this.discussAnswerTO = discussAnswerTO;
	}

	public abstract void postSuccessful() ;
	
	public abstract void postFailed();
	
	
}
