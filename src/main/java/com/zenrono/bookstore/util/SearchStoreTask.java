/*
 * Runs a store search off the UI thread and hands the results to a listener. doInBackground posts
 * the query, fetches the response without cookies and parses it with
 * LibraryCourseParserUtil.parseResult. onPostExecute then calls onSuccess with the parsed courses,
 * or onFailure when there are none.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchStoreTask extends AsyncTask<Void, Integer, Void>{

	private String text;
	private Context context;
	SearchStoreTaskListener searchStoreTaskListener;
	private List<LibraryBook> courseList;

	public SearchStoreTask(String text, Context context, SearchStoreTaskListener searchStoreTaskListener) {
		this.text = text;
		this.context = context;
		this.searchStoreTaskListener = searchStoreTaskListener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		// The query goes out as "q", with the store id -10 as "s", the same store id the library
		// requests send as "storeId".
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("q", text));
		nameValuePairs.add(new BasicNameValuePair("s", "-10"));
		
		String url = "http://backend.learnshop.example/mobile/search";
		LoginLibUtils loginLibUtils = new LoginLibUtils();
		String data = loginLibUtils.getDataFromWebWithoutCookie(context, url, nameValuePairs, 0L, true, 5);
		
		// userLibrary and count are passed as 0, but the parser sets fields the same way whatever
		// these values are.
		courseList = LibraryCourseParserUtil.parseResult(data, 0, 0);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// A null list or an empty one both go to onFailure, so a search that returns no matches is
		// reported the same way as a failed request. The listener must be non-null.
		if(courseList != null && courseList.size() > 0){
			searchStoreTaskListener.onSuccess(courseList);
		}else{
			searchStoreTaskListener.onFailure();
		}
		
	}
	
	public static interface SearchStoreTaskListener{
		public void onSuccess(List<LibraryBook> courseList);
		public void onFailure();
	}
	
}
