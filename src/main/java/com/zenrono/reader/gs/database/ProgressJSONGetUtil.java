/*
 * Fetches price and completion data from the server on a background AsyncTask and stores the
 * resulting lesson progress. getProgressFromServer creates and starts the task. Its doInBackground
 * first requests prices for the user's group, then calls getJSON, which posts the group id and
 * passes the response to parseCompleteJSON. That method reads project counts into the list field,
 * then reads completion rows, and writes both through GSLessonProgressManager.insertAll. The task
 * field and the list are the state kept between calls, and cancelTask acts on the task started
 * earlier.
 */
package com.zenrono.reader.gs.database;

import android.content.Context;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.payment.PaymentDialog;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.reader.gs.data.ProjectData;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressJSONGetUtil {
	
	/**
	 * Filled by parseProjectData and passed to insertAll together with the completion rows.
	 * Entries are appended on every fetch made through this instance.
	 */
	List<ProjectData> list = new ArrayList<ProjectData>();
	
	private GetProgressAndPriceDataFromServer progressTask;
	
	/**
	 * This function cancels the running or pending task
	 */
	public void cancelTask() {
		// Only a pending or running task is cancelled, and cancel(true) also interrupts the worker
		// thread if it is running. A finished task is left alone.
		if(progressTask != null && 
				(progressTask.getStatus() == Status.RUNNING 
				|| progressTask.getStatus() == Status.PENDING)) {
			progressTask.cancel(true);
		}
	}

	/**
	 * This function starts the background task that fetches
	 * price and progress data from the server.
	 * @param context
	 */
	public void getProgressFromServer(final Context context) {
		try {
			// If construction fails, a RuntimeException is logged and an
			// ExceptionInInitializerError returns silently. In both cases nothing starts and the
			// previously stored task reference stays.
			setProgressTask(new GetProgressAndPriceDataFromServer(context));
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
			return;
		} catch ( ExceptionInInitializerError e) {
			return;
		}
		// From API 11 the task runs on the thread-pool executor, so it does not queue behind other
		// AsyncTasks on the serial default executor. Older platforms only have execute.
		if (Build.VERSION.SDK_INT >= 11) {
			getProgressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			getProgressTask().execute();
		}
	}

	class GetProgressAndPriceDataFromServer extends AsyncTask<Void, Integer, Void> {
		
		Context context;
		
		public GetProgressAndPriceDataFromServer(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Prices are requested first; the completion fetch starts only after that call
			// returns, since both run in sequence on this worker thread.
			PaymentDialog.getPrice(context, ""+LoginLibUtils.getGroupId(context),false);
			getJSON(context);
			return null;
		}
	}
	
	/**
	 * Blocks until getDataFromWeb returns, then parses the result on the same thread; the task
	 * calls it from doInBackground.
	 */
	public void getJSON(Context context) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("groupId", ""+LoginLibUtils.getGroupId(context)));
		LoginLibUtils loginLibUtils = new LoginLibUtils();
		String url = "http://backend.learnsite.example/mobile/groupData/getUserCompletionDetails";
			String result = loginLibUtils.getDataFromWeb(context, url, nameValuePairs, 3000L, false, 1);
			parseCompleteJSON(result, context);
	}
	
	private void parseCompleteJSON(String result, Context context) {
		try {
			// Both arrays are read before either is parsed, so a response missing "projectData" or
			// "completionDetails" stores nothing. Project data is parsed first because insertAll
			// receives the list it fills.
			JSONObject jsonObject = new JSONObject(result);
			JSONArray projectData = jsonObject.getJSONArray("projectData");
			JSONArray completionDetails = jsonObject.getJSONArray("completionDetails");
			parseProjectData(projectData, context);
			parseCompletionDetails(completionDetails, context);
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}
	
	private void parseProjectData(JSONArray jsonArray, Context context) {
		try {
			for (int count = 0; count < jsonArray.length(); count++) {
				JSONObject json = jsonArray.getJSONObject(count);
				ProjectData projectData = new ProjectData();
				projectData.setProject_id(json.getInt("project_id"));
				String typeString = json.getString("type");
				UserSelection type ;
				// Matching ignores case: "Revise" gives REVISE and "TEST" gives TEST. Any other
				// text, such as "study" or "quiz", falls back to STUDY.
				if(typeString.equalsIgnoreCase("revise")) {
					type = UserSelection.REVISE;
				} else if(typeString.equalsIgnoreCase("test")){
					type = UserSelection.TEST;
				} else{
					type = UserSelection.STUDY;
				}
				projectData.setSelection(type);
				projectData.setCount(json.getInt("cnt"));
				list.add(projectData);
			}
		} catch (Exception e) {
			// A bad entry ends the loop and is logged; entries parsed before it stay in the list.
			LoginLibUtils.printException(e);
		}
	}
	
	private void parseCompletionDetails(JSONArray jsonArray, Context context) {
		try {
			List<GSLessonProgress> gsLessonProgressList = new ArrayList<GSLessonProgress>();
			UserLoginData userData = LoginTask.getBookStoreUserLoginData(context);
			for (int count = 0; count < jsonArray.length(); count++) {
				JSONObject json = jsonArray.getJSONObject(count);
				GSLessonProgress gsLessonProgress = new GSLessonProgress();
				gsLessonProgress.setChapterId(json.getString("project_id"));
				gsLessonProgress.setLessonId(json.getString("topic_id"));
				// Every row the server lists is stored as read, so read status is always 1 here.
				gsLessonProgress.setReadStatus(1);
				gsLessonProgress.setSubjectId(json.getString("group_id"));
				gsLessonProgress.setUserId(userData.getUserName());
				String typeString = json.getString("type");
				UserSelection type ;
				if(typeString.equalsIgnoreCase("revise")) {
					type = UserSelection.REVISE;
				} else if(typeString.equalsIgnoreCase("test")){
					type = UserSelection.TEST;
				} else{
					type = UserSelection.STUDY;
				}
				gsLessonProgress.setContentType(type);
				gsLessonProgressList.add(gsLessonProgress);
			}
			GSLessonProgressManager gsLessonProgressManager = new GSLessonProgressManager();
			gsLessonProgressManager.openGSLessonProgressDB();
			gsLessonProgressManager.insertAll(gsLessonProgressList, list);
			gsLessonProgressManager.closeGSLessonProgressDB();
		} catch (Exception e) {
			// If any entry fails, insertAll is never reached, so no row of the batch is stored.
			// The exception is not logged.
			return;
		}
	}

	public GetProgressAndPriceDataFromServer getProgressTask() {
		return progressTask;
	}

	public void setProgressTask(GetProgressAndPriceDataFromServer progressTask) {
		this.progressTask = progressTask;
	}

}
