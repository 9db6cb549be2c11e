/*
 * Loads a question and its answers by question id and merges them into the caller's answerList.
 * Answers already in the list get their votes and modified time updated in place. Unseen answers
 * are collected in tempList for the subclass to add in postSuccessful. If runInBackground is
 * false, the request runs synchronously in the constructor and doInBackground skips it. Either
 * way, onPostExecute calls postSuccessful once the task is executed. Passing lastDate and before
 * asks the server for answers relative to a timestamp.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetAnswersTask extends AsyncTask<Void, Integer, Void> {
	
	
	protected boolean flag = false;
	protected DiscussQuestionTO discussQuestionTO;
	protected ArrayList<DiscussAnswerTO> tempList;
	protected JSONObject questionJSONObject;
	private String questionId;
	private String modifiedTime;
	protected boolean noNewData = false;
	private Context context;
	protected int beforeModified;
	protected  List<DiscussAnswerTO> answerList;
	private boolean runInBackground;
	protected int answerInitialCount;
	protected ListView listView;
	protected TextView newAnswerCountTextView;
	
	public GetAnswersTask(String questionId, Context context, String modifiedTime,
			int beforeModified, List<DiscussAnswerTO> answerList,
			boolean runInBackground, ListView listView, TextView newAnswerCountTextView, boolean showAd) {
		super();
		this.context = context;
		this.questionId = questionId;
		this.modifiedTime = modifiedTime;
		this.beforeModified = beforeModified;
		this.answerList = answerList;
		this.runInBackground = runInBackground;
		// The list size at construction decides later whether new answers get the "new" mark.
		answerInitialCount = answerList.size();
		this.listView = listView;
		this.newAnswerCountTextView = newAnswerCountTextView;
		
		// The network call happens on the thread that constructs the task, before execute() is
		// ever called.
		if (!this.runInBackground) {
			getAnswers();
		}
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	private boolean getAnswers() {
		boolean success = false;
		try {

			String url = "https://discuss.example/mobile/questions/getQuestionAnswerDetails";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Paging parameters are sent only for a timestamp longer than 5 characters. A null or
			// short value requests by questionId alone.
			if (modifiedTime != null && modifiedTime.length() > 5) {
				nameValuePairs.add(new BasicNameValuePair("lastDate", modifiedTime));
				nameValuePairs.add(new BasicNameValuePair("before", beforeModified + ""));
			}

			nameValuePairs.add(new BasicNameValuePair("questionId", questionId));

			String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, -1, true, 5);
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
		JSONObject jsonObject;

		try {
			JSONObject tempjsonObject = new JSONObject(response);
			// The value is read as a string and reparsed, so "answerArr" works whether the server
			// sends an array or a string that contains one.
			JSONArray jsonArray = new JSONArray(tempjsonObject.getString("answerArr"));
			questionJSONObject = tempjsonObject.getJSONObject("question");
			discussQuestionTO = JSONParseUtil.parseSingleQuestionData(questionJSONObject);
			// An empty array marks noNewData, but the question above has still been refreshed.
			if (jsonArray.length() == 0) {
				noNewData = true;
			} else {
				noNewData = false;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				DiscussAnswerTO questionData = JSONParseUtil.parseSingleAnswerData(jsonObject);
				// Matching relies on DiscussAnswerTO.equals. When runInBackground is true,
				// answerList is read and changed on the background thread.
				int index = answerList.indexOf(questionData);
				// The existing object is updated, not replaced, so views bound to it pick up the
				// new counts.
				if (index != -1) {
					DiscussAnswerTO tempQuestion = answerList.get(index);
					tempQuestion.setDownVoteCount(questionData.getDownVoteCount());
					tempQuestion.setDownVoted(questionData.isDownVoted());
					tempQuestion.setModifiedtime(questionData.getModifiedtime());
					tempQuestion.setUpVoteCount(questionData.getUpVoteCount());
					tempQuestion.setUpVoted(questionData.isUpVoted());
					flag = true;
				} else {
					// flag is set whenever at least one answer arrives, whether it was matched or
					// new.
					flag = true;
					// Only refreshes of a list that was already loaded mark answers as new. With
					// 10 answers and before=0, new arrivals are marked. An initial load (count 0)
					// or a nonzero before leaves them unmarked.
					if (beforeModified == 0 && answerInitialCount != 0) {
						questionData.setShowNew(true);
					}
					tempList.add(questionData);
				}
			}

		} catch (JSONException e) {
			LoginLibUtils.printException(e);
			// On a parse error, answers processed before the failure stay merged or queued in
			// tempList.
			noNewData = true;

		}
	}

	@Override
	protected void onPostExecute(Void result) {
		postSuccessful();
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (runInBackground) {
			getAnswers();
		}
		return null;
	}

	public abstract void postSuccessful() ;
	
	public abstract void postFailed();
	
	
}
