/*
 * Posts a new question to a group on a background thread and reports the outcome on the UI thread
 * through the abstract callbacks. doInBackground sends questionText and groupId and, when the
 * response is non-empty and not a failed-user reply, parses it into discussQuestionTO with its own
 * field mapping. onPostExecute treats a non-null discussQuestionTO as success and anything else as
 * failure, showing a centred toast before calling postSuccessful or postFailed. The fields are
 * protected, so subclasses can read the sent text, group and parsed result from the callbacks.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostQuestionTask extends AsyncTask<Void, Integer, Void> {

	protected String questionText;
	protected String groupId;
	protected Context context;
	/**
	 * Null until a response parses; it is the only outcome onPostExecute looks at.
	 */
	protected DiscussQuestionTO discussQuestionTO = null;
	
	public abstract void postSuccessful();
	public abstract void postFailed();

	public PostQuestionTask(String id, String questionText, Context ctx) {

		this.context = ctx;
		this.groupId = id;
		this.questionText = questionText;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The boolean result is discarded; the outcome travels through discussQuestionTO instead.
		postQuestion();
		return null;
	}

	private boolean postQuestion() {
		boolean status = false;

		try {
			String urlStr = "https://discuss.example/mobile/questions/postQuestion";
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("questionText", questionText));
			postParameters.add(new BasicNameValuePair("groupId",
					groupId));

			String strFromWeb = new LoginLibUtils().getDataFromWeb(
					context, urlStr, postParameters, 3000, true, 5);

			if (strFromWeb == null) {

				status = false;

			} else if (strFromWeb.length() == 0) {

				status = false;
			} else if (JsonParser.parseFailedUser(strFromWeb,
					(Activity) context)) {
				LoginLibUtils.forceLogout(context);
				status = false;
				// do nothing. Because force logout
			}

			else {
				status = true;
				parseQuestionData(strFromWeb);			
			}

		} catch (Exception exception) {
			LoginLibUtils.printException(exception);
			status = false;
		}

		return status;
	}

	private void parseQuestionData(String strFromWeb) {
		// Assigned before parsing and reset to null if a JSONException occurs. Unlike
		// JSONParseUtil.parseSingleQuestionData, this keeps newlines as they are and sets no
		// askedBy, vote or follow fields.
		discussQuestionTO = new DiscussQuestionTO();
		try {		
		JSONObject jsonObj = new JSONObject(strFromWeb);
		// A wrong-typed value for any key throws into the catch and nulls the whole object, even
		// when earlier keys were set; for example "upVotes":"x" makes getInt throw, so the user
		// sees "Question Not Posted" although the server accepted the post.
		if(jsonObj.has("quesId")){
			discussQuestionTO.setQuestionId(jsonObj.getInt("quesId"));
		}
	if(jsonObj.has("questionText")){
		discussQuestionTO.setQuestionTxt(jsonObj.getString("questionText"));
	}
	if(jsonObj.has("groupId")){
	discussQuestionTO.setGroupId(jsonObj.getString("groupId"));
}
		if(jsonObj.has("noOfAns")){
			discussQuestionTO.setAnswerCount(jsonObj.getInt("noOfAns"));
		}
		if(jsonObj.has("upVotes")){
			discussQuestionTO.setUpVoteCount(jsonObj.getInt("upVotes"));
		}
	if(jsonObj.has("downVotes")){
			discussQuestionTO.setDownVoteCount(jsonObj.getInt("downVotes"));
		}
	if(jsonObj.has("userId")){
		discussQuestionTO.setUserId(jsonObj.getString("userId"));
	}
	if(jsonObj.has("questionCreationDate")){
		discussQuestionTO.setTime(jsonObj.getString("questionCreationDate"));
	}
	if(jsonObj.has("questionModifiedDate")){
		discussQuestionTO.setModifiedtime(jsonObj.getString("questionModifiedDate"));
	}

	if(jsonObj.has("username")){
	discussQuestionTO.setUserName(jsonObj.getString("username"));
	}
	if(jsonObj.has("name")){
		discussQuestionTO.setName(jsonObj.getString("name"));
	}
	
		}catch(JSONException exceptionJson){
			LoginLibUtils.printException(exceptionJson);
			discussQuestionTO = null;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// Success is judged only by discussQuestionTO, not by the status computed in postQuestion.
		if(discussQuestionTO != null){
			Toast  toast = Toast.makeText(context, "Question Posted.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			postSuccessful();
		}else{
			Toast  toast = Toast.makeText(context, "Question Not Posted. Some error occured", Toast.LENGTH_SHORT);
		
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			postFailed();
		}
		
	}
}
