/*
 * Fetches the list of previously attempted daily tests for the stored group in the background.
 * doInBackground sends the group id in the query string and leaves the parameter list empty.
 * parseResponse turns each object of the top-level array into a PrevTestTO, and onPostExecute
 * reports success whenever at least one was built.
 */
package com.zenrono.android.starterkit.process;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.htmllibrary.to.PrevTestTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetPrevDailyTestListTask extends AsyncTask<Void, Integer, Void> {
	private Context context;
	private GetPrevDailyTestListTaskListener getPrevDailyTestListTaskListener;
	private List<PrevTestTO> testList = new ArrayList<PrevTestTO>();

	public GetPrevDailyTestListTask(Context context,
			GetPrevDailyTestListTaskListener challenegeFriendTaskListener) {
		this.context = context;
		this.getPrevDailyTestListTaskListener = challenegeFriendTaskListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String groupId = "" + LoginLibUtils.getGroupId(context);
		String url = "https://api.quizhost.example/mobile/testaday/getPrevAttempts?groupId="+groupId;
		
		String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs,
				3000L, true, 5);
		parseResponse(response);
		return null;
	}

	private void parseResponse(String json) {
		try {
			// The reply must be a top-level array; a null or non-array reply throws, is caught
			// below, and leaves the list empty, so the listener gets onFailed.
			JSONArray array = new JSONArray(json);
			for(int i=0;i<array.length();i++){
				JSONObject jsonObject = array.getJSONObject(i);
				PrevTestTO testTO = new PrevTestTO();
				// Each entry is added before its fields are read, so an error part way through
				// keeps the partly filled entry and all earlier ones.
				testList.add(testTO);
				if(jsonObject.has("name")){
					testTO.setName(jsonObject.getString("name"));
				}
				if(jsonObject.has("day")){
					testTO.setDay(jsonObject.getString("day"));
					if(testTO.getDay() != null)
						testTO.setDay(testTO.getDay().toUpperCase());
				}
				
				if(jsonObject.has("date")){
					testTO.setDate(jsonObject.getString("date"));
				}
				
				if(jsonObject.has("imgUrl")){
					testTO.setImgUrl(jsonObject.getString("imgUrl"));
				}
				
				if(jsonObject.has("score")){
					testTO.setScore(jsonObject.getString("score"));
				}
				
				if(jsonObject.has("totalScore")){
					testTO.setTotalScore(jsonObject.getString("totalScore"));
				}
				if(jsonObject.has("testId")){
					testTO.setTestId(jsonObject.getString("testId"));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// A partly parsed list still counts as success as long as it holds at least one entry.
		if (testList.size() <= 0) {
			getPrevDailyTestListTaskListener.onFailed();
		} else {
			getPrevDailyTestListTaskListener.onSuccess(testList);
		}
	}

	public interface GetPrevDailyTestListTaskListener {
		void onSuccess(List<PrevTestTO> testList);
		void onFailed();
	}
}
