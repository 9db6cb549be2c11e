/*
 * Decides in onCreate whether it is scoring a just-finished attempt or redisplaying a stored one,
 * then fills the same score views either way. The fresh path scores the shared static
 * TestStarterKitActivity.testTO in place and writes the rounded score and the total under
 * scoreKey. The reopened path parses the test again, installs it as the shared testTO for the
 * solutions screen and reads the score back. The fields hold the counts and scores that the views
 * and the solutions intent read after scoring.
 */
package com.zenrono.htmllibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.htmllibrary.util.TestResultViewUtils;
import com.zenrono.htmllibrary.util.TestViewUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The result of a chapter's test. Right after TestStarterKitActivity it scores TestStarterKitActivity.testTO
 * and stores the score and its total marks (putUserScore, putTotalScore), so that the chapter opens here
 * next time; reopened, it shows the stored score (getLastTestScore) of the test lesson. Solutions:
 * TestExplanationActivity; the test can be taken again through TestInstructionActivity.
 */
public class TestResultActivity extends SherlockActivity {

    private TestTO testTO;
    private int correctQuestionCount;
    private int wrongQuestionCount;
    private int notAttemptedQuestionCount;
    private double userScore;
    private double totalScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_result_layout);
        LoginLibUtils.setScales(this);
        String bookId = getIntent().getStringExtra("current_open_book_book_id");
        testTO = TestStarterKitActivity.testTO;
        // A fresh attempt is one marked ATT, not yet scored (userScore null) and for the book in
        // this intent; scoring sets userScore, so a second onCreate for the same attempt takes the
        // stored path and does not store it twice.
        if (testTO != null && testTO.getTestStatus() == TestTO.TEST_STATUS.ATT && testTO.getUserScore() == null
                && bookId != null && bookId.equals(testTO.getBookId())) {
            setCorrectQuestionCount();
            // The stored user score is an int, so it is rounded: 2.5 becomes 3 and -0.5 becomes 0.
            LoginLibUtils.putUserScore(this, scoreKey(), (int) Math.round(userScore), UserSelection.TEST);
            LoginLibUtils.putTotalScore(this, scoreKey(), totalScore);
        } else {
            // Reopened: the test's questions (for the solutions) and the stored score.
            testTO = TestStarterKitActivity.loadTest(this, getIntent());
            // Replaces the shared test so TestExplanationActivity shows this lesson's questions.
            TestStarterKitActivity.testTO = testTO;
            if (testTO == null) {
                LoginLibUtils.showToastInCenter(this, "No questions");
                finish();
                return;
            }
            // Computes totalScore from the newly parsed questions; the userScore it adds up is
            // overwritten by the stored value just below.
            setCorrectQuestionCount();
            TestScoreTO query = new TestScoreTO();
            query.setBookId(bookId);
            // Mirrors scoreKey: the lesson id with loadTopic, otherwise the chapter-test topic
            // "0".
            query.setTopicId(getIntent().hasExtra("loadTopic") ? testTO.getTopicId() : "0");
            userScore = LoginLibUtils.getLastTestScore(this, query).getUserScore();
            // Kept as text on the test, as on the fresh path, for the screens that read testTO.
            testTO.setUserScore(userScore + "");
            // Only the score is stored: the counts of the earlier attempt are not known.
            findViewById(R.id.countsLayout).setVisibility(View.GONE);
        }
        getSupportActionBar().setTitle(testTO.getTestName());
        ((TextView) findViewById(R.id.testNameTxt)).setText(testTO.getTestName());
        ((TextView) findViewById(R.id.scoreTxt)).setText(formatMarks(userScore) + "/" + formatMarks(totalScore));
        ((TextView) findViewById(R.id.correctCountTxt)).setText("Correct: " + correctQuestionCount);
        ((TextView) findViewById(R.id.wrongCountTxt)).setText("Wrong: " + wrongQuestionCount);
        ((TextView) findViewById(R.id.unattemptedCountTxt)).setText("Not attempted: " + notAttemptedQuestionCount);
        TestResultViewUtils.setRankTextSize((TextView) findViewById(R.id.scoreTxt), this);
        TextView solutionsBtn = (TextView) findViewById(R.id.viewSolutionsBtn);
        TestViewUtils.getButton(solutionsBtn);
        solutionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExplanationActivity();
            }
        });
        TextView takeTestBtn = (TextView) findViewById(R.id.takeTestAgainBtn);
        TestViewUtils.getTakeAnotherTestButton(takeTestBtn);
        takeTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getIntent());
                intent.setClass(TestResultActivity.this, TestInstructionActivity.class);
                startActivity(intent);
                finish();
            }
        });
        LoginLibUtils.trackPageView(this, "Chapter Test Result");
    }

    /**
     * The chapter's test (CustomLoadPDFTask, topic "0") is stored under the book id, a lesson
     * chosen among several (MultipleTestViewAdapter, loadTopic) under book id and lesson id, as
     * getLastTestScore reads them.
     */
    private String scoreKey() {
        // Example: book "b1" with lesson id 4 gives "b1_4" when loadTopic is present, otherwise
        // just "b1".
        if (getIntent().hasExtra("loadTopic")) {
            return testTO.getBookId() + "_" + testTO.getTopicId();
        }
        return testTO.getBookId();
    }

    /**
     * As DailyTestResultActivity scores: a fill-in answer is right when it matches the text
     * ignoring case or the same number; picked options when, sorted, they equal the answers.
     * Right adds the question's positive marks, wrong takes its negative marks; not attempted adds
     * nothing. The total is the sum of the positive marks.
     */
    private void setCorrectQuestionCount() {
        // Adds into the fields rather than resetting them, so it runs once per onCreate.
        ArrayList<TestQuestionTO> questionList = testTO.getQuestionList();
        for (TestQuestionTO questionTO : questionList) {
            // Every question counts toward the total, whether attempted or not.
            totalScore += questionTO.getPositiveMarks();
            if (questionTO.getStatus() != TestQuestionTO.QUESTION_STATUS.ATT) {
                notAttemptedQuestionCount++;
                continue;
            }
            // Reset first so a flag left from an earlier scoring does not carry over.
            questionTO.setHasUserAnsweredCorrectly(false);
            if (questionTO.getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
                // Null answers become empty strings and both sides are trimmed, so " Paris "
                // matches "paris".
                String userAnswer = questionTO.getUserAnswerForFill() == null ? "" : questionTO.getUserAnswerForFill().trim();
                String matchStr = questionTO.getMatchStr() == null ? "" : questionTO.getMatchStr().trim();
                if (matchStr.equalsIgnoreCase(userAnswer)) {
                    questionTO.setHasUserAnsweredCorrectly(true);
                } else {
                    try {
                        // Numeric fallback: "3.0" and "3" differ as text but parse equal; text
                        // that is not a number throws, and the answer stays wrong.
                        questionTO.setHasUserAnsweredCorrectly(Double.parseDouble(userAnswer) == Double.parseDouble(matchStr));
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (questionTO.getAnswers() != null) {
                // Sorting copies leaves the question's own lists in their order; picks b,a against
                // answers a,b compare equal.
                ArrayList<String> userAnswers = new ArrayList<String>(questionTO.getUserAnswers());
                ArrayList<String> answers = new ArrayList<String>(questionTO.getAnswers());
                Collections.sort(userAnswers);
                Collections.sort(answers);
                questionTO.setHasUserAnsweredCorrectly(userAnswers.equals(answers));
            }
            // A question that is neither a fill question nor has answers stays false and counts as
            // wrong.
            if (questionTO.isHasUserAnsweredCorrectly()) {
                correctQuestionCount++;
                userScore += questionTO.getPositiveMarks();
            } else {
                wrongQuestionCount++;
                // Example: with marks of +2 and -0.5, one right answer and one wrong answer give 2
                // - 0.5 = 1.5.
                userScore -= questionTO.getNegativeMarks();
            }
        }
        testTO.setUserScore(userScore + "");
        // The total goes onto the test as formatted text, e.g. 10.0 becomes "10".
        testTO.setTotalMarks(formatMarks(totalScore));
    }

    /**
     * Whole marks without a fraction: 3.0 is "3", 2.5 stays "2.5".
     */
    static String formatMarks(double marks) {
        return marks == (long) marks ? "" + (long) marks : "" + marks;
    }

    private void startExplanationActivity() {
        Intent intent = new Intent(this, TestExplanationActivity.class);
        // The counts go as extras; the questions themselves come from the shared static testTO.
        intent.putExtra("correctQuestionCount", correctQuestionCount);
        intent.putExtra("wrongQuestionCount", wrongQuestionCount);
        intent.putExtra("showImagesFromServer", false);
        intent.putExtra("showShareIcon", true);
        startActivity(intent);
    }
}
