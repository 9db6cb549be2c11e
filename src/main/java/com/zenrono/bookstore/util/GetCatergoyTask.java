/*
 * Loads the store's category tree into categoryList, either from a cached JSON file on external
 * storage or from the server. With parseOffline set and the file present, onPreExecute parses the
 * file on the UI thread and doInBackground does nothing. With parseOffline clear, doInBackground
 * downloads the tree, overwrites the cache file and parses the reply. parseResponse recurses into
 * "nextSet" arrays to build sub-categories. onPostExecute calls taskCompleted whether or not
 * anything loaded, so subclasses must check categoryList themselves. With parseOffline set but no
 * file, neither path runs and the list stays empty.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.zenrono.android.bookstore.to.StoreCategoryTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetCatergoyTask extends AsyncTask<Void, Integer, Void> {

	protected Context context;
	protected ArrayList<StoreCategoryTO> categoryList;
	protected String storeId;
	private int timeout;
	private boolean showToast;
	private int priority;
	private boolean parseOffline;
	private String jsonPath;
	private boolean fileExists;

	public GetCatergoyTask(Context context, String storeId, int timeout,
			boolean showToast, int priority, boolean parseOffline) {
		this.categoryList = new ArrayList<StoreCategoryTO>();
		this.context = context;
		this.storeId = storeId;
		this.timeout = timeout;
		this.showToast = showToast;
		this.priority = priority;
		this.parseOffline = parseOffline;
		// The cache lives at Android/data/<package>/categories.txt on external storage. Whether it
		// exists is checked only once, here at construction.
		this.jsonPath = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + context.getPackageName()
				+ "/categories.txt";
		File file = new File(jsonPath);
		fileExists = file.exists();

		if (!fileExists) {
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// This branch runs before doInBackground, so the cached data is already in categoryList
		// when the background step skips the network.
		if (parseOffline && fileExists) {
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(jsonPath);
				String response = LoginLibUtils.slurp(inputStream, 256);
				JSONArray array = new JSONArray(response);
				parseResponse(array, categoryList);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		taskCompleted();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (!parseOffline) {
			String url = "http://backend.coursestore.example/mobile/store/getStoreHierarchy/-10";
			String response = new LoginLibUtils().getDataFromWeb(context, url,
					null, timeout, showToast, priority);
			// A null reply writes nothing and leaves the list empty.
			if (response == null) return null;
			// The cache is written before parsing, so a reply that fails to parse still replaces
			// the cached copy.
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
			ArrayList<StoreCategoryTO> categoryList) {
		try {

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				StoreCategoryTO storeCategoryTO = new StoreCategoryTO();
				if (jsonObject.has("name")) {
					storeCategoryTO.setName(jsonObject.getString("name"));
				}

				if (jsonObject.has("id")) {
					// The id is read in its string form and then parsed, so both 12 and "12" in
					// the JSON give 12.
					storeCategoryTO
							.setCategoryId(Integer.parseInt(jsonObject
									.getString("id")));
				}

				if (jsonObject.has("nextSet")) {
					try {
						JSONArray jsonNextSetArray = jsonObject
								.getJSONArray("nextSet");
						// Children are added to the list returned by getNextSet, so the tree is as
						// deep as the JSON nesting.
						parseResponse(jsonNextSetArray,
								storeCategoryTO.getNextSet());
						// The flag is set to true only after the nested array parsed without
						// throwing. If "nextSet" is present but is not an array, the flag is left
						// unset.
						storeCategoryTO.setHasNextSet(true);
					} catch (JSONException e) {
						// not an array.
					}
				} else {
					storeCategoryTO.setHasNextSet(false);
				}
				if (jsonObject.has("courseIds")) {
					String courseIdsStrings = jsonObject.getString("courseIds");
					// Example: "3, 5,x" adds 3 and 5. "x" fails to parse, its trace is logged, and
					// it is skipped.
					String[] temp = courseIdsStrings.split(",");

					for (int j = 0; j < temp.length; j++) {
						try {
							temp[j] = temp[j].trim();
							storeCategoryTO.getCourses().add(
									Integer.parseInt(temp[j]));
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}

				}
				// A JSONException in any element ends the loop in the outer catch, and categories
				// added before it are kept.
				categoryList.add(storeCategoryTO);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public abstract void taskCompleted();

	/**
	 * The PrintWriter truncates and rewrites the whole file. If the parent directory is missing,
	 * both the create and the open fail and the errors are only logged.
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
