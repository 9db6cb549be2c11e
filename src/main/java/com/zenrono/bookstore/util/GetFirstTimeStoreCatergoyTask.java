/*
 * Loads the first-time category choices: top categories, each with sub-categories that carry a
 * name, id, grey and coloured image paths and course ids. It uses the same cache-or-network split
 * as the store category task, with a fallback. When parseOffline is set, onPreExecute tries the
 * cached firstTimeCategories.txt and clears parseOffline if the file is missing, unparseable or
 * gives no categories. doInBackground then fetches from the server, sending the device's raw time
 * zone offset in minutes, caches the reply and parses it. The listener gets onSuccess with a
 * non-empty list, otherwise onFailure. Nesting is only two levels deep.
 */
package com.zenrono.bookstore.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.zenrono.bookstore.to.FirstTimeStoreCateogry;
import com.zenrono.bookstore.to.FirstTimeStoreSubCategory;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFirstTimeStoreCatergoyTask extends
		AsyncTask<Void, Integer, Void> {

	protected Context context;
	protected ArrayList<FirstTimeStoreCateogry> categoryList;
	protected String storeId;
	private int timeout;
	private boolean showToast;
	private int priority;
	private boolean parseOffline;
	private String jsonPath;
	private boolean fileExists;
	/**
	 * Must be non-null, because onPostExecute calls it unconditionally on the UI thread.
	 */
	private GetFirstTimeStoreCatergoyTaskListener listener;

	public GetFirstTimeStoreCatergoyTask(Context context, String storeId,
			int timeout, boolean showToast, int priority,
			boolean parseOffline, GetFirstTimeStoreCatergoyTaskListener listener) {
		this.categoryList = new ArrayList<FirstTimeStoreCateogry>();
		this.context = context;
		this.storeId = storeId;
		this.timeout = timeout;
		this.showToast = showToast;
		this.priority = priority;
		this.parseOffline = parseOffline;
		this.listener = listener;
		this.jsonPath = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + context.getPackageName()
				+ "/firstTimeCategories.txt";
		File file = new File(jsonPath);
		fileExists = file.exists();

		if (!fileExists) {
		}
	}

	public interface GetFirstTimeStoreCatergoyTaskListener {
		public void onSuccess(ArrayList<FirstTimeStoreCateogry> courses);

		public void onFailure();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// fileExists is not consulted here: a missing file shows up as FileNotFoundException and
		// switches to the network path.
		if (parseOffline) {
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(jsonPath);
				String response = LoginLibUtils.slurp(inputStream, 256);
				JSONArray array = new JSONArray(response);
				parseResponse(array, categoryList);
				// A cached file holding an empty array also forces a network fetch, because
				// doInBackground checks parseOffline.
				if (categoryList == null || categoryList.size() == 0) {
					parseOffline = false;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				parseOffline = false;
			} catch (JSONException e) {
				e.printStackTrace();
				parseOffline = false;
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (categoryList != null && categoryList.size() > 0) {
			listener.onSuccess(categoryList);
		} else {
			listener.onFailure();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected Void doInBackground(Void... params) {

		if (!parseOffline) {
			TimeZone timezone = TimeZone.getDefault();
			// getRawOffset leaves out daylight saving. UTC+05:30 gives 19800000 ms, which becomes
			// 330 minutes; UTC-05:00 gives -300.
			int mGMTOffset = timezone.getRawOffset();
			long miniutesOffset = TimeUnit.MINUTES.convert(mGMTOffset,
					TimeUnit.MILLISECONDS);
			String url = "http://backend.coursestore.example/mobile/store/getUserFirstCategoryShow/"
					+ miniutesOffset;
			String response = new LoginLibUtils().getDataFromWeb(context, url,
					null, timeout, showToast, priority);
			// A null reply caches nothing and leaves the list empty, so the listener gets
			// onFailure.
			if (response == null) return null;
			// The reply is cached before it is parsed, so an unparseable reply still overwrites
			// the previous file.
			writeFile(response);
			try {
				JSONArray array = new JSONArray(response);
				parseResponse(array, categoryList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void parseResponse(JSONArray array,
			ArrayList<FirstTimeStoreCateogry> categoryList) {
		try {

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				FirstTimeStoreCateogry firstTimeStoreCateogry = new FirstTimeStoreCateogry();
				if (jsonObject.has("name")) {
					firstTimeStoreCateogry.setName(jsonObject.getString("name"));
				}

				if (jsonObject.has("id")) {
					firstTimeStoreCateogry.setId(Integer.parseInt(jsonObject
							.getString("id")));
				}

				if (jsonObject.has("nextSet")) {
					try {
						JSONArray jsonNextSetArray = jsonObject
								.getJSONArray("nextSet");
						// The sub-category list is created only when "nextSet" exists; categories
						// without one leave it unset here.
						firstTimeStoreCateogry
								.setSubCategories(new ArrayList<FirstTimeStoreSubCategory>());
						
						for (int nextSetIndex = 0; nextSetIndex < jsonNextSetArray
								.length(); nextSetIndex++) {
							FirstTimeStoreSubCategory subCategory = new FirstTimeStoreSubCategory();
							// Each sub-category is added before its fields are filled. A
							// JSONException partway through therefore keeps the partial entry and
							// skips its remaining siblings, because the catch below covers the
							// whole loop.
							firstTimeStoreCateogry.getSubCategories().add(
									subCategory);
							subCategory.setCourseIds(new ArrayList<Integer>());
							JSONObject nextSetJsonObject = jsonNextSetArray
									.getJSONObject(nextSetIndex);
							if (nextSetJsonObject.has("name")) {
								subCategory.setName(nextSetJsonObject.getString("name"));
							}

							if (nextSetJsonObject.has("id")) {
								subCategory
										.setId(Integer.parseInt(nextSetJsonObject
												.getString("id")));
							}

							if (nextSetJsonObject.has("img")) {
								subCategory.setGreyImagePath(nextSetJsonObject
										.getString("img"));

								if (subCategory.getGreyImagePath() != null
										&& subCategory.getGreyImagePath()
												.length() > 0) {
									// The coloured path is derived by replacing every "_grey"
									// occurrence, so "math_grey.png" becomes "math_coloured.png".
									// A path without "_grey" is used unchanged.
									subCategory.setNormalImagePath(subCategory
											.getGreyImagePath().replace(
													"_grey",
													"_coloured"));
								}
							}

							// This check comes after the derivation, so an explicit
							// normalImagePath overrides the derived one.
							if (nextSetJsonObject.has("normalImagePath")) {
								subCategory
										.setNormalImagePath(nextSetJsonObject
												.getString("normalImagePath"));
							}

							if (nextSetJsonObject.has("id")) {
								subCategory
										.setId(Integer.parseInt(nextSetJsonObject
												.getString("id")));
							}

							if (nextSetJsonObject.has("courseIds")) {
								String courseIdsStrings = nextSetJsonObject.getString("courseIds");
								String[] temp = courseIdsStrings.split(",");

								// Example: "3, 5,x" adds 3 and 5. "x" fails to parse, its trace is
								// logged, and it is skipped.
								for (int j = 0; j < temp.length; j++) {
									try {
										temp[j] = temp[j].trim();
										subCategory.getCourseIds()
												.add(Integer.parseInt(temp[j]));
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
								}

							}
						}

					} catch (JSONException e) {
						// not an array.
					}
				}
				// The category is added even when its sub-category parsing stopped early.
				categoryList.add(firstTimeStoreCateogry);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The PrintWriter truncates and rewrites the file. Failures to create or open it are only
	 * logged.
	 */
	private void writeFile(String response) {
		File file = new File(jsonPath);

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		PrintWriter out;
		try {
			out = new PrintWriter(jsonPath);
			out.print(response);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

}
