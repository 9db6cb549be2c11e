/*
 * Fetches a group's news as a JSON array on a background thread and turns each object into a
 * NewsTO. It then replaces the group's stored rows with that list and returns the list to the main
 * thread. onPostExecute calls the listener only when at least one item came back, and fills in the
 * push's target class and text only where they are blank.
 */
package com.zenrono.android.dailygk;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.android.dailygk.database.NewsDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the news of a course group from the server into NewsDAO. For a showN push it then hands
 * the push, pointed at NewsListActivity and titled by the newest item when it has no text of its
 * own, to the listener that posts it.
 */
public class GetNewsData extends AsyncTask<Void, Void, ArrayList<NewsTO>> {

	/**
	 * The request is this base with the group id appended.
	 */
	public static final String GET_NEWS_URL = "http://backend.example/mobile/news/getNews/";

	/**
	 * Called on the main thread after a non-empty load. The notification info is null when the
	 * task was not started for a push, as in NewsListActivity.
	 */
	public interface GetNewsDataPushNotificationListener {
		void onSuccess(PushNotificationInfo notificationInfo, Context context);
	}

	private String groupId;
	private Context context;
	private GetNewsDataPushNotificationListener listener;
	private PushNotificationInfo notificationInfo;

	public GetNewsData(String groupId, Context context, GetNewsDataPushNotificationListener listener,
			PushNotificationInfo notificationInfo) {
		this.groupId = groupId;
		this.context = context;
		this.listener = listener;
		this.notificationInfo = notificationInfo;
	}

	@Override
	protected ArrayList<NewsTO> doInBackground(Void... params) {
		String response = new LoginLibUtils().getDataFromWebWithoutCookie(context, GET_NEWS_URL + groupId, null,
				5000L, false, 1);
		// A null or empty response counts as a failure and yields null, so nothing is stored and
		// the listener is not called.
		if (response == null || response.length() == 0) {
			return null;
		}
		try {
			JSONArray jsonArray = new JSONArray(response);
			ArrayList<NewsTO> news = new ArrayList<NewsTO>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NewsTO newsTO = new NewsTO();
				// optString does not throw for a missing key. Only a body that is not a JSON
				// array, or an element that is not an object, ends in the catch.
				newsTO.newsId = jsonObject.optString("newsId");
				newsTO.groupId = groupId;
				newsTO.title = jsonObject.optString("title");
				newsTO.description = jsonObject.optString("description");
				newsTO.date = jsonObject.optString("date");
				news.add(newsTO);
			}
			// Storing happens here on the worker thread, before onPostExecute. A listener that
			// rereads NewsDAO, as NewsListActivity's does, therefore sees the new rows.
			new NewsDAO(context.getApplicationContext()).putNews(groupId, news);
			return news;
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<NewsTO> news) {
		// A failed load, an empty list or a missing listener all end here without a callback.
		if (news == null || news.size() == 0 || listener == null) {
			return;
		}
		if (notificationInfo != null) {
			// Only blank fields are filled, so a push that already names a target class or carries
			// a message keeps them.
			if (notificationInfo.getActionClass() == null || notificationInfo.getActionClass().length() == 0) {
				notificationInfo.setActionClass(NewsListActivity.class.getName());
			}
			if (notificationInfo.getMessage() == null || notificationInfo.getMessage().length() == 0) {
				// Item 0 is the first one the server sent.
				notificationInfo.setMessage(news.get(0).title);
				notificationInfo.setLongMessage(news.get(0).description);
			}
		}
		listener.onSuccess(notificationInfo, context);
	}
}
