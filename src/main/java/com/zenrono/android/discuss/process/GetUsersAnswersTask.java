/*
 * Fetches the answers a user has written, each paired with its question, and merges them into the
 * caller's questionAnswerList. The results are left in protected fields for a subclass's
 * postSuccessful. The constructor fetches immediately unless runInBackground is true, in which
 * case doInBackground does the fetch. In both cases execute() is needed to reach onPostExecute.
 * getQuestions sends userId and optional date filters. parseQuestionData then refreshes matched
 * answers in place and collects new pairs in tempList.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionAnswerTO;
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

public abstract class GetUsersAnswersTask extends AsyncTask<Void, Integer, Void> {
	
	
	protected ArrayList<DiscussQuestionAnswerTO> tempList;
	protected int questionInitialCount;
	protected boolean flag=false,noNewData=false;
	private boolean runInBackground;
	private Context context;
	private String userId,modifiedTime;
	protected int beforeModified;
	protected List<DiscussQuestionAnswerTO> questionAnswerList;
	protected TextView newQuestionCountTextView;
	protected ListView listView;

	public GetUsersAnswersTask(String userId,Context context,
			String modifiedTime, int beforeModified, List<DiscussQuestionAnswerTO> questionAnswerList,
			boolean runInBackground,ListView listView,TextView newQuestionCountTextView) {
		this.context=context;
		this.userId=userId;
		this.modifiedTime=modifiedTime;
		this.beforeModified=beforeModified;
		this.questionAnswerList=questionAnswerList;
		this.runInBackground=runInBackground;
		// Recorded before any fetch. parseQuestionData uses a non-zero value as one condition for
		// marking new pairs.
		this.questionInitialCount=questionAnswerList.size();
		this.listView=listView;
		this.newQuestionCountTextView=newQuestionCountTextView;
		
		// Runs the request synchronously on the constructing thread.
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
	 * on any exception, including a context that is not an Activity. Returns true once the reply
	 * has been parsed.
	 */
	private boolean getQuestions(){
		try{
			String baseUrl="https://api.studyhub.example/mobile/questions/getAnswersForUser";
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			long timeStampDuration=3000;
			// Filters are added only when modifiedTime is longer than five characters, and here
			// the date is sent as creationDate.
			if (modifiedTime.length()>5){
				nameValuePairs.add(new BasicNameValuePair("creationDate",
						modifiedTime));
				nameValuePairs.add(new BasicNameValuePair("beforeModified", beforeModified + ""));
			}
			
			
			nameValuePairs.add(new BasicNameValuePair("userId", userId));
			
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
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Array elements without a question key are skipped. For the others, the question and answer
	 * are parsed, wrapped together and matched against questionAnswerList through
	 * DiscussQuestionAnswerTO.equals. A match has only its answer's vote counts, vote flags and
	 * modified time refreshed, and the stored question stays untouched.
	 */
	private void parseQuestionData(String response){
		tempList=new ArrayList<DiscussQuestionAnswerTO>();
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
				if(jsonObject.has("question")){
					JSONObject questionJsonobject=jsonObject.getJSONObject("question");
					// If an element has a question but no answer key, this throws JSONException
					// and ends the loop. Earlier updates and tempList entries are kept.
					JSONObject answerJsonobject=jsonObject.getJSONObject("answer");
					
					DiscussQuestionTO questionTO=JSONParseUtil.parseSingleQuestionData(questionJsonobject);
					DiscussAnswerTO answerTo=JSONParseUtil.parseSingleAnswerData(answerJsonobject);
					DiscussQuestionAnswerTO discussQuestionAnswerTO=new DiscussQuestionAnswerTO();
					discussQuestionAnswerTO.setDiscussAnswerTO(answerTo);
					discussQuestionAnswerTO.setDiscussQuestionTO(questionTO);
					
					int position=questionAnswerList.indexOf(discussQuestionAnswerTO);
					
					
					
					if(position!=-1){
						DiscussQuestionAnswerTO presentdiscussQuestionAnswerTO=questionAnswerList.get(position);
						DiscussAnswerTO presentanswerTo=presentdiscussQuestionAnswerTO.getDiscussAnswerTO();
						
						
						presentanswerTo.setDownVoteCount(answerTo.getDownVoteCount());
						presentanswerTo.setDownVoted(answerTo.isDownVoted());
						presentanswerTo.setModifiedtime(answerTo.getModifiedtime());
						presentanswerTo.setUpVoteCount(answerTo.getUpVoteCount());
						presentanswerTo.setUpVoted(answerTo.isUpVoted());
						flag=true;
						
					}
					else{
						flag=true;
						// Marked new only when beforeModified is 0 and the list had entries at
						// construction. For example, loading into an empty list (count 0) marks
						// nothing. With beforeModified 0 and 10 existing entries, each unmatched
						// pair is marked.
						if(beforeModified==0 && questionInitialCount!=0){
							answerTo.setShowNew(true);
						}
						tempList.add(discussQuestionAnswerTO);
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
