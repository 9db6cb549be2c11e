/*
 * Posts one purchase result to the payment endpoint on a background thread, then reacts on the UI
 * thread. doInBackground turns the constructor's values into form pairs, replacing null strings
 * with empty ones, and returns the raw response text. onPostExecute treats only a successful
 * purchase answered with "success" as accepted: it flags the current group for sync and tells the
 * user. It can then finish the calling activity.
 */
package com.zenrono.reader.inappbilling.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.commonlibrary.objects.ProductPriceTO.PRODUCT_TYPE;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reports the outcome of an in-app purchase (transaction id from
 * createGooglePlayTransaction) to the server. Only a purchase the server
 * accepts unlocks anything: the course is then
 * course marked for a resync, which reads the paid state from the server.
 */
public class UpdateServerTask extends AsyncTask<Void, Void, String> {

	private final String productId;
	private final Context context;
	private final boolean finishActivity;
	private final PRODUCT_TYPE type;
	private final String transactionId;
	private final boolean success;
	private final String orderId;
	private final String originalJson;
	private final String productPrice;

	public UpdateServerTask(String productId, Context context,
			boolean finishActivity, PRODUCT_TYPE type, String transactionId,
			boolean success, String orderId, String originalJson,
			String productPrice) {
		this.productId = productId;
		this.context = context;
		this.finishActivity = finishActivity;
		this.type = type;
		this.transactionId = transactionId;
		this.success = success;
		this.orderId = orderId;
		this.originalJson = originalJson;
		this.productPrice = productPrice;
	}

	@Override
	protected String doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("productId", productId));
		// Null values are sent as empty strings, so every field is always present in the request.
		nameValuePairs.add(new BasicNameValuePair("transactionId",
				transactionId == null ? "" : transactionId));
		// A null type is sent as an empty string; otherwise its code is appended to "" as text.
		nameValuePairs.add(new BasicNameValuePair("type", ""
				+ (type == null ? "" : type.getCode())));
		// Failed purchases are reported as well, with the status "failure".
		nameValuePairs.add(new BasicNameValuePair("status", success ? "success"
				: "failure"));
		nameValuePairs.add(new BasicNameValuePair("orderId",
				orderId == null ? "" : orderId));
		nameValuePairs.add(new BasicNameValuePair("originalJson",
				originalJson == null ? "" : originalJson));
		nameValuePairs.add(new BasicNameValuePair("productPrice",
				productPrice == null ? "" : productPrice));
		String url = "http://learnstore.example/mobile/payment/updateGooglePlayTransaction";
		// The response string, which may be null, is handed to onPostExecute.
		return new LoginLibUtils().getDataFromWeb(context, url,
				nameValuePairs, -1L, false, 5);
	}

	@Override
	protected void onPostExecute(String response) {
		// Surrounding whitespace and case are ignored, so " SUCCESS\n" counts, while a null
		// response or any other text does not.
		if (success && response != null
				&& response.trim().equalsIgnoreCase("success")) {
			// Marks the current group for resync, keyed by the group id as text.
			LoginLibUtils.setSync(true, context, "" + LoginLibUtils.getGroupId(context));
			LoginLibUtils.showToastInCenter(context, "Course updated.");
		} else if (success) {
			LoginLibUtils.showToastInCenter(context,
					"Could not update the course. It will be retried.");
		}
		// Finishing happens whatever the outcome, and only when the context is an Activity.
		if (finishActivity && context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
