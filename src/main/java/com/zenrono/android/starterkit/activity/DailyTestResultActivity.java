/*
 * Shows a daily test's result screen: a two-page score and rank pager, a link to the solutions,
 * and sharing of a screenshot of the window. onCreate picks one of three modes from the intent
 * extras. In the first, results are fetched from the server for a test id taken from a
 * notification payload or from today's stored data. In the second, a previous test is rebuilt from
 * a serialized extra. In the third, the test just finished, already held in the static testTO
 * field, is scored locally and submitted. Both fetching and submitting run on background tasks,
 * whose callbacks fill rank, totalUsers, msg and nextDaySubject before setPercentileValues pushes
 * them to the pager adapter. setLayout must run before any setup that touches the views it looks
 * up.
 */
package com.zenrono.android.starterkit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.gson.Gson;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.adapter.DailyTestScorePagerAdapter;
import com.zenrono.android.starterkit.process.GetPrevDailyTestDetailTask;
import com.zenrono.htmllibrary.to.PrevTestTO;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DailyTestResultActivity extends SherlockActivity implements ShareActionProvider.OnShareTargetSelectedListener {
	private TextView todayResultsTxtView;
	private TextView msgTxtView;

	private ViewPager resultPager;
	private View seeSolutionsTxtLayout;
	private TextView seeSolutionsTxt;
	private View seeSolutionsArrow;

	private String percentile;
	/**
	 * Shared with other activities through this static reference. It is cleared in onDestroy, so
	 * code that runs later sees null.
	 */
	public static TestTO testTO;

	private MenuItem unfollowItem;
	private Bitmap bitmapFromView;
	private Uri uri;
	private ShareActionProvider mShareActionProvider;

	private DailyTestScorePagerAdapter adapter;
	private String totalUsers;
	private String rank;
	private View testDeatailLoadingBar;
	private View tryViewLayout;
	private double totalScore;
	private double userScore;
	private boolean showResults;
	private String json;
	private String testId;
	/**
	 * Set only when a notification payload opened the screen, so that setPager jumps straight to
	 * the rank page.
	 */
	private boolean openedFromJson;

	private View resultCompleteLayout;
	private ImageView shareIcon;
	private boolean prevTest = false;

	private PrevTestTO prevTestTO;

	/**
	 * True whenever results come from the server (showResults or a previous test), so
	 * onTestDataAvailable does not submit the answers a second time.
	 */
	private boolean dataAlreadySubmitted;

	/**
	 * Receives the fetched test details. The onSuccess parameter shadows the static testTO field,
	 * so inside onSuccess the bare name means the fetched object.
	 */
	GetPrevDailyTestDetailTask.GetPrevDailyTestDetailTaskListener dailyTestDetailTaskListener = new GetPrevDailyTestDetailTask.GetPrevDailyTestDetailTaskListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onSuccess(TestTO testTO) {
			// The static field is null once onDestroy has run, and then the fetched result is
			// dropped instead of touching a finished activity.
			if (DailyTestResultActivity.testTO == null) {
				return;
			}
			// In results mode the header and pager were deferred until now, because the static
			// testTO held only an id before the fetch.
			if (showResults) {
				onInitialSetupDataAvailable();
			}
			if (testTO.getQuestionList() == null || testTO.getQuestionList().size() == 0) {
				testDeatailLoadingBar.setVisibility(View.GONE);
				tryViewLayout.setVisibility(View.VISIBLE);
				LoginLibUtils.showToastInCenter(DailyTestResultActivity.this, "Something went wrong. Please try again later.");
				return;
			}
			testDeatailLoadingBar.setVisibility(View.GONE);
			tryViewLayout.setVisibility(View.GONE);
			// Rank and class size are kept only when both are positive. Otherwise the server's
			// message and next subject are shown in their place.
			if(testTO.getTotalStudents() > 0 && testTO.getRank() > 0) {
				rank = testTO.getRank()+""; 
				totalUsers = testTO.getTotalStudents()+"";
			} else {
				msg = testTO.getMsg();
				nextDaySubject = testTO.getNextDaySubject();
			}
			
			// Scoring must run before setPercentileValues, because scoring writes the user and
			// total marks that the adapter receives.
			onTestDataAvailable();
			setPercentileValues();
		}

		@Override
		public void onFailed() {
			// Only results mode has a retry layout to show. In other modes only a toast is shown,
			// and the locally computed score stays on screen.
			if (showResults) {
				testDeatailLoadingBar.setVisibility(View.GONE);
				tryViewLayout.setVisibility(View.VISIBLE);
				LoginLibUtils.showToastInCenter(DailyTestResultActivity.this, "Unable to get results. Please try again.");
			} else {
				LoginLibUtils.showToastInCenter(DailyTestResultActivity.this, "Unable to get rank. Please try again.");
			}

		}
	};
	private int totalQuestionCount;
	private int correctQuestionCount;
	private int wrongQuestionCount;
	private int notAttemptedQuestionCount;
	private String shareText = "";
	private String shareSubject = "";

	private String userCorrectAnsJson = "";
	private String userAnswersJson = "";
	private String msg = "";
	private String nextDaySubject = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SherlockActivity) this).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.daily_test_result_layout);
		testDeatailLoadingBar = findViewById(R.id.testDeatailLoadingBar);
		tryViewLayout = findViewById(R.id.tryViewLayout);
		resultCompleteLayout = findViewById(R.id.resultCompleteLayout);

		// Tapping the retry layout repeats the same detail fetch with the current testTO.
		tryViewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadTestDetails();
			}
		});

		// Runs before any sizing below, all of which reads LoginLibConstants.scaleY.
		LoginLibUtils.setScales(this);

		// getExtras() returns null when the intent has no extras, and the resulting exception is
		// caught, leaving showResults false.
		try {
			showResults = getIntent().getExtras().getBoolean("showResults");
		} catch (RuntimeException e) {

		}
		try {
			json = getIntent().getExtras().getString("pushNotificationJson");
			// A non-empty notification payload forces results mode.
			if (json != null && json.length() > 0) {
				openedFromJson = true;
				showResults = true;
			}
		} catch (RuntimeException e) {

		}

		if (showResults) {
			dataAlreadySubmitted = true;
			resultCompleteLayout.setVisibility(View.GONE);
			// Both branches build a TestTO that carries only the test id. The name, questions and
			// marks arrive later through the detail fetch.
			if (json != null && json.length() > 0) {
				parseJson(json);

				testTO = new TestTO();
				if (testId != null && testId.length() > 0) {
					testTO.setTestId(testId);
				} else {
					finish();
				}
			} else {
				testId = LoginLibUtils.getMessageForTodaysTest(this, "testId");
				testTO = new TestTO();
				if (testId != null && testId.length() > 0) {
					testTO.setTestId(testId);
				} else {
					finish();
				}
			}
		} else {
			// With no test handed over through the static field, the screen is showing an earlier
			// test, passed in as the "prevTestTO" extra.
			if (testTO == null) {
				prevTest = true;
				dataAlreadySubmitted = true;

				try {
					prevTestTO = (PrevTestTO) getIntent().getExtras().getSerializable("prevTestTO");
				} catch (RuntimeException e) {
					try {
						finish();
					} catch (RuntimeException e2) {
						finish();
					}
					return;
				}

				try {
					testTO = new TestTO();
					testTO.setTestId(prevTestTO.getTestId());
					testTO.setTestName(prevTestTO.getName());
					testTO.setTestDate(prevTestTO.getDate());
					testTO.setUserScore(prevTestTO.getScore());
					testTO.setTotalMarks(prevTestTO.getTotalScore());
					// The status is set to attempted so that the test is treated like one the user
					// has just taken.
					testTO.setTestStatus(TestTO.TEST_STATUS.ATT);
				} catch (RuntimeException e) {
					try {
						finish();
					} catch (RuntimeException e2) {
						finish();
					}
					return;
				}
			} else {
				// The caller filled the static testTO with the test just taken, so today's
				// practice task is recorded as completed.
				LoginLibUtils.putTaskCompletedForToday(this, true, "practice", 1);
				testTO.setTestStatus(TestTO.TEST_STATUS.ATT);
			}
		}

		setLayout();
		
		// Outside results mode, testTO already has its name and questions, so the header and pager
		// are built at once.
		if(!showResults) {
			onInitialSetupDataAvailable();
		}
		
		if (showResults) {
			loadTestDetails();
		} else if (prevTest) {
			// For a previous test the solutions link stays hidden until the details arrive.
			// onTestDataAvailable then makes it visible.
			seeSolutionsTxtLayout.setVisibility(View.INVISIBLE);
			loadTestDetails();
		} else {
			// testTO != null===> already completed test during the day
			onTestDataAvailable();
		}
	}

	/**
	 * Builds the visible result area. Every step uses views found in setLayout and reads the
	 * static testTO, so both must be ready.
	 */
	private void onInitialSetupDataAvailable() {
		resultCompleteLayout.setVisibility(View.VISIBLE);
		setTodayResultTxtView();
		setMsgTxtView();
		setPager();
		setSeeSolutionsTxtLayout();
	}

	/**
	 * Stores the payload's testId in the field as a side effect. Malformed JSON is logged and
	 * leaves testId unchanged.
	 */
	private String parseJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("testId")) {
				testId = jsonObject.getString("testId");
			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
		return LoginLibUtils.getGroupId(DailyTestResultActivity.this) + "";
	}

	@Override
	protected void onDestroy() {
		testTO = null;
		super.onDestroy();
	}

	/**
	 * Scores the questions first. The submit step then reads the correctness flags and marks that
	 * the scoring step wrote.
	 */
	private void onTestDataAvailable() {
		setCorrectQuestionCount();
		seeSolutionsTxtLayout.setVisibility(View.VISIBLE);
		if(!dataAlreadySubmitted) {
			getUserCorrectAnsJson();
			loadLocalUpdateDataToServer();
		}
	}

	/**
	 * From API 11 the default execute() runs tasks one after another, so the thread pool executor
	 * is used to let this task run alongside others.
	 */
	public void loadLocalUpdateDataToServer() {
		LocalUpdateDataToServer updateTask = new LocalUpdateDataToServer(this);

		if (Build.VERSION.SDK_INT >= 11) {
			updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			updateTask.execute();
		}
	}

	@SuppressWarnings("deprecation")
	private void loadTestDetails() {
		if (LoginLibUtils.isConnected(this)) {
			if (showResults) {
				testDeatailLoadingBar.setVisibility(View.VISIBLE);
				tryViewLayout.setVisibility(View.GONE);
			}

			GetPrevDailyTestDetailTask detailTask = new GetPrevDailyTestDetailTask(DailyTestResultActivity.this, testTO, dailyTestDetailTaskListener);
			if (Build.VERSION.SDK_INT >= 11) {
				detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				detailTask.execute();
			}
		} else {
			LoginLibUtils.showToastInCenter(this, "Please connect to internet to get rank.");
		}
	}

	/**
	 * Wires the share action provider to a prepared intent and sets the action bar color and
	 * title. Previous tests get the test date in the title, and the current test gets a fixed
	 * label.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.daily_test_result_menu, menu);

		MenuItem item = menu.findItem(R.id.menu_item_share);
		mShareActionProvider = (ShareActionProvider) item.getActionProvider();
		mShareActionProvider.setOnShareTargetSelectedListener(this);
		setShareIntent(getDefaultShareIntent());


		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(243, 87, 97)));
		if(prevTestTO != null) {
			LoginLibUtils.setActionBarTitle(testTO.getTestDate()+"'s result", actionBar, this);
		} else {
			LoginLibUtils.setActionBarTitle("Today's result", actionBar, this);
		}
		return super.onCreateOptionsMenu(menu);
	}

	// Call to update the share intent
	private void setShareIntent(Intent shareIntent) {
		if (mShareActionProvider != null && shareIntent != null) {
			mShareActionProvider.setShareIntent(shareIntent);
		}
	}

	/**
	 * Builds an image share intent from a screenshot of the whole window. If the capture throws,
	 * the intent keeps the image type but has only the subject and text. If no Uri comes back, the
	 * type becomes text/plain.
	 */
	private Intent getDefaultShareIntent() {
		setShareTextAndSubject();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		try {
			bitmapFromView = LoginLibUtils.getBitmapFromView(((SherlockActivity) this).getWindow().getDecorView());
		} catch(RuntimeException e) {
			return intent;
		}
		uri = LoginLibUtils.getImageUri(bitmapFromView, this);
		if (uri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		} else {
			intent.setType("text/plain");
		}
		// The bitmap is recycled only after getImageUri has used it.
		bitmapFromView.recycle();

		return intent;
	}

	private void setLayout() {

		todayResultsTxtView = (TextView) findViewById(R.id.todayResultsTxtView);
		resultPager = (ViewPager) findViewById(R.id.resultPager);
		seeSolutionsTxtLayout = findViewById(R.id.seeSolutionsTxtLayout);
		seeSolutionsTxt = (TextView) findViewById(R.id.seeSolutionsTxt);
		seeSolutionsArrow = findViewById(R.id.seeSolutionsArrow);
		msgTxtView = (TextView) findViewById(R.id.msgTxtView);
		shareIcon = (ImageView) findViewById(R.id.shareIcon);

		View resultPagerLayout = findViewById(R.id.resultPagerLayout);
		// The share icon captures a new screenshot on every tap, so the shared image matches the
		// current page.
		shareIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setShareTextAndSubject();
				Bitmap bitmapFromView = LoginLibUtils.getBitmapFromView(((SherlockActivity) DailyTestResultActivity.this).getWindow().getDecorView());
				LoginLibUtils.shareImage(bitmapFromView, shareText, DailyTestResultActivity.this, shareSubject);
				bitmapFromView.recycle();
			}
		});

	}

	/**
	 * Both share paths call this first, so the text and subject are filled in before they are
	 * read.
	 */
	private void setShareTextAndSubject() {
		shareText = "https://play.google.com/store/apps/details?id=" + getPackageName();
		shareSubject = "Check My Rank";
	}

	/**
	 * Height and text size scale with scaleY. For example, at scaleY 0.5 the height is 100 px and
	 * the text is 20 px.
	 */
	private void setSeeSolutionsTxtLayout() {
		RelativeLayout.LayoutParams seeSolutionsTxtLayoutParams = (RelativeLayout.LayoutParams) seeSolutionsTxtLayout.getLayoutParams();
		seeSolutionsTxtLayoutParams.height = (int) (200.0f * LoginLibConstants.scaleY);

		float todayResultsTxtViewSize = 40.0f * LoginLibConstants.scaleY;
		seeSolutionsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, todayResultsTxtViewSize);

		seeSolutionsTxtLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Solutions open only after questions have loaded. Before that a toast is shown
				// instead.
				if (testTO == null || testTO.getQuestionList() == null || testTO.getQuestionList().size() == 0) {
					LoginLibUtils.showToastInCenter(DailyTestResultActivity.this, "No questions");
					return;
				}
				startExplanationActivity();
			}
		});
	}

	/**
	 * Scores every question and writes the totals back onto testTO. A question marked not
	 * attempted adds its positive marks to the total only. An attempted one adds to the total and
	 * then gains its positive marks or loses its negative marks. For example, three questions at
	 * +4/−1 with one right, one wrong and one skipped give userScore 3.0 and totalScore 12.0.
	 * Questions with any other status count toward neither total.
	 */
	private void setCorrectQuestionCount() {
		correctQuestionCount = 0;
		wrongQuestionCount = 0;
		notAttemptedQuestionCount = 0;
		userScore = 0.0;
		totalScore = 0.0;
		if (testTO == null) {
			finish();
			return;
		}
		ArrayList<TestQuestionTO> questionList = testTO.getQuestionList();

		totalQuestionCount = questionList.size();
		for (int i = 0; i < totalQuestionCount; i++) {

			if (questionList.get(i).getStatus() == TestQuestionTO.QUESTION_STATUS.NA) {
				notAttemptedQuestionCount++;
				totalScore += questionList.get(i).getPositiveMarks();
				continue;
			} else if (questionList.get(i).getStatus() == TestQuestionTO.QUESTION_STATUS.ATT) {
				TestQuestionTO questionTO = questionList.get(i);

				// Fill-in answers match when the strings are equal ignoring case, or when both
				// parse to the same number, so "2.50" matches "2.5". A failed parse leaves the
				// answer unmarked.
				if (questionTO.getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
					if (questionTO.getMatchStr().equalsIgnoreCase(questionTO.getUserAnswerForFill())) {
						questionTO.setHasUserAnsweredCorrectly(true);
					} else {
						try {
							Double userAns = Double.parseDouble(questionTO.getUserAnswerForFill().trim());
							Double ans = Double.parseDouble(questionTO.getMatchStr().trim());
							if (userAns.doubleValue() == ans.doubleValue()) {
								questionTO.setHasUserAnsweredCorrectly(true);
							}
						} catch (RuntimeException e) {
						}
					}
				} else {
					ArrayList<String> userAnswers = questionTO.getUserAnswers();
					ArrayList<String> answers = questionTO.getAnswers();
					// Both lists are sorted in place so that the chosen options match regardless
					// of order. For example, user ["2","0"] equals answer ["0","2"].
					Collections.sort(userAnswers);
					Collections.sort(answers);

					if (userAnswers.equals(answers)) {
						questionTO.setHasUserAnsweredCorrectly(true);
					}

				}

				totalScore += questionList.get(i).getPositiveMarks();
				if (questionList.get(i).isHasUserAnsweredCorrectly()) {
					userScore += questionList.get(i).getPositiveMarks();
					correctQuestionCount++;
				} else {
					wrongQuestionCount++;
					userScore -= questionList.get(i).getNegativeMarks();
				}
			}
		}

		testTO.setUserScore(userScore+"");
		testTO.setTotalMarks(totalScore+"");

	}

	/**
	 * Opens the explanation screen found by class name and hands testTO over through
	 * DailyTestActivity's static field, with the counts sent as extras. If the class cannot be
	 * loaded, the exception is caught and nothing opens.
	 */
	private void startExplanationActivity() {
		try {
			Class explanationActivityClass = Class.forName("com.zenrono.htmllibrary.TestExplanationActivity");
			Intent intent = new Intent(this, explanationActivityClass);

			DailyTestActivity.testTO = testTO;

			intent.putExtra("correctQuestionCount", correctQuestionCount);
			intent.putExtra("wrongQuestionCount", wrongQuestionCount);
			intent.putExtra("unAttemptedQuestionCount", notAttemptedQuestionCount);
			intent.putExtra("showImagesFromServer", true);
			intent.putExtra("showShareIcon", true);
			startActivity(intent);
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the test name with a 40·scaleY px text size and a 60·scaleY top margin. At scaleY 1.5
	 * these are 60 px and 90 px.
	 */
	private void setTodayResultTxtView() {
		float todayResultsTxtViewSize = 40.0f * LoginLibConstants.scaleY;
		if (todayResultsTxtView == null) {
			todayResultsTxtView = (TextView) findViewById(R.id.todayResultsTxtView);
		}
		todayResultsTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, todayResultsTxtViewSize);
		todayResultsTxtView.setText(testTO.getTestName());

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) todayResultsTxtView.getLayoutParams();
		lp.topMargin = (int) (60.0f * LoginLibConstants.scaleY);

	}

	private void setMsgTxtView() {
		float todayResultsTxtViewSize = 40.0f * LoginLibConstants.scaleY;
		msgTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, todayResultsTxtViewSize);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgTxtView.getLayoutParams();
		lp.topMargin = (int) (60.0f * LoginLibConstants.scaleY);
	}

	/**
	 * Sizes the pager frame to 620·scaleY and the pager to 640·scaleY. At scaleY 0.5 these are 310
	 * px and 320 px. It then creates the adapter that setPercentileValues needs, so this must run
	 * before any rank update.
	 */
	private void setPager() {
		View resultPagerLayout = findViewById(R.id.resultPagerLayout);
		RelativeLayout.LayoutParams resultPagerLayoutParams = (RelativeLayout.LayoutParams) resultPagerLayout.getLayoutParams();
		resultPagerLayoutParams.topMargin = (int) (40 * LoginLibConstants.scaleY);
		resultPagerLayoutParams.width = (int) (620.0f * LoginLibConstants.scaleY);
		resultPagerLayoutParams.height = (int) (620.0f * LoginLibConstants.scaleY);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) resultPager.getLayoutParams();
		lp.width = (int) (640.0f * LoginLibConstants.scaleY);
		lp.height = (int) (640.0f * LoginLibConstants.scaleY);

		// Adds the positive marks of each question already flagged correct onto userScore, then
		// stores the result on testTO.
		if (testTO.getQuestionList() != null) {
			for (int i = 0; i < testTO.getQuestionList().size(); i++) {
				TestQuestionTO questionTO = testTO.getQuestionList().get(i);
				if (questionTO.isHasUserAnsweredCorrectly()) {
					userScore += questionTO.getPositiveMarks();
				}
			}
			testTO.setUserScore(userScore + "");
		}
		adapter = new DailyTestScorePagerAdapter(DailyTestResultActivity.this, testTO);

		// Set the adapter
		resultPager.setAdapter(adapter);
		final View page1 = findViewById(R.id.page1);
		final View page2 = findViewById(R.id.page2);

		resultPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean imageGenerated;

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPageSelected(int arg0) {
				// Page 0 is the score page. Selecting any other page refreshes the rank values
				// before the indicators are swapped.
				if (arg0 == 0) {
					page1.setBackgroundResource(R.drawable.daily_test_score_current_page_indicator);
					page2.setBackgroundResource(R.drawable.daily_test_score_not_current_page_indicator);
				} else {
					setPercentileValues();

					page1.setBackgroundResource(R.drawable.daily_test_score_not_current_page_indicator);
					page2.setBackgroundResource(R.drawable.daily_test_score_current_page_indicator);
				}
			}

		});
		setPercentileValues();

		if (openedFromJson) {
			resultPager.setCurrentItem(1);
		}
	}

	@SuppressWarnings("deprecation")
	private void setPercentileValues() {
		if (rank == null || rank.length() == 0) {
			rank = "-";
		}
		if (totalUsers == null || totalUsers.length() == 0) {
			totalUsers = "-";
		}
		
		// When a rank has been stored for today, the stored next-day subject is shown. Otherwise
		// the message held in the field is shown.
		if(!LoginLibUtils.getMessageForTodaysTest(this, "rank").equals("")) {
			nextDaySubject = LoginLibUtils.getMessageForTodaysTest(this, "nextDaySubject");
			if(nextDaySubject != null && nextDaySubject.length() > 0) {
				msgTxtView.setText("Tomorrow's Test - " + nextDaySubject);
			}
		} else {
			msgTxtView.setText(msg);
		}
		msgTxtView.setVisibility(View.VISIBLE);
		adapter.setRankValues(rank, totalUsers, testTO.getUserScore(), testTO.getTotalMarks());

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	};

	@SuppressLint("NewApi")
	private void getUserCorrectAnsJson() {
		ArrayList<String> list = new ArrayList<String>();
		userCorrectAnsJson = "";
		for (int i = 0; i < testTO.getQuestionList().size(); i++) {
			if (testTO.getQuestionList().get(i).isHasUserAnsweredCorrectly()) {
				userCorrectAnsJson += ",1";
			} else {
				userCorrectAnsJson += ",0";
			}

			if (testTO.getQuestionList().get(i).getStatus() == TestQuestionTO.QUESTION_STATUS.ATT) {
				if (testTO.getQuestionList().get(i).getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
					list.add(testTO.getQuestionList().get(i).getUserAnswerForFill());

				} else {
					String temp = "";
					for (int j = 0; j < testTO.getQuestionList().get(i).getUserAnswers().size(); j++) {
						// option index 0 becomes 'A', 1 becomes 'B', ...
						char c = (char) (Integer.parseInt(testTO.getQuestionList().get(i).getUserAnswers().get(j)) + 65);
						temp += ("," + c);
					}
					// Drops the leading comma, so option indices "0" and "2" become "A,C".
					temp = temp.substring(1);
					list.add(temp);

				}
			} else {
				list.add("###-1###");
			}

		}
		userCorrectAnsJson = userCorrectAnsJson.substring(1);
		Gson gson = new Gson();
		userAnswersJson = gson.toJson(list, ArrayList.class);
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
		setShareIntent(getDefaultShareIntent());
		return false;
	}

	/**
	 * Submits the locally scored test in the background and then refreshes the rank display on the
	 * UI thread.
	 */
	private class LocalUpdateDataToServer extends AsyncTask<Void, Integer, Void> {
		private Context context;

		public LocalUpdateDataToServer(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (testTO == null) {
				return;
			}
			setPercentileValues();

		}

		@Override
		protected Void doInBackground(Void... params) {
			requestCallback();
			return null;
		}

		/**
		 * Posts the score, flags, answers and times as form fields. Any exception is logged and
		 * reported as false, which leaves the fields unchanged.
		 */
		private boolean requestCallback() {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("topicId", testTO.getTestId()));
				nameValuePairs.add(new BasicNameValuePair("userScore", userScore + ""));
				nameValuePairs.add(new BasicNameValuePair("userCorrectArr", userCorrectAnsJson));
				// This is double division, so a zero totalScore gives NaN or Infinity rather than
				// an exception. For example, 3.0 out of 12.0 sends "25.0".
				nameValuePairs.add(new BasicNameValuePair("percentage", (userScore * 100.0 / totalScore) + ""));

				nameValuePairs.add(new BasicNameValuePair("answers", userAnswersJson));
				nameValuePairs.add(new BasicNameValuePair("time", testTO.getTimeTaken() + ""));
				// totalTime is scaled by 60000, so a value of 2 is sent as 120000.
				nameValuePairs.add(new BasicNameValuePair("totalTime", (testTO.getTotalTime() * 60000) + ""));
				nameValuePairs.add(new BasicNameValuePair("courseId", LoginLibUtils.getGroupId(DailyTestResultActivity.this) + ""));
				String response = new LoginLibUtils().getDataFromWeb(context, "https://backend.testservice.example/mobile/testaday/submitTest", nameValuePairs, -1L, true, 5);
				parseJSON(response);
				return true;
			} catch (Exception e) {
				LoginLibUtils.printException(e);
				return false;
			}
		}

		/**
		 * Only keys present in the response overwrite the fields. Rank, message and next subject
		 * are also stored for today, which setPercentileValues later reads.
		 */
		private void parseJSON(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.has("percentile"))
					percentile = jsonObject.getInt("percentile") + "";

				if (jsonObject.has("total"))
					totalUsers = jsonObject.getInt("total") + "";

				if (jsonObject.has("rank")) {
					rank = jsonObject.getInt("rank") + "";
					LoginLibUtils.putMessageForTodaysTest(context, "rank", rank);
				}
				
				if(jsonObject.has("msg")) {
					msg = jsonObject.getString("msg");
					LoginLibUtils.putMessageForTodaysTest(context, "msg", msg);
				}
				
				if(jsonObject.has("nextDaySubject")) {
					nextDaySubject = jsonObject.getString("nextDaySubject");
					LoginLibUtils.putMessageForTodaysTest(context, "nextDaySubject", nextDaySubject);
				}

			} catch (JSONException e) {
				LoginLibUtils.printException(e);
			}
		}
	}
}
