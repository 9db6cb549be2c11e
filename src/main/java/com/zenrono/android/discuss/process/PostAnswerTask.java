/*
 * Posts an answer to a question on a background thread and reports the outcome on the UI thread
 * through the abstract callbacks. doInBackground sends answerText and questionId and, on a usable
 * response, parses it into discussAnserTO; onPostExecute judges success only by whether that field
 * is non-null, ignoring the boolean postQuestion returns. The context is cast to Activity during
 * the response check, so a non-Activity context makes the post fail.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostAnswerTask extends AsyncTask<Void, Integer, Void> {

	private String answerText;
	private String questionId;
	private Context context;
	/**
	 * Stays null unless a non-empty response that is not a failed-user reply parses as JSON;
	 * subclasses can read it in postSuccessful.
	 */
	protected DiscussAnswerTO discussAnserTO = null;
	
	public abstract void postSuccessful();
	public abstract void postFailed();

	public PostAnswerTask(String id, String answerText, Context ctx) {

		this.context = ctx;
		this.questionId = id;
		this.answerText = answerText;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		postQuestion();
		return null;
	}

	private boolean postQuestion() {
		boolean status = false;

		try {
			String urlStr = "https://discuss.example/mobile/questions/postAnswer";
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("answerText", answerText));
			postParameters.add(new BasicNameValuePair("questionId",
					questionId));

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
				parseAnswerData(strFromWeb);			
			}

		} catch (Exception exception) {
			LoginLibUtils.printException(exception);
			status = false;
		}

		return status;
	}

	private void parseAnswerData(String strFromWeb) {
		// Assigned before parsing, and reset to null when the JSON is invalid.
		discussAnserTO = new DiscussAnswerTO();
		try {		
		JSONObject jsonObj = new JSONObject(strFromWeb);
		// parseSingleAnswerData does not return null, so a well-formed object with wrong-typed
		// fields still counts as posted; only a body that is not a JSON object reaches the catch
		// below.
		discussAnserTO = JSONParseUtil.parseSingleAnswerData(jsonObj);
		}catch(JSONException exceptionJson){
			LoginLibUtils.printException(exceptionJson);
			discussAnserTO = null;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground; the toast is shown before the subclass
		// callback runs.
		if(discussAnserTO != null){
			Toast  toast = Toast.makeText(context, "Answer Posted.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			postSuccessful();
		}else{
			Toast  toast = Toast.makeText(context, "Answer Not Posted. Some error occured", Toast.LENGTH_SHORT);
		
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			postFailed();
		}
		
	}
}
