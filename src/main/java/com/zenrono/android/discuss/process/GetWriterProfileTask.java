/*
 * Fetches a user's profile and parses it into writerTO for a subclass to read in postSuccessful.
 * Unlike the list tasks, the fetch runs only in doInBackground, so nothing happens until execute()
 * is called. getAnswers sends the userId and checks the reply, then parseWriterResponse copies
 * each field that is present.
 */
package com.zenrono.android.discuss.process;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetWriterProfileTask extends AsyncTask<Void, Integer, Void>{


	/**
	 * Null until a reply is parsed, and set back to null when parsing fails. A null here means no
	 * profile is available.
	 */
	protected WriterTO writerTO;
	private Context context;
	private String userId;



	public GetWriterProfileTask(String userId,Context context) {
		this.context=context;
		this.userId=userId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Returns false on a null or empty reply, on a failed-user reply (after forcing a logout) and
	 * on any exception, including a context that is not an Activity. Returns true once parsing has
	 * been attempted.
	 */
	private boolean getAnswers(){
		try{
			
			String baseUrl="https://api.studyhub.example/mobile/user/getUserProfileData";
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			long timeStampDuration=3000;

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
			parseWriterResponse(reponse);


		} catch (Exception e) {
			LoginLibUtils.printException(e);
			return false;
		}


		return true;
	}

	/**
	 * Each key is copied only when present, so missing keys leave WriterTO's defaults. A wrongly
	 * typed value in any field other than points throws, and the catch then discards the whole
	 * object.
	 */
	private void parseWriterResponse(String response){

		writerTO=new WriterTO();
		try {

			JSONObject jsonObject=new JSONObject(response);

			if(jsonObject.has("name")){
				writerTO.setName(jsonObject.getString("name"));
			}
			if(jsonObject.has("aboutMe")){
				writerTO.setAboutMe(jsonObject.getString("aboutMe"));
			}

			if(jsonObject.has("answersCount")){
				writerTO.setAnswersCount(jsonObject.getInt("answersCount"));
			}
			
			if(jsonObject.has("gender")){
				writerTO.setGender(jsonObject.getString("gender"));
			}
			
			if(jsonObject.has("points")){
				// A points value that cannot be read as an int is ignored, so the remaining fields
				// still parse.
				try{
					writerTO.setPoints(jsonObject.getInt("points"));
				}catch(JSONException e){
					
				}
			}
			
			if(jsonObject.has("profileImg")){
				writerTO.setProfileImg(jsonObject.getString("profileImg"));
			}
			if(jsonObject.has("walletAmount")){
				writerTO.setWalletAmount(jsonObject.getString("walletAmount"));
			}
			if(jsonObject.has("questionsCount")){
				writerTO.setQuestionsCount(jsonObject.getInt("questionsCount"));
			}
			// level is a nested object holding a title and integer r, g and b values, stored as
			// separate colour components.
			if(jsonObject.has("level")){
				JSONObject levelJsonObject=jsonObject.getJSONObject("level");
				if(levelJsonObject.has("title")){
					writerTO.setLevel(levelJsonObject.getString("title"));
				}
				if(levelJsonObject.has("r")){
					writerTO.setLevelColorR(levelJsonObject.getInt("r"));
				}
				if(levelJsonObject.has("g")){
					writerTO.setLevelColorG(levelJsonObject.getInt("g"));
				}
				if(levelJsonObject.has("b")){
					writerTO.setLevelColorB(levelJsonObject.getInt("b"));
				}
				
			}
			
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
			writerTO=null;
		}
	}

	@Override
	protected void onPostExecute(Void result) {

		postSuccessful();
	}
	@Override
	protected Void doInBackground(Void... params) {
		getAnswers();
		return null;
	}
	public abstract void postFailed();
	public abstract void postSuccessful();


}
