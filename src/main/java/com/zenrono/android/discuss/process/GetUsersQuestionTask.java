/*
 * Fetches the questions a user has asked and merges them into the caller's questionList. Results
 * are kept in protected fields for a subclass's postSuccessful. The constructor fetches at once
 * unless runInBackground defers the fetch to doInBackground, and execute() is still needed to
 * reach onPostExecute. Matched questions are refreshed in place and unmatched ones are collected
 * in tempList. The new-marking rule here depends on beforeModified and the list's initial size.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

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

public abstract class GetUsersQuestionTask extends AsyncTask<Void, Integer, Void>{


	protected ArrayList<DiscussQuestionTO> tempList;
	protected int questionInitialCount;
	protected boolean flag=false,noNewData=false;
	private boolean runInBackground;
	private Context context;
	private String userId,modifiedTime;
	protected int beforeModified;
	protected List<DiscussQuestionTO> questionList;
	protected TextView newQuestionCountTextView;
	protected ListView listView;

	public GetUsersQuestionTask(String userId,Context context,
			String modifiedTime, int beforeModified, List<DiscussQuestionTO> questionList,
			boolean runInBackground,ListView listView,TextView newQuestionCountTextView) {
		this.context=context;
		this.userId=userId;
		this.modifiedTime=modifiedTime;
		this.beforeModified=beforeModified;
		this.questionList=questionList;
		this.runInBackground=runInBackground;
		// Size before any fetch. A non-zero value is required for new questions to be marked.
		this.questionInitialCount=questionList.size();
		this.listView=listView;
		this.newQuestionCountTextView=newQuestionCountTextView;
		
		// Synchronous fetch on the constructing thread. doInBackground then skips it.
		if(!runInBackground){
			getQuestions();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Gives false for a null or empty reply, a failed-user reply (after a forced logout) or any
	 * exception, such as a context that is not an Activity. Gives true after parsing.
	 */
	private boolean getQuestions(){
		try{
			String baseUrl="https://api.studyhub.example/mobile/questions/getQuestionsForUser";
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			long timeStampDuration=3000;
			// Filters are sent only for a modifiedTime longer than five characters, with the date
			// named creationDate.
			if (modifiedTime.length()>5){
				nameValuePairs.add(new BasicNameValuePair("creationDate",
						modifiedTime));
				nameValuePairs.add(new BasicNameValuePair("beforeModified", beforeModified + ""));
			}
			
			
			nameValuePairs.add(new BasicNameValuePair("userId", userId));
			
			LoginLibUtils loginLibUtils=new LoginLibUtils();
			String response=loginLibUtils.getDataFromWeb(context,
					baseUrl, nameValuePairs, timeStampDuration,
					true, 5);
			if(response==null){
				return false;
			}
			else if(response.length()==0){
				return false;
			}
			else if(JsonParser.parseFailedUser(response, (Activity)context)){
				LoginLibUtils.forceLogout(context);
				return false;
			}
			parseQuestionData(response);

		} catch (Exception e) {
			LoginLibUtils.printException(e);
			return false;
		}
		return true;
	}
	
	/**
	 * tempList is replaced on every call. An empty array sets noNewData and leaves flag unchanged.
	 */
	private void parseQuestionData(String response){
		tempList=new ArrayList<DiscussQuestionTO>();
		try {
			JSONArray jsonArray=new JSONArray(response);
			if(jsonArray.length()==0){
				noNewData=true;
			}
			else{
				noNewData=false;
				for(int n=0;n<jsonArray.length();n++){
					JSONObject jsonObject=jsonArray.getJSONObject(n);

					DiscussQuestionTO discussQuestionTO=
							JSONParseUtil.parseSingleQuestionData(jsonObject);
					// Matching uses DiscussQuestionTO.equals. A hit copies the answer count, vote
					// counts, vote flags and modified time into the stored object.
					int position=questionList.indexOf(discussQuestionTO);
					if(position!=-1){
						DiscussQuestionTO presentdiscussQuestionTO=questionList.get(position);

						presentdiscussQuestionTO.setAnswerCount(discussQuestionTO.getAnswerCount());
						presentdiscussQuestionTO.setDownVoteCount(discussQuestionTO.getDownVoteCount());
						presentdiscussQuestionTO.setDownVoted(discussQuestionTO.isDownVoted());
						presentdiscussQuestionTO.setModifiedtime(discussQuestionTO.getModifiedtime());
						presentdiscussQuestionTO.setUpVoteCount(discussQuestionTO.getUpVoteCount());
						presentdiscussQuestionTO.setUpVoted(discussQuestionTO.isUpVoted());
						flag=true;
					}
					else{
						flag=true;
						// For example, beforeModified 0 with 5 questions already listed marks each
						// unmatched question as new. Any other beforeModified, or an initially
						// empty list, marks none.
						if(beforeModified==0 && questionInitialCount!=0){
							discussQuestionTO.setShowNew(true);
						}
						tempList.add(discussQuestionTO);
					}
				}
			}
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
		if(runInBackground){
			getQuestions();
		}
		return null;
	}
	public abstract void postFailed();
	public abstract void postSuccessful();


}
