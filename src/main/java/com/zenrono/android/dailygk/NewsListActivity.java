/*
 * Shows the group's news in a ListView through an inner BaseAdapter that reads the activity's news
 * field. The stored rows are shown first. A GetNewsData task then runs on the thread pool, and
 * when it loads a non-empty list its listener rereads NewsDAO and shows that. showNews swaps the
 * list the adapter reads and toggles the empty text.
 */
package com.zenrono.android.dailygk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.android.dailygk.database.NewsDAO;

import java.util.ArrayList;

/**
 * The news of the current course group: the stored items at once, then the list the server sends
 * (GetNewsData). Opened from the course home's news menu and from a showN push.
 */
public class NewsListActivity extends Activity {

	private ArrayList<NewsTO> news = new ArrayList<NewsTO>();
	private NewsAdapter adapter;
	private TextView emptyTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		// The group id is made a String because NewsDAO and GetNewsData key on strings.
		final String groupId = "" + LoginLibUtils.getGroupId(this);
		ListView listView = (ListView) findViewById(R.id.newsListView);
		emptyTxt = (TextView) findViewById(R.id.newsEmptyTxt);
		adapter = new NewsAdapter();
		listView.setAdapter(adapter);
		// Stored news shows at once, before any network answer and without one.
		showNews(new NewsDAO(getApplicationContext()).getNews(groupId));

		// No notification info is passed, so onPostExecute skips the push handling and only calls
		// back. A failed or empty download leaves the stored list on screen.
		new GetNewsData(groupId, this, new GetNewsData.GetNewsDataPushNotificationListener() {
			@Override
			public void onSuccess(PushNotificationInfo notificationInfo, Context context) {
				showNews(new NewsDAO(getApplicationContext()).getNews(groupId));
			}
		}, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showNews(ArrayList<NewsTO> list) {
		// The field is replaced, not filled, so the adapter must read news through the field each
		// time, as getCount and getItem do.
		news = list;
		adapter.notifyDataSetChanged();
		emptyTxt.setVisibility(news.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return news.size();
		}

		@Override
		public NewsTO getItem(int position) {
			return news.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id because rows have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView reuses rows, so only a null convertView is inflated. Every text is then
			// set, so no old row's text stays.
			if (convertView == null) {
				convertView = View.inflate(NewsListActivity.this, R.layout.news_list_item, null);
			}
			NewsTO newsTO = getItem(position);
			((TextView) convertView.findViewById(R.id.newsTitleTxt)).setText(newsTO.title);
			((TextView) convertView.findViewById(R.id.newsDescriptionTxt)).setText(newsTO.description);
			((TextView) convertView.findViewById(R.id.newsDateTxt)).setText(newsTO.date);
			return convertView;
		}
	}
}
