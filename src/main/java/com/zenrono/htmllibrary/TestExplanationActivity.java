/*
 * Displays the solutions of a finished test in a ViewPager, one question per page, with an
 * action-bar counter, a drawer grid of question buttons and bars sized by the correct, wrong and
 * unattempted counts. onCreate picks the test source, derives the unattempted count and builds the
 * pager and bars. onCreateOptionsMenu then builds the drawer and navigation views and shows
 * question 0. Every page change, whether by swipe, arrow or drawer tap, goes through openQuestion
 * or the pager listener into onQuestionChanged, which keeps currentQuestionIndex and the header
 * views in step. ErrorPopup sends a report about the current question through ReportTask.
 */
package com.zenrono.htmllibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.htmllibrary.adapter.TestQuestionExplanationAdapter;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_STATUS;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_TYPE;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.htmllibrary.util.TestViewUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;
import com.zenrono.loginlibrary.util.AdMobUtils;
import com.zenrono.loginlibrary.util.ReportTask;
import com.zenrono.loginlibrary.util.ReportTask.REPORT_TYPE;
import com.zenrono.videoserver.LocalVideoGalleryActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the solutions of a finished test one question per page. The test is read from the static
 * testTO of TestStarterKitActivity, or of DailyTestActivity when the first is null or the images
 * come from the server.
 */
