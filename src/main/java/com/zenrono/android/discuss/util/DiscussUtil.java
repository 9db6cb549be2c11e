/*
 * Collects discussion helpers: a confirm dialog that toggles following a question, a background
 * request that sends the new follow state to the server, and a popup that files a report against a
 * question or answer. onUnfollowPressed flips the current state on confirmation, tells the hosting
 * screen through UnfollowListener, and then calls callUpdateStatus, which starts
 * UpdateFollowStatus only while a network is present. The report popup collects a chosen reason
 * and optional text and hands them to ReportTask. A static helper applies the refresh colors to a
 * swipe layout.
 */
package com.zenrono.android.discuss.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenrono.android.customwidget.MySwipeRefreshLayout;
import com.zenrono.android.discuss.common.UnfollowListener;
import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;
import com.zenrono.loginlibrary.popup.GeneralPopup;
import com.zenrono.loginlibrary.util.ReportTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DiscussUtil {

	/**
	 * questionStatus is the current follow state: true shows the unfollow prompt and false shows
	 * the follow prompt. The context must also implement UnfollowListener for the change to be
	 * applied.
	 */
	public void onUnfollowPressed(final Context context, final String userId, final String questionId, final boolean questionStatus) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		String title, message;
		if (questionStatus == true) {
			title = "Unfollow Question!";
			message = "You will not receive any future notification for this questions.";
		} else {
			title = "Follow Question!";
			message = "You will receive notifications for actions performed on your activity.";
		}
		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Negative Button
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Setting Positive "Ok" Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Holds the state to switch to, which is the negation of questionStatus: current
				// true yields false (unfollow), and current false yields true (follow).
				boolean tempquestionStatus = false;
				// Without a network only a toast is shown, and neither the listener nor the server
				// is told.
				if (LoginLibUtils.isConnected(context) == false) {
					Toast.makeText(context, "Please connect to network.", Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					if (!questionStatus) {
						tempquestionStatus = true;
					}
					try {
						// A context that does not implement UnfollowListener throws
						// ClassCastException here. The catch logs it, and the server call below is
						// skipped.
						UnfollowListener unfollowListener = (UnfollowListener) context;
						// The screen's text is updated before the request starts, so it shows the
						// new state even if the request later fails.
						unfollowListener.setUnFollowText(tempquestionStatus);
						callUpdateStatus(questionId, tempquestionStatus, context);
					} catch (RuntimeException e) {
						LoginLibUtils.printException(e);
					}
				}
			}
		});

		// Showing Alert Dialog
		alertDialog.show();
	}

	/**
	 * Checks connectivity again because it can also be called directly. status true asks to follow
	 * and false asks to unfollow.
	 */
	public void callUpdateStatus(String questionId, boolean status, Context context) {
		if (LoginLibUtils.isConnected(context)) {
			DiscussUtil.UpdateFollowStatus updateFollowStatus = new DiscussUtil.UpdateFollowStatus(questionId, status, context);
			updateFollowStatus.execute();
		} else {
			Toast.makeText(context, "Please connect to network", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends one follow or unfollow request off the main thread. It returns nothing and has no
	 * post-execute step, so the response never updates the UI.
	 */
	private class UpdateFollowStatus extends AsyncTask<Void, Integer, Void> {
		private String questionId;
		private boolean status;

		private Context context;

		public UpdateFollowStatus(String questionId, boolean status, Context context) {
			this.questionId = questionId;
			this.status = status;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String url;
				// The status picks the endpoint, and the question id is the only posted parameter.
				if (status == false) {
					url = "http://app-host.example/mobile/questions/unFollowQuestion";
				} else {
					url = "http://app-host.example/mobile/questions/followQuestion";
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("questionId", questionId));
				// This local has its class's name, so inside the try block the calls below go
				// through this instance.
				LoginLibUtils LoginLibUtils = new LoginLibUtils();
				String jsonData = LoginLibUtils.getDataFromWeb(context, url, nameValuePairs, 3000L, true, 1);
				// Null or empty responses are ignored. Otherwise the response is checked for a
				// failed-user reply, which forces a logout. The cast needs the context to be an
				// Activity, and any exception, including a failed cast, is caught and logged.
				if (jsonData != null && jsonData.length() != 0) {
					boolean isUser = JsonParser.parseFailedUser(jsonData, (Activity) context);
					if (isUser) {
						LoginLibUtils.forceLogout(context);
					}
				}
			} catch (Exception e) {
				LoginLibUtils.printException(e);
			}
			return null;
		}
	}

	public void showReportErrorQuestionPopup(DiscussQuestionTO question, Context context) {
		// Prefixing an empty string turns the id into text, and "question" is sent as discussType
		// with it.
		ErrorPopup errorPopup = new ErrorPopup(context, "" + question.getQuestionId(), "question");
		errorPopup.show();
	}

	public void showReportErrorAnswerPopup(DiscussAnswerTO question, Context context) {
		// Same as the question variant, but it reports the answer's id with type "answer".
		ErrorPopup errorPopup = new ErrorPopup(context, "" + question.getAnswerId(), "answer");
		errorPopup.show();
	}

	/**
	 * Report form popup. itemId and type are fixed at construction and are sent together with the
	 * chosen reason.
	 */
	private class ErrorPopup extends GeneralPopup {
		private RadioGroup radioGroup;
		private String itemId ,type;

		public ErrorPopup(Context context, String id, String type) {
			super(context);
			itemId = id;
			this.type = type;
			setPopupWidthAndHeight(700, 800);
		}

		@Override
		protected ViewGroup createView() {
			ViewGroup viewGroup = (ViewGroup) View.inflate(context, R.layout.discuss_report_error, null);
			// Kept in a field because the yes handler reads the checked button from it later.
			radioGroup = (RadioGroup) viewGroup.findViewById(R.id.radioGroup);
			setButtonView(viewGroup);
			return viewGroup;
		}

		private void setButtonView(View view) {
			View noBtn = view.findViewById(R.id.noBtn);
			View yesBtn = view.findViewById(R.id.yesBtn);
			noBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			yesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int selectedId = radioGroup.getCheckedRadioButtonId();
					// RadioGroup returns -1 when no button is checked, so a toast asks for a
					// reason and the popup stays open.
					if (selectedId == -1) {
						LoginLibUtils.showToastInCenter(context, "Please select one reason.");
					} else {
						String message = "";
						try {
							// If the lookup or cast fails, the trace is printed and the reason
							// stays empty, but the report is still sent.
							RadioButton radioButton = (RadioButton) findViewById(selectedId);
							message = radioButton.getText().toString();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
						EditText optionalMsgEdt = (EditText) findViewById(R.id.optionalMsgEdt);
						// Typed text is appended only when non-empty. For example, reason "Spam"
						// and text "dup" give "Spam, User Message: dup".
						if (optionalMsgEdt.getText() != null && optionalMsgEdt.getText().toString() != null && optionalMsgEdt.getText().toString().length() > 0) {
							String appendMsg = optionalMsgEdt.getText().toString();
							message = message + ", User Message: " + appendMsg;
						}
						String questionId = "" + itemId;
						HashMap<String, String> parametersMap = new HashMap<String, String>();
						parametersMap.put("discussTypeId", questionId);
						parametersMap.put("discussType", type);
						parametersMap.put("discussMsg", message);
						ReportTask reportTask = new ReportTask(ReportTask.REPORT_TYPE.DISCUSS, parametersMap, context);
						// From API 11 the task runs on the shared thread pool, so it does not
						// queue behind other AsyncTasks on the default serial executor. Older
						// versions fall back to plain execute.
						if (Build.VERSION.SDK_INT >= 11) {
							reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							reportTask.execute();
						}
						dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * Static, so callers need no DiscussUtil instance. It passes four color resource ids to the
	 * layout's setColorScheme.
	 */
	public static void setColorScheme(MySwipeRefreshLayout mySwipeRefreshLayout){
		mySwipeRefreshLayout.setColorScheme(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);
	} 
}
