/*
 * Shows a borderless dialog for free-text feedback, sized the same scaled way as the coupon
 * dialog. Sending first checks connectivity, then hides the button behind a spinner and starts
 * SendFeedbackTask, which posts the text and the app's package name in the background. When the
 * task ends it always thanks the user, restores the button and closes the dialog. If the text
 * reads as praise, it also opens the share popup.
 */
package com.zenrono.bookstore.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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
import com.zenrono.loginlibrary.common.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendFeedbackDialog extends Dialog {

	private Context context;
	private int width, height;
	private float scaleX, scaleY;
	private EditText feedbackEdt;
	private View sendFeedbackLaodingProgressBar, sendFeedbackBtn;
	private ViewGroup view;

	public SendFeedbackDialog(Context context) {
		super(context);
		this.context = context;

		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;

		scaleX = (float) width / (float) 800;
		scaleY = (float) height / (float) 1280;

		// The window is 700 × scaleX by 900 × scaleY pixels, so an 800×1280 screen gives exactly
		// 700 by 900.
		getWindow().setLayout((int) (700 * scaleX), (int) (900 * scaleY));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout container = new LinearLayout(context);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (700 * scaleX),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewGroup group = createView();
		group.setBackgroundResource(R.drawable.payment_dialog_background);
		group.setLayoutParams(layoutParams);
		container.addView(group);

		setContentView(container);
	}

	private ViewGroup createView() {
		view = (ViewGroup) View.inflate(context, R.layout.send_feedback_layout, null);
		sendFeedbackBtn = view.findViewById(R.id.sendFeedbackBtn);
		feedbackEdt = (EditText) view.findViewById(R.id.feedbackEdt);
		feedbackEdt.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);
		sendFeedbackLaodingProgressBar = view.findViewById(R.id.sendFeedbackLaodingProgressBar);
		LoginLibUtils.setProgressAnimation(sendFeedbackLaodingProgressBar);
		sendFeedbackLaodingProgressBar.setVisibility(View.GONE);

		feedbackEdt.setOnKeyListener(new EditText.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Swallow key-down events of the "enter" button
				return (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER);
			}
		});

		sendFeedbackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClicked();
			}
		});
		return view;
	}

	@SuppressLint("NewApi")
	private void onClicked() {
		// Empty text and a missing connection each end with a toast and send nothing; only the
		// connected case starts the task.
		if (feedbackEdt.getText() != null && feedbackEdt.getText().length() > 0) {
			String feedback = feedbackEdt.getText().toString();
			if (!LoginLibUtils.isConnected(context)) {
				LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
			} else {
				SendFeedbackTask feedbackTask = new SendFeedbackTask(feedback, context);
				if (Build.VERSION.SDK_INT >= 11) {
					// Runs on the shared thread pool from API 11 so the request is not queued
					// behind other AsyncTasks; older versions only offer execute().
					feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					feedbackTask.execute();
				}
				sendFeedbackBtn.setVisibility(View.GONE);
				sendFeedbackLaodingProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			LoginLibUtils.showToastInCenter(context, "Please enter your feedback.");
		}
	}

	public class SendFeedbackTask extends AsyncTask<Void, Integer, Void> {

		private String feedback;
		private Context context;

		public SendFeedbackTask(String feedback, Context context) {
			this.feedback = feedback;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("feedback", feedback));
			nameValuePairs.add(new BasicNameValuePair("packageName", context.getPackageName()));
			LoginLibUtils loginLibUtils = new LoginLibUtils();
			// The reply is discarded, so onPostExecute behaves the same whether or not the server
			// accepted the feedback.
			loginLibUtils.getDataFromWeb(context, "http://coursehub.example/mobile/user/sendFeedback", nameValuePairs,
					3000L, true, 5);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LoginLibUtils.showToastInCenter(context, "Thanks for your feedback.");
			sendFeedbackLaodingProgressBar.setVisibility(View.GONE);
			sendFeedbackBtn.setVisibility(View.VISIBLE);
			// A RuntimeException from dismiss is swallowed so the keyword check below still runs.
			try {
				SendFeedbackDialog.this.dismiss();
			} catch (RuntimeException e) {

			}
			// Matching ignores case and counts substrings. "Thanks, Awesome app" lowercases to
			// text containing "thank" and "awesom", so the share popup opens, and "awesom" matches
			// both "awesome" and "awesomeness".
			feedback = feedback.toLowerCase();
			if (feedback.contains("good") || feedback.contains("thank") || feedback.contains("nice")
					|| feedback.contains("love") || feedback.contains("awesom") || feedback.contains("best")) {
				ShareDialog.showPopupAlways(context);
			}
		}

	}

}