public class TestExplanationActivity extends SherlockActivity {
    /**
     * Owns the question pages; openQuestion moves it, and its page listener feeds
     * onQuestionChanged.
     */
    private ViewPager questionViewPager;
    ArrayList<View> optionViewArray = new ArrayList<View>();
    ArrayList<View> optionWebViewArray = new ArrayList<View>();
    private RelativeLayout actionBarLayout;
    private boolean showShareIcon;
    /**
     * One label per question in list order, filled by setQuestionsLayout so that index i is
     * question i.
     */
    public TextView[] questionIndexTextViews;
    public View addToRevisionBtn;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout testStatusDrawerLayout;
    private View attemptedLayout;
    private View correctBackView;
    private TextView correctQuestionsCountTxt;
    private TextView unattemptedQuestionsCountTxt;
    private TextView wrongQuestionsCountTxt;
    private View unattemptedBackView;
    private View wrongBackView;
    /**
     * Correct and wrong counts arrive as intent extras, and the unattempted count is derived from
     * them in onCreate; resetStatusOfQuestionCount shows all three.
     */
    public int correctQuestionCount = 0;
    public int unattemptedQuestionCount = 0;
    public int wrongQuestionCount = 0;
    /**
     * Pixel width that one question adds to a status bar; set once in
     * setStatusOfQuestionCountViews.
     */
    private int singleItemWidth;
    private TestTO testTO;
    /**
     * Text colours by answer state: index 0 correct, 1 wrong, 2 unattempted.
     */
    private int[] statusColors;
    private View prevQuestion;
    private View nextQuestion;
    private boolean isDailyTest;
    private TextView addToRevisionBtnSubTxt;
    private TextView currentQuestionStatusTxt;
    /**
     * Total question count padded to two digits, used as the right-hand part of the action-bar
     * counter.
     */
    private String displayTotalCount;
    private ArrayList<TestQuestionTO> questionList;
    /**
     * Zero-based index of the page on screen; used by the arrows, the share link and the error
     * report.
     */
    private int currentQuestionIndex = 0;
    private boolean showImagesFromServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_test_explanation_layout);

        // If the intent has no extras, the RuntimeException is swallowed and the flag keeps its
        // default of false.
        try {
            showImagesFromServer = getIntent().getExtras().getBoolean("showImagesFromServer");
        } catch (RuntimeException e) {

        }

        try {
            showShareIcon = getIntent().getExtras().getBoolean("showShareIcon");
        } catch (RuntimeException e) {

        }
        AdMobUtils.loadBannerAd((ViewGroup) findViewById(R.id.adView), TestExplanationActivity.this);
        // Server images mean the daily test's solutions (DailyTestResultActivity), where a chapter
        // test's testTO may be left from before; isDailyTest records which source was used.
        testTO = showImagesFromServer ? null : TestStarterKitActivity.testTO;
        if (testTO == null) {
            testTO = com.zenrono.android.starterkit.activity.DailyTestActivity.testTO;
            isDailyTest = true;
        }
        // Built before any view uses it, because onQuestionChanged reads these colours by index.
        statusColors = new int[] { getResources().getColor(R.color.correctColor), getResources().getColor(R.color.wrongColor),
                Color.rgb(51, 51, 51) };
        // getInt returns 0 for a missing key, so absent counts are treated as zero.
        correctQuestionCount = getIntent().getExtras().getInt("correctQuestionCount");
        wrongQuestionCount = getIntent().getExtras().getInt("wrongQuestionCount");
        if (testTO != null && testTO.getQuestionList() != null) {
            // The unattempted count is whatever remains. For example, 20 questions with 12 correct
            // and 5 wrong leave 3 unattempted.
            unattemptedQuestionCount = testTO.getQuestionList().size() - correctQuestionCount - wrongQuestionCount;
            questionList = testTO.getQuestionList();
            if (questionList == null) {
                finish();
                return;
            }
            // Sets the shared scale values that setDrawer reads later through
            // LoginLibConstants.scaleX.
            LoginLibUtils.setScales(this);
            setPager();
            setStatusOfQuestionCountViews();

            LoginLibUtils.trackPageView(TestExplanationActivity.this, "Assesment Solutions Screen");

        } else {
            finish();
            return;
        }

    }

    /**
     * Attaches the explanation adapter and sends each selected page to onQuestionChanged, so the
     * header follows swipes as well as button taps.
     */
    private void setPager() {
        questionViewPager = (ViewPager) findViewById(R.id.questionViewPager);

        TestQuestionExplanationAdapter adapter = new TestQuestionExplanationAdapter(TestExplanationActivity.this, questionViewPager,
                questionList, testTO.getBookId(), showImagesFromServer);
        questionViewPager.setAdapter(adapter);
        questionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                onQuestionChanged(position);

            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    /**
     * Sizes three proportional bars from the attempted layout's fixed width. An empty list
     * finishes the activity before the division below can divide by zero.
     */
    private void setStatusOfQuestionCountViews() {
        attemptedLayout = findViewById(R.id.attemptedStatusLayout);
        View unattemptedStatusLayout = findViewById(R.id.unattemptedStatusLayout);
        View forReviewStatusLayout = findViewById(R.id.forReviewStatusLayout);

        TestViewUtils.getQuestionCountStausButton(attemptedLayout, this);
        TestViewUtils.getQuestionCountStausButton(unattemptedStatusLayout, this);
        TestViewUtils.getQuestionCountStausButton(forReviewStatusLayout, this);

        LayoutParams params = attemptedLayout.getLayoutParams();

        if (questionList.size() == 0) {
            finish();
            return;
        }

        // Integer division. For example, a 300 px layout and 20 questions give 15 px per question,
        // and any remainder is dropped.
        singleItemWidth = params.width / questionList.size();

        correctQuestionsCountTxt = (TextView) findViewById(R.id.attemptedQuestionsCountTxt);
        unattemptedQuestionsCountTxt = (TextView) findViewById(R.id.unattemptedQuestionsCountTxt);
        wrongQuestionsCountTxt = (TextView) findViewById(R.id.forReviewQuestionsCountTxt);
        correctBackView = findViewById(R.id.attemptedBackView);
        unattemptedBackView = findViewById(R.id.unattemptedBackView);
        wrongBackView = findViewById(R.id.forReviewBackView);

        resetStatusOfQuestionCount();

    }

    /**
     * Writes the three counts and stretches each back view to count times singleItemWidth. It is
     * public, so callers can change the counts and call it again.
     */
    public void resetStatusOfQuestionCount() {

        correctQuestionsCountTxt.setText(correctQuestionCount + "");
        unattemptedQuestionsCountTxt.setText(unattemptedQuestionCount + "");
        wrongQuestionsCountTxt.setText(wrongQuestionCount + "");

        // Set correct view width
        int attemptedWidth = (singleItemWidth * correctQuestionCount);
        // For example, with 15 px per question, 12 correct gives 180 px, 3 unattempted gives 45 px
        // and 5 wrong gives 75 px.
        int unattemptedWidth = singleItemWidth * unattemptedQuestionCount;
        int reviewWidth = singleItemWidth * wrongQuestionCount;

        LayoutParams params = correctBackView.getLayoutParams();
        params.width = attemptedWidth;
        correctBackView.setLayoutParams(params);

        LayoutParams unattemptedBackViewparams = unattemptedBackView.getLayoutParams();
        unattemptedBackViewparams.width = unattemptedWidth;
        unattemptedBackView.setLayoutParams(unattemptedBackViewparams);

        LayoutParams forReviewBackViewparams = wrongBackView.getLayoutParams();
        forReviewBackViewparams.width = reviewWidth;
        wrongBackView.setLayoutParams(forReviewBackViewparams);

    }

    /**
     * Called from onCreateOptionsMenu. It makes the drawer the screen width less 60 scaled units,
     * then builds the question grid and the navigation views.
     */
    private void setDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        testStatusDrawerLayout = (RelativeLayout) findViewById(R.id.testStatusDrawerLayout);
        LayoutParams layoutParams = testStatusDrawerLayout.getLayoutParams();
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels - (60f * LoginLibConstants.scaleX));
        testStatusDrawerLayout.setLayoutParams(layoutParams);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        setQuestionsLayout();
        setNavigationBtn();
    }

    /**
     * Toggles the status drawer. The null check covers calls made before setDrawer has run.
     */
    private void showDrawerAdapter() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(testStatusDrawerLayout)) {
                mDrawerLayout.closeDrawer(testStatusDrawerLayout);
            } else {
                mDrawerLayout.openDrawer(testStatusDrawerLayout);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shares a link built from the zero-based question index, the topic id (or the test id when
     * the topic is empty) and an md5 of the index concatenated with that id. For example, index 3
     * and topic "t9" hash the string "3t9".
     */
    private void shareCurrentQuestion() {
        String topicId = testTO.getTopicId();

        if (topicId == null || topicId.length() == 0) {
            topicId = testTO.getTestId();
        }
        final String md5 = LoginLibUtils.md5(currentQuestionIndex + topicId);
        LoginLibUtils.shareText("http://questions.example/web/topic/shareQuestion/" + currentQuestionIndex + "/" + topicId + "/" + md5 + "/" + LoginLibUtils.getGroupId(this),
                TestExplanationActivity.this, "Check this question");
    }

    /**
     * Order matters here. setDrawer assigns prevQuestion, nextQuestion and the answer labels, and
     * currentQuestionStatusTxt is assigned just below, so onQuestionChanged(0) can only run after
     * both.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBarLayout = (RelativeLayout) View.inflate(this, R.layout.test_solutions_custom_action_bar, null);;
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setDisplayHomeAsUpEnabled(false);

        setDrawer();

        View checkTestStatusView = actionBarLayout.findViewById(R.id.checkTestStatusView);
        currentQuestionStatusTxt = (TextView) actionBarLayout.findViewById(R.id.currentQuestionStatusTxt);

        final int totalQuestionCount = questionList.size();
        displayTotalCount = totalQuestionCount + "";
        // Pads to two digits, so 7 questions show as "07".
        if (totalQuestionCount < 10) {
            displayTotalCount = "0" + displayTotalCount;
        }
        currentQuestionStatusTxt.setText("01/" + displayTotalCount);
        View shareQuestionTxtView = findViewById(R.id.shareQuestionTxtView);
        shareQuestionTxtView.setVisibility(View.VISIBLE);
        shareQuestionTxtView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareCurrentQuestion();
            }
        });

        checkTestStatusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDrawerAdapter();

            }
        });

        onQuestionChanged(0);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds the drawer grid in rows of five inflated from question_single_row, one coloured "Qn"
     * label per question, each opening its question when tapped.
     */
    private void setQuestionsLayout() {

        questionIndexTextViews = new TextView[questionList.size()];

        LinearLayout solutionLayout = (LinearLayout) findViewById(R.id.solutionLayout);

        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        if (widthPixels > 600) {
            widthPixels = 600;
        }

        int itemWidth = widthPixels / 5;
        // Text size in inches is the screen width in inches divided by 28, clamped to 0.08–0.11
        // and then scaled by 1.2. For example, 1080 px at an xdpi of 420 gives about 0.092, which
        // becomes about 0.110.
        float fontSizeForChapter = (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().xdpi) / 28f;

        if (fontSizeForChapter > 0.11f) {
            fontSizeForChapter = 0.11f;
        }

        else if (fontSizeForChapter < 0.08f) {
            fontSizeForChapter = 0.08f;
        }

        fontSizeForChapter = fontSizeForChapter * (1.2f);

        LinearLayout[] layouts = new LinearLayout[questionList.size() % 5 == 0 ? questionList.size() : (questionList.size() + 1)];

        int currentLayout = -1;

        for (int loopIndex = 0; loopIndex < questionList.size(); loopIndex++) {
            // A new row starts at every multiple of five, so question indexes 0–4 go in row 0 and
            // 5–9 in row 1.
            if (loopIndex % 5 == 0) {
                currentLayout++;
                layouts[currentLayout] = (LinearLayout) View.inflate(this, R.layout.question_single_row, null);
                solutionLayout.addView(layouts[currentLayout]);
            }

            // Looks up the slot id by name in the row. For example, loopIndex 7 gives 7 % 5 + 1 =
            // 3, so "question3" in the second row.
            int questionTextId = getResources().getIdentifier("id/question" + (loopIndex % 5 + 1), null, getPackageName());
            final TextView textView = (TextView) layouts[currentLayout].findViewById(questionTextId);
            questionIndexTextViews[loopIndex] = textView;

            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.rgb(50, 50, 50));
            // Attempted questions get the correct or wrong colour according to the answer check;
            // every other status gets the unattempted colour.
            if (questionList.get(loopIndex).getStatus() == QUESTION_STATUS.ATT) {
                if (questionList.get(loopIndex).isHasUserAnsweredCorrectly())
                    textView.setBackgroundColor(getResources().getColor(R.color.correctColor));
                else
                    textView.setBackgroundColor(getResources().getColor(R.color.wrongColor));
            }

            else {
                textView.setBackgroundColor(getResources().getColor(R.color.unattemptedColor));
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForChapter);
            textView.setGravity(Gravity.CENTER);
            textView.setText("Q" + (loopIndex + 1));

            // A final copy is needed so each listener keeps its own index rather than the loop
            // variable.
            final int questionIndex = loopIndex;
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The drawer closes first, then the pager jumps without animation.
                    mDrawerLayout.closeDrawer(testStatusDrawerLayout);
                    openQuestion(questionIndex, false);

                }
            });
        }
    }

    private void showReportErrorPopup(TestQuestionTO question) {
        ErrorPopup errorPopup = new ErrorPopup(TestExplanationActivity.this, question);
        errorPopup.show();
    }

    /**
     * The previous arrow starts hidden because question 0 is shown first. The answer-label layout
     * opens the error-report popup for the current question.
     */
    private void setNavigationBtn() {
        prevQuestion = findViewById(R.id.prevQuestion);
        prevQuestion.setVisibility(View.INVISIBLE);
        TestViewUtils.setArrowSize(prevQuestion, this);

        nextQuestion = findViewById(R.id.nextQuestion);
        TestViewUtils.setArrowSize(nextQuestion, this);

        addToRevisionBtn = findViewById(R.id.addToRevisionBtnMainTxt);

        View addToRevisionBtnLayout = findViewById(R.id.addToRevisionBtnLayout);
        addToRevisionBtnLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TestQuestionTO questionTO = questionList.get(currentQuestionIndex);
                showReportErrorPopup(questionTO);
            }
        });

        addToRevisionBtnSubTxt = (TextView) findViewById(R.id.addToRevisionBtnSubTxt);

        TestViewUtils.setAddToRevisionNewSize((TextView) addToRevisionBtn, addToRevisionBtnLayout, addToRevisionBtnSubTxt, this);

        prevQuestion.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // openQuestion ignores out-of-range indexes, so these taps need no bounds check of
                // their own.
                openQuestion(currentQuestionIndex - 1, true);
            }
        });

        nextQuestion.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openQuestion(currentQuestionIndex + 1, true);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps currentQuestionIndex only for an in-range index. It then sets arrow visibility
     * (previous hidden on the first question, next hidden on the last), the zero-padded counter,
     * and the user's answer with its correctness colour.
     */
    private void onQuestionChanged(int index) {

        if (index >= 0 && index < questionList.size())
            currentQuestionIndex = index;

        if (currentQuestionIndex == 0) {
            prevQuestion.setVisibility(View.INVISIBLE);
        }

        else if (currentQuestionIndex == questionList.size() - 1) {
            prevQuestion.setVisibility(View.VISIBLE);
        }

        else {
            prevQuestion.setVisibility(View.VISIBLE);
        }

        if (currentQuestionIndex == questionList.size() - 1) {
            nextQuestion.setVisibility(View.INVISIBLE);
        } else {
            nextQuestion.setVisibility(View.VISIBLE);
        }

        // The current number is padded the same way as the total. For example, index 4 of 12 reads
        // "05/12".
        if (currentQuestionIndex + 1 < 10) {
            currentQuestionStatusTxt.setText("0" + (currentQuestionIndex + 1) + "/" + displayTotalCount);
        } else {
            currentQuestionStatusTxt.setText((currentQuestionIndex + 1) + "/" + displayTotalCount);
        }

        String ansTxt = "";

        if (questionList.get(index).getStatus() == QUESTION_STATUS.ATT) {

            if (questionList.get(currentQuestionIndex).getType() == QUESTION_TYPE.FILL) {
                ansTxt = questionList.get(currentQuestionIndex).getUserAnswerForFill();
            }

            else {
                // option indexes are shown as letters (0 -> A)
                for (int answerIndex = 0; answerIndex < questionList.get(currentQuestionIndex).getUserAnswers().size(); answerIndex++) {
                    // Each stored answer is an option index held as a string. It is turned into a
                    // letter and prefixed with a comma, so ["0","2"] builds ",A,C".
                    ansTxt = ansTxt
                            + ","
                            + ((char) (Integer.parseInt((String) (questionList.get(currentQuestionIndex).getUserAnswers().get(answerIndex))) + 65));
                }
                // Drops the leading comma, so ",A,C" becomes "A,C".
                ansTxt = ansTxt.substring(1);
            }

            ((TextView) addToRevisionBtn).setText("YOUR ANS: " + ansTxt);

            // The label and the suffix share one colour from statusColors: 0 for correct, 1 for
            // incorrect.
            if (questionList.get(currentQuestionIndex).isHasUserAnsweredCorrectly()) {

                ((TextView) addToRevisionBtn).setTextColor(statusColors[0]);
                addToRevisionBtnSubTxt.setTextColor(statusColors[0]);
                addToRevisionBtnSubTxt.setText("(CORRECT)");
            }

            else {
                ((TextView) addToRevisionBtn).setTextColor(statusColors[1]);
                addToRevisionBtnSubTxt.setTextColor(statusColors[1]);
                addToRevisionBtnSubTxt.setText("(INCORRECT)");
            }
        }

        else {
            ((TextView) addToRevisionBtn).setTextColor(statusColors[2]);
            addToRevisionBtnSubTxt.setTextColor(statusColors[2]);
            ((TextView) addToRevisionBtn).setText("UNATTEMPTED");
            addToRevisionBtnSubTxt.setText("");
        }

    }

    /**
     * Moving the pager fires onPageSelected, which calls onQuestionChanged. This method therefore
     * only checks bounds and leaves the header to the listener.
     */
    private void openQuestion(int index, boolean smoothScroll) {

        if (index >= 0 && index < questionList.size())
            questionViewPager.setCurrentItem(index, smoothScroll);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Popup that asks why the current question is wrong, then sends the chosen reason and an
     * optional user message as an MCQ report.
     */
    @SuppressLint("NewApi")
    private class ErrorPopup extends GeneralPopup {

        private RadioGroup radioGroup;

        public ErrorPopup(Context context, TestQuestionTO question) {
            super(context);
            setPopupWidthAndHeight(700, 800);
        }

        @Override
        protected ViewGroup createView() {
            ViewGroup viewGroup = (ViewGroup) View.inflate(context, R.layout.test_report_error, null);
            // Kept in a field so the yes handler can read the checked reason later.
            radioGroup = (RadioGroup) viewGroup.findViewById(R.id.radioGroup);
            setButtonView(viewGroup);
            return viewGroup;
        }

        private void setButtonView(View view) {
            final View noBtn = view.findViewById(R.id.noBtn);
            final View yesBtn = view.findViewById(R.id.yesBtn);

            noBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getCheckedRadioButtonId returns -1 when nothing is checked, so the report is
                    // held back until a reason is picked.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    if (selectedId == -1) {
                        LoginLibUtils.showToastInCenter(context, "Please select one reason.");
                        return;
                    }
                    String reportMessage = "";
                    // Any checked button other than these two leaves the reason empty.
                    if (selectedId == R.id.radioBtn1)
                        reportMessage = "Incorrect Question";
                    else if (selectedId == R.id.radioBtn2)
                        reportMessage = "Incorrect Answer";

                    EditText optionalMsgEdt = (EditText) findViewById(R.id.optionalMsgEdt);
                    // Non-empty text is appended after the reason. For example, "Incorrect Answer,
                    // User Message: option B is right".
                    if (optionalMsgEdt.getText() != null && optionalMsgEdt.getText().toString() != null && optionalMsgEdt.getText().toString().length() > 0) {
                        String optionalText = optionalMsgEdt.getText().toString();
                        reportMessage += ", User Message: " + optionalText;
                    }

                    // The number sent is the zero-based index, the same value used in the share
                    // link, with the same topic-to-test-id fallback.
                    String mcqNum = currentQuestionIndex + "";
                    String mcqTopicId = testTO.getTopicId();
                    if (mcqTopicId == null || mcqTopicId.length() == 0)
                        mcqTopicId = testTO.getTestId();
                    String mcqBookId = testTO.getBookId();

                    HashMap<String, String> customParams = new HashMap<String, String>();
                    customParams.put("mcqNum", mcqNum);
                    customParams.put("mcqMsg", reportMessage);
                    customParams.put("mcqTopicId", mcqTopicId);
                    customParams.put("mcqBookId", mcqBookId);

                    ReportTask reportTask = new ReportTask(REPORT_TYPE.MCQ, customParams, context);
                    // From API 11, executeOnExecutor with THREAD_POOL_EXECUTOR lets the report run
                    // in parallel with other tasks; earlier releases use plain execute.
                    if (Build.VERSION.SDK_INT >= 11)
                        reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        reportTask.execute();
                    // The popup closes right after the task starts, without waiting for the report
                    // result.
                    dismiss();
                }
            });
        }
    }

    /**
     * Opens an image viewer whose class is loaded by name once and cached in a shared static
     * field. If imageData or its image name is missing, nothing starts.
     */
    public void imageInteractiveObjectClicked(ImageData imageData) {
        if (InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY == null) {
            try {
                InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY = Class.forName("com.zenrono.reader.pdf.ImageActivity");

            } catch (ClassNotFoundException e) {
                e.printStackTrace();

            }
        }

        Intent intent = new Intent(this, InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY);
        if (imageData == null || imageData.getImage() == null) {
            return;
        }

        String downloadedFilePath = FileUtils.getRootPathOfChapter(TestExplanationActivity.this, testTO.getBookId());
        downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
        // The file path is the book's chapter root, without its zip part, followed by /images/ and
        // the image name. The bare name is also sent as "newPath".
        String path = downloadedFilePath + "/" + "images" + "/" + imageData.getImage();
        String name = testTO.getTestName();

        intent.putExtra("path", path);
        intent.putExtra("newPath", imageData.getImage());
        intent.putExtra("name", name);

        startActivity(intent);
    }

    /**
     * Starts the local video gallery with the videos and the book, user and project ids taken from
     * the current test.
     */
    public void videoGalleryInteractiveObjectClicked(ArrayList<VideoData> imageDatas) {

        Intent intent = new Intent(this, LocalVideoGalleryActivity.class);
        intent.putExtra("videoDatas", imageDatas);
        intent.putExtra("bookId", testTO.getBookId());
        intent.putExtra("userId", testTO.getUserId());
        intent.putExtra("projectId", testTO.getProjectId());

        startActivity(intent);
    }
}
