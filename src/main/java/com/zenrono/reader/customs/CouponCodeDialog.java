/*
 * Shows a dialog where the user enters a coupon code, sends the code to a coupon service on a
 * background task, and reacts to the reply. The constructor sizes the window against an 800 by
 * 1280 reference and builds the view; the apply button starts SendCouponCodeTask and hides itself
 * behind a progress indicator. The task's background step stores the result of parseResponse in
 * restartApp, which onPostExecute reads on the UI thread. On success it flags the group for sync,
 * restarts PostLoginActivity and dismisses the dialog; on failure it restores the button. The
 * context must be an Activity, because parseResponse casts it in order to show toasts.
 */
package com.zenrono.reader.customs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gs.something.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponCodeDialog extends Dialog {

	private Context context;
	private int height, width;
	private float scaleX, scaleY;
	private ViewGroup view;
	private View applyCouponBtn;
	private EditText couponCodeEdt;
	private View couponCodeLaodingProgressBar;
	/**
	 * Written on the task's background thread and read in its onPostExecute; it is true only when
	 * the reply has a success key and no error key.
	 */
	private boolean restartApp;

	public CouponCodeDialog(Context context) {
		super(context);
		this.context = context;
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		this.height = context.getResources().getDisplayMetrics().heightPixels;

		// Scales sizes designed for an 800 by 1280 screen: a display 1600 pixels wide gives scaleX
		// 2, so the width of 700 becomes 1400 pixels.
		this.scaleX = width / 800.0f;
		this.scaleY = height / 1280.0f;

		getWindow().setLayout((int) (700 * scaleX), (int) (900 * scaleY));

		// A fully transparent colour lets the background drawable of the inflated view define the
		// visible shape.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// Android requires window features to be requested before content is set, so this call
		// must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout relativeLayout = new LinearLayout(context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (700 * scaleX), LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewGroup createView = createView();
		createView.setBackgroundResource(R.drawable.payment_dialog_background);
		createView.setLayoutParams(params);

		relativeLayout.addView(createView);

		setContentView(relativeLayout);

	}

	private ViewGroup createView() {
		view = (ViewGroup) View.inflate(context,
				R.layout.enter_coupon_code_layout, null);
		applyCouponBtn = view.findViewById(R.id.applyCouponBtn);
		couponCodeEdt = (EditText) view.findViewById(R.id.couponCodeEdt);
		couponCodeEdt.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);
		couponCodeLaodingProgressBar = view
				.findViewById(R.id.couponCodeLaodingProgressBar);
		LoginLibUtils.setProgressAnimation(couponCodeLaodingProgressBar);

		// The progress indicator starts hidden and is shown only while a request is in flight.
		couponCodeLaodingProgressBar.setVisibility(View.GONE);

		couponCodeEdt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consume the key-down event of the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					return true;
				}
				// Every other key returns false, so typing is handled normally.
				return false;
			}
		});

		applyCouponBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClicked();
			}
		});

		return view;
	}

	private void onClicked() {
		// Empty input only shows a toast; otherwise the button is swapped for the progress
		// indicator, so the coupon cannot be resent while the request runs.
		if (couponCodeEdt.getText() != null && couponCodeEdt.getText().length() > 0) {
			final String couponCode = couponCodeEdt.getText().toString();
			SendCouponCodeTask couponTask = new SendCouponCodeTask(couponCode, context);
			/* execute coupon code task */
			if (Build.VERSION.SDK_INT >= 11) {
				couponTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				couponTask.execute();
			}
			applyCouponBtn.setVisibility(View.GONE);
			couponCodeLaodingProgressBar.setVisibility(View.VISIBLE);
		} else {
			LoginLibUtils.showToastInCenter(context,
					"Enter coupon code.");
		}
	}

	private void startPostLoginActivity() {

		// Writes -2 and then the original group ID back, so the stored value ends unchanged.
		int groupId = LoginLibUtils.getGroupId(context);

		LoginLibUtils.setGroupId(-2, context);
		LoginLibUtils.setGroupId(groupId, context);

		Intent loginActivityIntent = new Intent(context,
				PostLoginActivity.class);
		context.startActivity(loginActivityIntent);
	}

	/**
	 * Runs on the thread pool where available; parseResponse runs inside doInBackground, which is
	 * why its toasts go through runOnUiThread.
	 */
	public class SendCouponCodeTask extends AsyncTask<Void, Integer, Void> {
		private Context context;
		private String couponCode;

		public SendCouponCodeTask(String couponCode, Context context) {
			this.couponCode = couponCode;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The coupon is sent as a single couponId parameter.
			nameValuePairs.add(new BasicNameValuePair("couponId", couponCode));
			String CouponURL = "https://coupons.example/mobile/coupon/enterCoupon";
			String response = new LoginLibUtils().getDataFromWeb(context, CouponURL,
					nameValuePairs, Integer.valueOf("3000"), true,
					Integer.valueOf("5"));

			restartApp = parseResponse(response);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (restartApp) {

				// Flags sync for the current group ID, converted to a string, before the
				// post-login screen restarts.
				LoginLibUtils.setSync(true, context, LoginLibUtils.getGroupId(context) + "");
				Toast.makeText(context,
						"Coupon Applied Successfully. Refreshing, Please wait..",
						Toast.LENGTH_SHORT).show();
				startPostLoginActivity();
				dismiss();

			} else {
				couponCodeLaodingProgressBar.setVisibility(View.GONE);
				applyCouponBtn.setVisibility(View.VISIBLE);
				
			}
		}

	}

	/**
	 * Checks error before success, so a reply with both keys returns false. An error value of 1
	 * shows the server's message, and any other error value shows a generic toast. A reply with
	 * neither key, or invalid JSON, also returns false.
	 */
	public boolean parseResponse(String response) {
		try {
			final JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("error")) {
				
				if (jsonObject.getString("error").equalsIgnoreCase("1")) {
					
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								LoginLibUtils.showToastInCenter(context,
										jsonObject.getString("message"));
							} catch (JSONException e) {
								LoginLibUtils.printException(e);
							}
						}
					});

				} else {
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LoginLibUtils.showToastInCenter(context,
									"Some error occurred. Pleae try again.");
						}
					});
				}

				return false;

			} else if (jsonObject.has("success")) {
				return true;
			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}

}
