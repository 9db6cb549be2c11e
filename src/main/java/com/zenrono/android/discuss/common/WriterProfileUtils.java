/*
 * Builds and keeps current a writer profile screen inside a supplied root view. The constructor
 * takes a profile object, or parses one from a JSON push payload, fills every section through
 * resetViews, then fetches fresh data in the background and on success merges it into the same
 * object and redraws. When the profile is the logged-in user's, the name and about fields are
 * editable and saved locally, and the photo can be picked, cropped and uploaded. The host screen
 * forwards onResume, onActivityResult and onDestroy; onDestroy stops late redraws and uploads
 * pending edits.
 */
package com.zenrono.android.discuss.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.discuss.UserAnswerListActivity;
import com.zenrono.android.discuss.UserQuestionsListActivity;
import com.zenrono.android.discuss.process.GetWriterProfileTask;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.android.referrer.ReferralUtil;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.BitmapCacheManager;
import com.zenrono.loginlibrary.util.UploadImageToServer;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WriterProfileUtils {
	/**
	 * Sets the view's height to one third of the screen width left after removing both
	 * profilePicMargin and both expertTxtMargin; e.g. 1080 px wide with margins of 30 and 15 gives
	 * (1080 - 60 - 30) / 3 = 330. The view's layout params must be RelativeLayout.LayoutParams or
	 * the cast throws.
	 */
	public static void setPointsViewSize(View view, Context context) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		params.height = (int) ((context.getResources().getDisplayMetrics().widthPixels
				- (context.getResources().getDimensionPixelSize(
						R.dimen.profilePicMargin) * 2) - (context
						.getResources().getDimensionPixelSize(
								R.dimen.expertTxtMargin) * 2)) / 3f);
		view.setLayoutParams(params);
	}

	/**
	 * Uses the same third-of-remaining-width value as setPointsViewSize for both width and height,
	 * so the icon is square and matches its tile's height; with the numbers above it becomes 330
	 * by 330.
	 */
	public static void setPointsImgSize(View view, Context context) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		// sum is kept as a float so the division by 3 is fractional before the int casts truncate
		// it.
		float sum = (context.getResources().getDisplayMetrics().widthPixels - (context
				.getResources().getDimensionPixelSize(R.dimen.profilePicMargin) * 2))
				- (context.getResources().getDimensionPixelSize(
						R.dimen.expertTxtMargin) * 2);
		params.height = (int) (sum / 3f);
		params.width = (int) (sum / 3f);
		view.setLayoutParams(params);
	}

	/**
	 * Login data of the current user; the owner checks in the setters call getUserId on it, so
	 * they need it to be non-null.
	 */
	private UserLoginData userLoginData;
	private WriterTO writerTO;
	private TextView writerAnswersTxtView;
	private View questionCountLayout;
	private View answerCountLayout;
	private EditText writerProfileNameView;
	private EditText aboutWriterView;
	private TextView aboutMeLabel;
	private TextView writerPointsTxtView;
	private TextView writerQuestionsTxtView;
	private ImageViewRounded writerProfileImageView;
	private View loadingProgressBar;
	private View userDetailsLayout;
	private View walletLayout;
	private TextView walletTxt;

	private Context context;
	private View mainView;
	private TextView turnOffNotificationsTxt;
	private View logoutTxtView;

	/**
	 * Set when a fetch task is created and cleared in both of its callbacks; onResume starts no
	 * second fetch while it is set.
	 */
	private boolean taskRunning = false;
	/**
	 * True only when a user is logged in and the viewed profile's id matches theirs, ignoring
	 * case; it decides whether the notification toggle is shown.
	 */
	private boolean showTurnOffNotifications = false;
	private boolean showLogout;
	/**
	 * Raised by onDestroy so that a fetch completing later skips its view updates.
	 */
	private boolean destroyFlag = false;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	private String userId;
	/**
	 * Set by the name and about-me watchers; onDestroy uploads user data only while it is true and
	 * then clears it.
	 */
	private boolean profileModified;
	private TextView walletTxtBtn;

	/**
	 * With no profile object, the push payload is parsed into one; if the payload is null or
	 * empty, or parsing fails, the constructor returns having looked up no views and started no
	 * fetch.
	 */
	public WriterProfileUtils(WriterTO writerTO2, String pushContent,
			Context context, View mainView, boolean showLogout) {
		this.context = context;
		this.mainView = mainView;
		this.showLogout = showLogout;
		if (writerTO2 == null) {
			if (pushContent != null && pushContent.length() != 0) {
				writerTO2 = parseProfileJSON(pushContent, writerTO2);
			} else {
				return;
			}
		}
		if (writerTO2 != null) {
			this.writerTO = writerTO2;
			userLoginData = LoginTask.getBookStoreUserLoginData(context);
			if (userLoginData == null) {
				showTurnOffNotifications = false;
			} else if (userLoginData.getUserId().equalsIgnoreCase(
							writerTO2.getUserId())) {
				showTurnOffNotifications = true;
			}
			// When showLogout is set the ad view is hidden here, and resetViews shows the wallet
			// row instead of removing it.
			if (showLogout) {
				mainView.findViewById(R.id.adView).setVisibility(View.GONE);
			}
			userId = writerTO2.getUserId();
			// The progress bar and details layout, then the wallet views, are looked up before
			// resetViews, which reads walletLayout, and before a fetch callback hides the progress
			// bar.
			setLoadingProgressBar();
			initializeViews();
			// Views are filled from the data already in hand so the screen shows something before
			// the network fetch returns.
			resetViews(writerTO2);
			if (LoginLibUtils.isConnected(context)) {
				LocalGetWriterProfileTask localGetWriterProfileTask = new LocalGetWriterProfileTask(
						userId, context, writerTO2);
				// From API level 11 execute() runs tasks one at a time on a shared serial
				// executor, so the thread pool is requested to keep this fetch from waiting behind
				// other tasks.
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					localGetWriterProfileTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					localGetWriterProfileTask.execute(new Void[] {});
				}
			} else {
				Toast message = Toast.makeText(context,
						"Network not found. Please connect to internet.",
						Toast.LENGTH_SHORT);
				message.setGravity(Gravity.CENTER, 0, 0);
				message.show();
				if (loadingProgressBar != null) {
					loadingProgressBar.setVisibility(View.GONE);
				}
			}
			// Temp file on external storage that the picked picture is copied into and the cropper
			// works on; startCropImage recreates the same path.
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		}
	}

	/**
	 * Fetch task bound to one profile object: it sets taskRunning on creation, and on success
	 * merges the fetched fields into that object and redraws, so the caller's object ends up
	 * holding the fresh data too.
	 */
	private class LocalGetWriterProfileTask extends GetWriterProfileTask {
		private WriterTO writerTOtemp;

		public LocalGetWriterProfileTask(String userId, Context context,
				WriterTO writerTO2) {
			super(userId, context);
			taskRunning = true;
			writerTOtemp = writerTO2;
		}

		@Override
		public void postSuccessful() {
			taskRunning = false;
			// After onDestroy the views may have been unbound, so nothing is updated.
			if (destroyFlag) {
				return;
			}
			if (loadingProgressBar != null) {
				loadingProgressBar.setVisibility(View.GONE);
			}
			userDetailsLayout.setVisibility(View.VISIBLE);
			// writerTO here is the profile fetched by the task
			if (writerTO != null) {
				writerTOtemp.setAboutMe(writerTO.getAboutMe());
				writerTOtemp.setAnswersCount(writerTO.getAnswersCount());
				writerTOtemp.setGender(writerTO.getGender());
				writerTOtemp.setPoints(writerTO.getPoints());
				writerTOtemp.setQuestionsCount(writerTO.getQuestionsCount());
				writerTOtemp.setLevel(writerTO.getLevel());
				writerTOtemp.setLevelColorR(writerTO.getLevelColorR());
				writerTOtemp.setLevelColorG(writerTO.getLevelColorG());
				writerTOtemp.setLevelColorB(writerTO.getLevelColorB());
				writerTOtemp.setWalletAmount(writerTO.getWalletAmount());
				writerTOtemp.setProfileImg(writerTO.getProfileImg());
				// The fetched name replaces the current one only when non-empty, so a blank server
				// name does not wipe the name already shown.
				if (writerTO.getName() != null
						&& writerTO.getName().length() != 0) {
					writerTOtemp.setName(writerTO.getName());
				}
				resetViews(writerTOtemp);
			}
		}

		@Override
		public void postFailed() {
			taskRunning = false;
			if (loadingProgressBar != null) {
				loadingProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a minimal profile from a push payload: name and userId come from the JSON when
	 * present, otherwise from the logged-in user; counts and points are zeroed and aboutMe set to
	 * the empty string, which later makes onResume refetch. The incoming writerTO2 is always
	 * replaced, by null when the payload is not valid JSON.
	 */
	private WriterTO parseProfileJSON(String pushContent, WriterTO writerTO2) {
		try {
			JSONObject jsonObject = new JSONObject(pushContent);
			UserLoginData userLoginData2 = LoginTask
					.getBookStoreUserLoginData(context);
			writerTO2 = new WriterTO();
			if (jsonObject.has("name")) {
				writerTO2.setName(jsonObject.getString("name"));
			} else {
				writerTO2.setName(userLoginData2.getName());
			}
			writerTO2.setAnswersCount(0);
			writerTO2.setAboutMe("");
			writerTO2.setGender("");
			writerTO2.setPoints(0);
			if (jsonObject.has("userId")) {
				writerTO2.setUserId(jsonObject.getString("userId"));
			} else {
				writerTO2.setUserId(userLoginData2.getUserId());
			}
			if (jsonObject.has("profileImg")) {
				writerTO2.setProfileImg(jsonObject.getString("profileImg"));
			}
			if (jsonObject.has("walletAmount")) {
				writerTO2.setWalletAmount(jsonObject.getString("walletAmount"));
			}
			writerTO2.setQuestionsCount(0);
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
			writerTO2 = null;
		}
		return writerTO2;
	}

	private void initializeViews() {
		walletLayout = mainView.findViewById(R.id.walletLayout);
		walletTxt = (TextView) mainView.findViewById(R.id.walletTxt);
		walletTxtBtn = (TextView) mainView.findViewById(R.id.walletTxtBtn);
	}

	private TextView levelTxtView;

	@SuppressLint("DefaultLocale")
	private void setWriterLevel(WriterTO writerTO2) {
		if (levelTxtView == null) {
			levelTxtView = (TextView) mainView.findViewById(R.id.levelTxt);
		}
		if (writerTO2.getLevel() != null && writerTO2.getLevel().length() > 0) {
			levelTxtView.setText(writerTO2.getLevel().toUpperCase());
			int color = Color.rgb(writerTO2.getLevelColorR(),
					writerTO2.getLevelColorG(), writerTO2.getLevelColorB());
			levelTxtView.setBackgroundColor(color);
		}
	}

	public void looseAllFocus() {
		looseFocus(writerProfileNameView);
		looseFocus(aboutWriterView);
	}

	/**
	 * Switching focusability off drops the field's current focus; switching it back on keeps the
	 * field editable for the next tap.
	 */
	public void looseFocus(EditText editText) {
		editText.setFocusableInTouchMode(false);
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(true);
		editText.setFocusable(true);
	}

	/**
	 * destroyFlag is raised first so a fetch still in flight ignores its result. Then pending text
	 * edits are uploaded if online, the view tree is unbound, and, for the user's own profile, a
	 * stored picture path not yet uploaded is sent unless an upload task is already running.
	 */
	public void onDestroy() {
		destroyFlag = true;
		if (LoginLibUtils.isConnected(context) && profileModified) {
			LoginTask.uploadUserDataToServer(context);
			profileModified = false;
		}
		if (profileBitmap != null && (!profileBitmap.isRecycled())) {
			profileBitmap = null;
		}
		try {
			// Unbinding walks and empties the whole view tree; an exception there is only logged
			// so the uploads and keyboard hiding below still run.
			unbindDrawables(mainView);
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
		}

		if (!UploadImageToServer.taskRunning
				&& !LoginTask.isUserProfilePicUpload(context) && writerTO != null
				&& userLoginData.getUserId().equalsIgnoreCase(
						writerTO.getUserId())) {
			String profilePic = LoginTask.getUserProfilePicPath(context);
			if (profilePic.length() > 0) {
				LoginTask.uploadImageToServer(context, profilePic);
			}
		}
		hideKeyBoard();
	}

	@SuppressLint("DefaultLocale")
	public String makeFirstCharCapital(String str) {
		String string = "";
		if (str.length() > 0) {
			string += str.charAt(0);
		}
		if (str.length() > 1) {
			string += str.substring(1).toLowerCase();
		}
		return string;
	}

	/**
	 * The catch covers a context that is not an Activity and an activity with no focused view,
	 * where getCurrentFocus returns null.
	 */
	public void hideKeyBoard() {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
		}
	}

	private void setWriterProfileNameView(final WriterTO writerTO2) {
		if (writerProfileNameView == null) {
			writerProfileNameView = ((EditText) mainView
					.findViewById(R.id.writerNameTxt));
			writerProfileNameView.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);
	        // Enter on key-down hides the keyboard and is consumed, so the name field never
	        // receives a newline from it.
	        writerProfileNameView.setOnKeyListener(new View.OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                		(keyCode == KeyEvent.KEYCODE_ENTER)) {
	                	InputMethodManager imm = (InputMethodManager)context
	               		     .getSystemService(Context.INPUT_METHOD_SERVICE);
	                	imm.hideSoftInputFromWindow(writerProfileNameView.getWindowToken(), 0);
	                    return true;
	                }
	                return false;
	            }
	        });
		}
		// Only a non-empty name overwrites the field, so a redraw with a blank name leaves the
		// current text.
		if (writerTO2 != null && writerTO2.getName() != null
				&& writerTO2.getName().length() > 0) {
			writerProfileNameView.setText(writerTO2.getName());
		}
		// The viewer owns the profile when the ids match ignoring case; only then is the field
		// editable and watched.
		if (userLoginData.getUserId().equalsIgnoreCase(writerTO2.getUserId())) {
			writerProfileNameView.setCursorVisible(true);
			// Each change saves a normalised copy of the text: words split on single spaces pass
			// through makeFirstCharCapital and are rejoined with one space, so "JOHN SMITH" is
			// stored as "John Smith"; doubled inner spaces survive as empty words and trailing
			// spaces are dropped by split. The field's own text is not altered, and empty text is
			// not saved.
			writerProfileNameView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (writerProfileNameView.getText() != null
							&& writerProfileNameView.getText().toString() != null
							&& writerProfileNameView.getText().toString()
									.length() > 0) {
						String temp = writerProfileNameView.getText()
								.toString();
						if (temp.contains(" ")) {
							String list[] = temp.split(" ");
							temp = "";
							for (String value : list) {
								temp += makeFirstCharCapital(value) + " ";
							}
							temp = temp.substring(0, temp.length() - 1);
						} else {
							temp = makeFirstCharCapital(temp);
						}
						LoginTask.setParticularDetailOfUser("name", temp,
								context);
						profileModified = true;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else {
			// Removing the key listener and disabling the field makes it read-only on other users'
			// profiles.
			writerProfileNameView.setKeyListener(null);
			writerProfileNameView.setEnabled(false);
		}
	}

	private void setAboutWriterView(WriterTO writerTO2) {
		if (aboutWriterView == null) {
			aboutWriterView = ((EditText) mainView
					.findViewById(R.id.aboutWriter));
			aboutWriterView.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);
			aboutWriterView.setOnKeyListener(new View.OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                		(keyCode == KeyEvent.KEYCODE_ENTER)) {
	                	InputMethodManager imm = (InputMethodManager)context
	               		     .getSystemService(Context.INPUT_METHOD_SERVICE);
	                	imm.hideSoftInputFromWindow(aboutWriterView.getWindowToken(), 0);
	                    return true;
	                }
	                return false;
	            }
	        });
		}
		if (aboutMeLabel == null) {
			aboutMeLabel = (TextView) mainView.findViewById(R.id.aboutMeLabel);
		}
		// For other users the about section is shown only when it has text.
		if (writerTO2 != null && writerTO2.getAboutMe() != null
				&& writerTO2.getAboutMe().length() > 0) {
			aboutWriterView.setText(writerTO2.getAboutMe());
			aboutWriterView.setVisibility(View.VISIBLE);
			aboutMeLabel.setVisibility(View.VISIBLE);
		} else {
			aboutWriterView.setVisibility(View.GONE);
			aboutMeLabel.setVisibility(View.GONE);
		}
		// The owner always sees the about field and label, even when empty, so they can write one.
		if (userLoginData.getUserId().equalsIgnoreCase(writerTO2.getUserId())) {
			aboutWriterView.setCursorVisible(true);
			aboutWriterView.setVisibility(View.VISIBLE);
			aboutMeLabel.setVisibility(View.VISIBLE);
			aboutWriterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aboutWriterView.setCursorVisible(true);
				}
			});
			aboutWriterView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (aboutWriterView.getText() != null
							&& aboutWriterView.getText().toString() != null
							&& aboutWriterView.getText().toString().length() > 0) {
						// Each non-empty change is stored locally and flagged for upload in
						// onDestroy; clearing the field entirely is not saved.
						LoginTask.setUserAboutMe(context, aboutWriterView
								.getText().toString());
						profileModified = true;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else {
			aboutWriterView.setKeyListener(null);
			aboutWriterView.setEnabled(false);
		}
	}

	/**
	 * Tile sizing runs only on the first call, keyed on writerPointsTxtView still being null;
	 * later calls only update the text, and zero points leaves the existing text unchanged.
	 */
	private void setPointsTextView(WriterTO writerTO2) {
		if (writerPointsTxtView == null) {
			View pointsImgLayout = mainView.findViewById(R.id.pointsImgLayout);
			View questionsImgLayout = mainView
					.findViewById(R.id.questionsImgLayout);
			View answersImgLayout = mainView
					.findViewById(R.id.answersImgLayout);
			View pointsImg = mainView.findViewById(R.id.pointsImg);
			View questionsImg = mainView.findViewById(R.id.questionsImg);
			View answersImg = mainView.findViewById(R.id.answersImg);
			setPointsViewSize(pointsImgLayout, context);
			setPointsViewSize(questionsImgLayout, context);
			setPointsViewSize(answersImgLayout, context);
			setPointsImgSize(pointsImg, context);
			setPointsImgSize(questionsImg, context);
			setPointsImgSize(answersImg, context);
			writerPointsTxtView = ((TextView) mainView
					.findViewById(R.id.writerPointsTxt));
		}
		if (writerTO2 != null && writerTO2.getPoints() != 0) {
			writerPointsTxtView.setText(writerTO2.getPoints() + " POINTS");
		}
	}

	private void setDiscussionDetailsLayout() {
		View discussionDetailsLayout = mainView
				.findViewById(R.id.discussionDetailsLayout);
	}

	/**
	 * Both rows are configured only when first looked up, so the notification toggle's label and
	 * listener and the logout row's visibility reflect the state at the first resetViews call.
	 */
	private void setLogoutTextView() {
		UserLoginData bookStoreUserLoginData = LoginTask
				.getBookStoreUserLoginData(context);
		if (showTurnOffNotifications) {
			if (turnOffNotificationsTxt == null) {
				turnOffNotificationsTxt = (TextView) mainView
						.findViewById(R.id.turnOffNotificationsTxt);
				turnOffNotificationsTxt.setVisibility(View.VISIBLE);
				if (!LoginLibUtils.isUserRegisteredForNotification(context)) {
					turnOffNotificationsTxt.setText("Turn On Notifications");
				} else {
					turnOffNotificationsTxt.setText("Turn Off Notifications");
				}
				turnOffNotificationsTxt
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								turnOffClicked();
							}
						});
			}
		} else {
			if (turnOffNotificationsTxt == null) {
				turnOffNotificationsTxt = (TextView) mainView
						.findViewById(R.id.turnOffNotificationsTxt);
				turnOffNotificationsTxt.setVisibility(View.GONE);
			}
		}
		if (bookStoreUserLoginData.isUserLoggedIn()) {
			if (logoutTxtView == null) {
				logoutTxtView = mainView.findViewById(R.id.logoutTxt);
				logoutTxtView.setVisibility(View.VISIBLE);
				logoutTxtView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginLibUtils.logout(context);
					}
				});
			}
		} else {
			if (logoutTxtView == null) {
				logoutTxtView = mainView.findViewById(R.id.logoutTxt);
				logoutTxtView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The dialog wording and the Yes action each read the current registration state, so Yes flips
	 * whatever state holds when it is tapped and relabels the toggle to match; No only dismisses.
	 */
	private void turnOffClicked() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		if (LoginLibUtils.isUserRegisteredForNotification(context)) {
			alertDialog.setTitle("Turn Off All Notifications?");
			alertDialog
					.setMessage("This will turn off all notifications. Are you sure?");
		} else {
			alertDialog.setTitle("Turn On Notifications?");
			alertDialog
					.setMessage("This will turn on all notifications. You will start receiving notifications.");
		}
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (LoginLibUtils
								.isUserRegisteredForNotification(context)) {
							LoginLibUtils.putUserNotificationsForGroup(context,
									false);
							turnOffNotificationsTxt
									.setText("Turn On Notifications");
						} else {
							LoginLibUtils.putUserNotificationsForGroup(context,
									true);
							turnOffNotificationsTxt
									.setText("Turn Off Notifications");
						}
					}
				});
		alertDialog.show();
	}

	/**
	 * The click listener is re-attached on every call, so a tap opens the question list with the
	 * profile object passed in most recently. A zero count leaves the previous text.
	 */
	private void setWriterQuestionsTxtView(final WriterTO writerTO2) {
		if (writerQuestionsTxtView == null) {
			writerQuestionsTxtView = (TextView) mainView
					.findViewById(R.id.writerQuestionsTxtView);
			questionCountLayout = mainView
					.findViewById(R.id.questionCountLayout);
		}
		if (writerTO2 != null && writerTO2.getQuestionsCount() != 0) {
			writerQuestionsTxtView.setText(writerTO2.getQuestionsCount()
					+ " QUESTIONS");
		}
		questionCountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUserQuestionListActivity(writerTO2);
			}
		});
	  }

	private void startUserQuestionListActivity(WriterTO writerTO2) {
		Intent intent = new Intent(context, UserQuestionsListActivity.class);
		intent.putExtra("writerTO", writerTO2);
		context.startActivity(intent);
	  }

	private void startUserAnswerListActivity(WriterTO writerTO2) {
		Intent intent = new Intent(context, UserAnswerListActivity.class);
		intent.putExtra("writerTO", writerTO2);
		context.startActivity(intent);
	  }

	/**
	 * Same pattern as the questions row, except the text changes only for a positive answer count.
	 */
	private void setWriterAnswersTxtView(final WriterTO writerTO2) {
		if (writerAnswersTxtView == null) {
			writerAnswersTxtView = (TextView) mainView
					.findViewById(R.id.writerAnswersTxtView);
			answerCountLayout = mainView.findViewById(R.id.answerCountLayout);
		}
		if (writerTO2 != null && writerTO2.getAnswersCount() > 0) {
			writerAnswersTxtView.setText("" + writerTO2.getAnswersCount()
					+ " ANSWERS");
		}
		answerCountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUserAnswerListActivity(writerTO2);
			}
		});
	  }

	/**
	 * Clears each background drawable's callback and empties every ViewGroup depth-first so the
	 * views release their references to each other. AdapterViews are neither recursed into nor
	 * emptied, since their removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * Bitmap currently shown or loaded for the profile picture; on other users' profiles a
	 * non-null value stops repeat loads on later resetViews calls.
	 */
	private Bitmap profileBitmap;
	/**
	 * Request code for the picture chooser, matched in onActivityResult and distinct from
	 * REQUEST_CODE_CROP_IMAGE.
	 */
	private final int IMAGE_REQUEST_CODE = 112;

	/**
	 * For the owner, the view is reset to a placeholder, the stored image is loaded through
	 * BitmapCacheManager at 150 by 150, and a tap opens a picture chooser whose result comes back
	 * through onActivityResult. For other users the image is loaded once with a different
	 * placeholder and no click listener is set here.
	 */
	private void setWriterProfieImageView(final WriterTO writerTO2) {
		if (writerProfileImageView == null) {
			writerProfileImageView = (ImageViewRounded) mainView
					.findViewById(R.id.writerProfileImgView);
		}
		if (userLoginData.getUserId().equalsIgnoreCase(writerTO2.getUserId())) {
			writerProfileImageView.setImageResource(R.drawable.writer_dummy_photo);
			if (writerTO2 != null && writerTO2.getProfileImg() != null
					&& writerTO2.getProfileImg().length() > 0) {
				Bitmap placeHolderBitmap = ((BitmapDrawable) context
						.getResources().getDrawable(
								R.drawable.dummy_profile_pic_1)).getBitmap();
				// Image paths containing this marker are loaded as given; any other path is
				// treated as relative and prefixed with the site's base address.
				if (writerTO2.getProfileImg().contains("facebook")) {
					profileBitmap = BitmapCacheManager.getInstance()
							.loadBitmap(writerTO2.getProfileImg(),
									writerProfileImageView, 150, 150,
									placeHolderBitmap);
				} else {
					profileBitmap = BitmapCacheManager.getInstance()
							.loadBitmap(
									"http://www.learnsite.example/"
											+ writerTO2.getProfileImg(),
									writerProfileImageView, 150, 150,
									placeHolderBitmap);
				}
			}
			writerProfileImageView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								((Activity) context).startActivityForResult(
										Intent.createChooser(intent,
												"Select Picture"),
										IMAGE_REQUEST_CODE);
							} catch (RuntimeException e) {
								LoginLibUtils.printException(e);
							}
						}
					});
		} else {
			if (writerTO2 != null && writerTO2.getProfileImg() != null
					&& writerTO2.getProfileImg().length() > 0
					&& profileBitmap == null) {
				Bitmap placeHolderBitmap = ((BitmapDrawable) context
						.getResources().getDrawable(
								R.drawable.other_writer_dummy_photo))
						.getBitmap();
				profileBitmap = BitmapCacheManager.getInstance().loadBitmap(
						"http://www.learnsite.example/"
								+ writerTO2.getProfileImg(),
						writerProfileImageView, 150, 150, placeHolderBitmap);
			}
		}
	}

	/**
	 * Each lookup happens once; the progress view gets DiscussUtils' progress animation when first
	 * found.
	 */
	private void setLoadingProgressBar() {
		if (loadingProgressBar == null) {
			loadingProgressBar = mainView
					.findViewById(R.id.loadingWriterDetailsProgressBar);
			DiscussUtils.setProgressAnimation(loadingProgressBar);
		}
		if (userDetailsLayout == null) {
			userDetailsLayout = (View) mainView
					.findViewById(R.id.userDetailsLayout);
		}
	}

	/**
	 * Refetches only when no fetch is running and the profile's about text is exactly empty, as in
	 * a profile built from a push payload; a null about text starts no fetch. The fetch redraws
	 * into the given object.
	 */
	public void onResume(WriterTO writerTO2) {
		if (!taskRunning) {
			if (writerTO2 != null && writerTO2.getAboutMe() != null
					&& writerTO2.getAboutMe().length() == 0) {
				if (LoginLibUtils.isConnected(context)) {
					LocalGetWriterProfileTask localGetWriterProfileTask = new LocalGetWriterProfileTask(
							userId, context, writerTO2);
					if (android.os.Build.VERSION.SDK_INT >= 11) {
						localGetWriterProfileTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					} else {
						localGetWriterProfileTask.execute(new Void[] {});
					}
				} else {
					Toast message = Toast.makeText(context,
							"Network not found. Please connect to internet.",
							Toast.LENGTH_SHORT);
					message.setGravity(Gravity.CENTER, 0, 0);
					message.show();
					if (loadingProgressBar != null) {
						loadingProgressBar.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Redraws every section from one profile object; it runs from the constructor with the initial
	 * data and again after a successful fetch with the merged data, so each setter has to tolerate
	 * repeated calls.
	 */
	private void resetViews(WriterTO writerTO) {
		setWriterProfieImageView(writerTO);
		setWriterProfileNameView(writerTO);
		setAboutWriterView(writerTO);
		setPointsTextView(writerTO);
		setWriterQuestionsTxtView(writerTO);
		setWriterAnswersTxtView(writerTO);
		setWriterLevel(writerTO);
		setLogoutTextView();
		setDiscussionDetailsLayout();
		// With showLogout and a known amount the wallet row is shown and a tap generates a
		// referral link; with showLogout but no amount it is hidden yet keeps its space; without
		// showLogout it is removed from the layout.
		if (showLogout) {
			if (writerTO != null && writerTO.getWalletAmount() != null) {
				walletLayout.setVisibility(View.VISIBLE);				
				walletTxt.setText("Wallet: Rs." + writerTO.getWalletAmount());
				walletLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						ReferralUtil.generateReferalLink(context);
					}
				});
			} else {
				walletLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			walletLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the copied temp file to the cropper with scaling on and a 1:1 aspect ratio, so the
	 * result is square; it returns to onActivityResult under REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage() {
		mFileTemp = new File(Environment.getExternalStorageDirectory(),
				TEMP_PHOTO_FILE_NAME);
		Intent intent = new Intent(context, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 1);
		intent.putExtra(CropImage.ASPECT_Y, 1);
		((Activity) context).startActivityForResult(intent,
				REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1, writing only the bytes actually read; neither
	 * stream is closed here.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private File mFileTemp;

	/**
	 * Two-step picture change, only on RESULT_OK and only for the owner: the chooser result is
	 * copied into mFileTemp and the cropper started on it; the crop result, when it carries a
	 * path, is decoded from mFileTemp, stored as the profile picture path, shown, and uploaded if
	 * the stored path is non-empty. Failures in either step are only logged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != ((Activity) context).RESULT_OK
				|| (!userLoginData.getUserId().equalsIgnoreCase(
						writerTO.getUserId()))) {
			return;
		}
		InputStream inputStream;
		FileOutputStream fileOutputStream;
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			try {
				inputStream = context.getContentResolver().openInputStream(
						data.getData());
				fileOutputStream = new FileOutputStream(mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {
				LoginLibUtils.printException(e);
			}
			break;
		case REQUEST_CODE_CROP_IMAGE:
			try {
				String path = data.getStringExtra(CropImage.IMAGE_PATH);
				if (path != null) {
					if (profileBitmap != null && (!profileBitmap.isRecycled())) {
					profileBitmap = null;
					}
				profileBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
				LoginTask.setUserProfilePicPath(context, path);
				writerProfileImageView.setImageBitmap(profileBitmap);
				String profilePic = LoginTask.getUserProfilePicPath(context);
				if (profilePic.length() > 0) {
					LoginTask.uploadImageToServer(context, profilePic);
				}
			}
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
		break;
		}
	}
	/**
	 * Two-pass decode: the first pass reads only the bounds, the second decodes with a
	 * power-of-two sample size so the longer side lands near 100 px. E.g. 1600 by 1200 gives ratio
	 * 16 and sample size 16, about 100 by 75; 250 by 200 gives ratio 2.5, sample size 2, 125 by
	 * 100. Returns null when the bounds cannot be read.
	 */
	public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
		InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
        double THUMBNAIL_SIZE = 100;
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The first stream was consumed by the bounds pass, so the content is opened again.
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
  }
    /**
     * Rounds the ratio down to an integer, then to the highest power of two not above it; a result
     * of 0 (ratio below 1) becomes 1. E.g. 2.5 gives 2, 7.9 gives 4, 16 gives 16.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio){
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if(k==0) return 1;
        else return k;
  }
}
