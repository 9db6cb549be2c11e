/*
 * Resolves a deep link in three steps. onPreExecute fills appLinkData from the local
 * LinkActionManager store, and doInBackground fetches a result from the server only when no stored
 * result exists and the device is online. onPostExecute then acts on that result. A result of "0"
 * opens the raw link in an external app, and JSON with actionClass is stored and starts that
 * activity. JSON with error shows its message or opens the link, and any other non-empty result
 * goes to HandleOpenHTMLPushNotification.
 */
package com.zenrono.reader.pdfhandler;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.category.HandleOpenHTMLPushNotification;
import com.zenrono.reader.gs.manager.LinkActionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoadAppLinkDataTask extends AsyncTask<Void, Integer, Void> {

	protected AppLinkData appLinkData;
	protected Context context;
	protected ProgressDialog mProgressDialog;
	/**
	 * Set only when doInBackground skipped the fetch for lack of a connection; onPostExecute uses
	 * it to show the network toast instead of the generic error.
	 */
	private boolean showInternetErrorMessage;

	public LoadAppLinkDataTask(Context context, AppLinkData appLinkData) {
		this.appLinkData = appLinkData;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before the background step, so a stored result lets doInBackground
		// skip the network call entirely.
		LinkActionManager linkActionManager = new LinkActionManager();
		linkActionManager.openLinkActionDAO();
		linkActionManager.getAppLinkData(appLinkData);
		linkActionManager.closeLinkActionDAO();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (appLinkData.getResultJSON() == null
				|| appLinkData.getResultJSON().length() == 0) {

			if (LoginLibUtils.isConnected(context)) {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("url", appLinkData
						.getLink()));

				String result = new LoginLibUtils().getDataFromWeb(context,
						"https://studyhub.example/mobile/home/deepLinking",
						nameValuePairs, 3000, true, 5);

				// The fetched text is written back into appLinkData, so onPostExecute handles
				// stored and fresh results the same way.
				appLinkData.setResultJSON(result);
			} else {
				showInternetErrorMessage = true;
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// The "0" check comes first, so a server answer of exactly "0" never reaches JSON parsing.
		if (appLinkData.getResultJSON() != null
				&& appLinkData.getResultJSON().length() > 0
				&& appLinkData.getResultJSON().equalsIgnoreCase("0")) {

			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(appLinkData.getLink())));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context,
						"No Application was found to handle the link.",
						Toast.LENGTH_SHORT).show();
			}
		}

		else if (appLinkData.getResultJSON() != null
				&& appLinkData.getResultJSON().length() > 0) {

			try {
				JSONObject jsonObj = new JSONObject(
						appLinkData.getResultJSON());

				if (jsonObj.has("actionClass")) {

					// Only results carrying actionClass are inserted into the LinkActionManager
					// store, the same store onPreExecute reads from.
					LinkActionManager linkActionManager = new LinkActionManager();
					linkActionManager.openLinkActionDAO();
					linkActionManager.insert(appLinkData);
					linkActionManager.closeLinkActionDAO();

					String actionClass = jsonObj.getString("actionClass");

					// This one class name, compared case-insensitively, is not started directly
					// but handled by HandleOpenHTMLPushNotification with the actionJson text; a
					// missing actionJson makes getString throw into the outer JSONException catch.
					if (actionClass
							.equalsIgnoreCase("com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity")) {
						LoginLibConstants.HOME_ACTIVITY = "testing";
						HandleOpenHTMLPushNotification htmlBookPush = new HandleOpenHTMLPushNotification(
								jsonObj.getString("actionJson"), context);
						htmlBookPush.handleNotification();
						return;
					}

					try {
						// Any other class name is loaded by reflection from the server text; an
						// unknown name shows an update prompt instead of crashing.
						Intent intent = new Intent(context,
								Class.forName("" + actionClass));

						if (jsonObj.has("actionJson")) {
							intent.putExtra("pushNotificationJson",
									jsonObj.getString("actionJson"));
						}

						context.startActivity(intent);

					} catch (ClassNotFoundException e) {
						LoginLibUtils
								.showToastInCenter(
										context,
										"Feature not available in the app. Please update to latest version.");
						LoginLibUtils.printException(e);
					}
					return;
				} else if (jsonObj.has("error")) {

					if (jsonObj.has("message")) {
						String message = jsonObj.getString("message");
						Toast.makeText(context, message, Toast.LENGTH_LONG)
								.show();

					} else {

						try {
							context.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri.parse(appLinkData
											.getLink())));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(
									context,
									"No Application was found to handle the link.",
									Toast.LENGTH_SHORT).show();
						}
					}
					return;
				}

			} catch (JSONException e) {
				// After a parse failure this toast shows and control still falls through to the
				// HTML handler below with the raw result.
				LoginLibUtils.showToastInCenter(context, "Some error occured");
				LoginLibUtils.printException(e);
			}

			// Reached for valid JSON with neither actionClass nor error, and after a
			// JSONException; the other JSON branches return before this.
			HandleOpenHTMLPushNotification htmlBookPush = new HandleOpenHTMLPushNotification(
					appLinkData.getResultJSON(), context);
			htmlBookPush.handleNotification();
		}

		else if (showInternetErrorMessage) {
			LoginLibUtils.showToastInCenter(context,
					"Please connect to internet.");
		}

		else {
			LoginLibUtils.showToastInCenter(context, "Some error occured");
		}
	}

	public abstract void postSuccess();

	public abstract void postFailed();

}
