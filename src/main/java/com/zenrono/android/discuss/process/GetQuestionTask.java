/*
 * Fetches a group's questions from the server and merges them into the caller's questionList. The
 * results are left in protected fields for a subclass to read in postSuccessful. When
 * runInBackground is false, the constructor fetches at once on the constructing thread. When it is
 * true, the fetch waits for doInBackground. In both cases execute() must still be called so that
 * onPostExecute runs postSuccessful. getQuestions builds and checks the request, then
 * parseQuestionData updates matching questions in place and collects unmatched ones in tempList.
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

public abstract class GetQuestionTask extends AsyncTask<Void, Integer, Void>{
	
	/**
	 * Sentinel groupId values. getQuestions swaps them for the featured or unanswered endpoint and
	 * replaces the id with the user's own group id from LoginLibUtils.
	 */
	public static final String FEATURED="-3";
	public static final String UNANSWERED="-2";
	protected ArrayList<DiscussQuestionTO> tempList;
	protected int questionInitialCount;
	protected boolean flag=false,noNewData=false;
	private boolean runInBackground;
	private Context context;
	private String groupId,modifiedTime;
	protected int beforeModified;
	protected List<DiscussQuestionTO> questionList;
	protected TextView newQuestionCountTextView;
	protected ListView listView;
	
	public GetQuestionTask(String groupId,Context context,
			String modifiedTime, int beforeModified, List<DiscussQuestionTO> questionList,
			boolean runInBackground,ListView listView,TextView newQuestionCountTextView) {
		this.context=context;
		this.groupId=groupId;
		this.modifiedTime=modifiedTime;
		this.beforeModified=beforeModified;
		this.questionList=questionList;
		this.runInBackground=runInBackground;
		// Taken before any fetch, so it counts the list as it was passed in.
		this.questionInitialCount=questionList.size();
		this.listView=listView;
		this.newQuestionCountTextView=newQuestionCountTextView;
		
		// The fetch runs here, so its fields are filled before the constructor returns, and
		// doInBackground then does nothing.
		if(!runInBackground){
			getQuestions();
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Returns false on a null or empty reply, on a failed-user reply (after forcing a logout) and
	 * on any exception. Returns true once the reply has been parsed. The context must be an
	 * Activity, because otherwise the cast throws and the method returns false.
	 */
	private boolean getQuestions(){
		try{
			String baseUrl="https://api.studyhub.example/mobile/questions/getQuestionsOfGroup";
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			long timeStampDuration=-1;
			// Date filters are sent only when modifiedTime is longer than five characters. A null
			// modifiedTime throws here, and the method returns false.
			if (modifiedTime.length()>5){
				nameValuePairs.add(new BasicNameValuePair("modifiedDate",
						modifiedTime));
				nameValuePairs.add(new BasicNameValuePair("beforeModified", beforeModified + ""));
			}
			
			if(FEATURED.equals(groupId)){
				baseUrl="https://api.studyhub.example/mobile/questions/getFeaturedQuestionsOfGroup";
				// The sentinel is replaced so that the groupId parameter below carries a real
				// group id.
				groupId=LoginLibUtils.getGroupId(context)+"";
			}
			else if(UNANSWERED.equals(groupId)){
				baseUrl="https://api.studyhub.example/mobile/questions/getUnAnsweredQuestionsOfGroup";
				groupId=LoginLibUtils.getGroupId(context)+"";
			}
			nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
			
			LoginLibUtils loginLibUtils=new LoginLibUtils();
			String reponse=loginLibUtils.getDataFromWeb(context,
					baseUrl, nameValuePairs, timeStampDuration,
					true, 5);
			if(reponse==null){
				return false;
			}
			else if(reponse.length()==0){
				return false;
			}
			else if(JsonParser.parseFailedUser(reponse, (Activity)context)){
				LoginLibUtils.forceLogout(context);
				return false;
			}
			parseQuestionData(reponse);
			

		} catch (Exception e) {
			LoginLibUtils.printException(e);
			try {
				return false;

			} catch (Exception ee) {
				LoginLibUtils.printException(ee);
				return false;
			}
		}
		
		
		return true;
	}
	
	/**
	 * Rebuilds tempList on every call. Each element is looked up in questionList with indexOf,
	 * which relies on DiscussQuestionTO.equals. A match gets its counts, vote flags and modified
	 * time copied in place. An unmatched element goes to tempList and is marked new only when a
	 * newQuestionCountTextView was given. Example: the list holds A and B and the reply is [B, C].
	 * B is updated, tempList becomes [C], flag is true and noNewData is false.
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
			}
			for(int n=0;n<jsonArray.length();n++){
				JSONObject jsonObject=jsonArray.getJSONObject(n);
				
				
				DiscussQuestionTO discussQuestionTO=
						JSONParseUtil.parseSingleQuestionData(jsonObject);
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
					if(newQuestionCountTextView!=null ){
						discussQuestionTO.setShowNew(true);
					}
					tempList.add(discussQuestionTO);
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
