/*
 * Shows a borderless dialog where the user types a coupon code and applies it. The apply button
 * starts SendCouponCodeTask, which posts the code as "couponId" on a background thread and hands
 * the reply to parseResponse. That method sets the shared successTitle, and its result is stored
 * in restartApp for onPostExecute. On success the current group is marked for sync, a success
 * alert is shown and this dialog closes. Otherwise the spinner is swapped back for the button so
 * the user can try again.
 */
package com.zenrono.bookstore.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrono.bookstore.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CouponCodeDialog extends Dialog {

	private Context context;
	private int width, height;
	private float scaleX, scaleY;
	private EditText couponCodeEdt;
	private View couponCodeLaodingProgressBar, applyCouponBtn;
	private ViewGroup view;
	private String successTitle = "";
	private boolean restartApp;

	public CouponCodeDialog(Context context) {
		super(context);
		this.context = context;

		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;

		// Sizes scale with the screen. On a 1080×1920 screen scaleX is 1.35 and scaleY is 1.5, so
		// the window is 945 by 1350 pixels.
		scaleX = (float) width / (float) 800;
		scaleY = (float) height / (float) 1280;

		getWindow().setLayout((int) (700 * scaleX), (int) (900 * scaleY));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Window features must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout container = new LinearLayout(context);

		// The panel gets the same scaled width as the window, but only the height its contents
		// need.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (700 * scaleX),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewGroup group = createView();
		group.setBackgroundResource(R.drawable.payment_dialog_background);
		group.setLayoutParams(layoutParams);
		container.addView(group);

		setContentView(container);
	}

	private ViewGroup createView() {
		view = (ViewGroup) View.inflate(context, R.layout.enter_coupon_code_layout, null);
		applyCouponBtn = view.findViewById(R.id.applyCouponBtn);
		couponCodeEdt = (EditText) view.findViewById(R.id.couponCodeEdt);
		couponCodeEdt.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);
		couponCodeLaodingProgressBar = view.findViewById(R.id.couponCodeLaodingProgressBar);
		LoginLibUtils.setProgressAnimation(couponCodeLaodingProgressBar);
		couponCodeLaodingProgressBar.setVisibility(View.GONE);

		// Consuming the Enter key-down keeps the field's own Enter handling from running, so the
		// code is sent only through the apply button.
		couponCodeEdt.setOnKeyListener(new EditText.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Swallow key-down events of the "enter" button
				return (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER);
			}
		});

		applyCouponBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClicked();
			}
		});
		return view;
	}

	private void onClicked() {
		// An empty field only shows a toast. Otherwise the button stays hidden while the request
		// runs, so the same code cannot be sent twice at once.
		if (couponCodeEdt.getText() != null && couponCodeEdt.getText().length() > 0) {
			String couponCode = couponCodeEdt.getText().toString();
			SendCouponCodeTask couponTask = new SendCouponCodeTask(couponCode, context);
			if (Build.VERSION.SDK_INT >= 11) {
				couponTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				couponTask.execute();
			}
			applyCouponBtn.setVisibility(View.GONE);
			couponCodeLaodingProgressBar.setVisibility(View.VISIBLE);
		} else {
			LoginLibUtils.showToastInCenter(context, "Enter coupon code.");
		}
	}

	public class SendCouponCodeTask extends AsyncTask<Void, Integer, Void> {

		private String couponCode;
		private Context context;

		public SendCouponCodeTask(String couponCode, Context context) {
			this.couponCode = couponCode;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("couponId", couponCode));
			LoginLibUtils loginLibUtils = new LoginLibUtils();
			String response = loginLibUtils.getDataFromWeb(context, "http://coursehub.example/mobile/coupon/enterCoupon",
					nameValuePairs, 3000L, true, 5);
			// parseResponse runs here on the background thread, which is why it posts its toasts
			// through runOnUiThread. restartApp is read in onPostExecute, which AsyncTask runs on
			// the UI thread after this returns.
			restartApp = parseResponse(response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (restartApp) {
				// Marks the group from LoginLibUtils.getGroupId for sync, as the settings list's
				// resync button does, then shows the alert and closes this dialog.
				LoginLibUtils.setSync(true, context, "" + LoginLibUtils.getGroupId(context));
				showSuccessPrompt(context);
				dismiss();
			} else {
				couponCodeLaodingProgressBar.setVisibility(View.GONE);
				applyCouponBtn.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Expects a JSON object. An "error" key always yields false: the server's "message" is toasted
	 * when error is "1", and a generic toast is shown otherwise. A "success" key yields true. No
	 * such key, or text that is not valid JSON, yields false. The context must be an Activity,
	 * since the toasts go through runOnUiThread.
	 */
	public boolean parseResponse(String response) {
		try {
			final JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("error")) {
				if (jsonObject.getString("error").equalsIgnoreCase("1")) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							try {
								LoginLibUtils.showToastInCenter(context, jsonObject.getString("message"));
							} catch (JSONException e) {
								LoginLibUtils.printException(e);
							}
						}
					});
				} else {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							LoginLibUtils.showToastInCenter(context, "Some error occurred. Pleae try again.");
						}
					});
				}
				return false;
			} else if (jsonObject.has("success")) {
				// The title is optional. Without it, successTitle keeps its previous value, which
				// starts empty, so the alert then reads just "Congrats! ".
				if (jsonObject.has("title")) {
					successTitle = jsonObject.getString("title");
				}
				return true;
			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}

	private void showSuccessPrompt(Context context) {
		// Built on the passed context; its OK button only closes the alert.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Coupon Code Applied!");
		alertDialog.setMessage("Congrats! " + successTitle);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();

	}
}
