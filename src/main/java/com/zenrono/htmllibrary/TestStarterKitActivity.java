/*
 * Runs one timed test screen. loadTest turns the intent's extras into a TestTO, which is published
 * in the static testTO field for the result and solutions screens. The navigation buttons move
 * currentQuestion through showQuestion, which redraws through the adapter and refreshes the status
 * line from the question statuses. submitTest, reached from the button or the countdown, stamps
 * the time taken and the ATT status, then hands the same intent to TestResultActivity.
 */
package com.zenrono.htmllibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.htmllibrary.adapter.TestStarterKitQuestionAdapter;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_STATUS;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.htmllibrary.util.TestParserUtil;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.zenrono.reader.pdf.ImageActivity;

/**
 * A chapter's test, taken one question at a time: the test lesson's topic (extras of
 * TestInstructionActivity, which are those CustomLoadPDFTask sends) is read through the
 * commonHandler and TestParserUtil into testTO; the time is totalTime minutes. It ends on submit or
 * when the time is up, and opens TestResultActivity with the same extras.
 */
public class TestStarterKitActivity extends TestStarterKitParentActivity {

    /**
     * The test being taken or last taken, read by TestResultActivity and TestExplanationActivity.
     */
    public static TestTO testTO;

    private TestStarterKitQuestionAdapter adapter;
    /**
     * Index of the shown question; it changes only through showQuestion, which keeps it within the
     * list.
     */
    private int currentQuestion;
    /**
     * Wall-clock start in milliseconds, set just before the first question shows; timeTaken is
     * measured from it.
     */
    private long startTime;
    /**
     * Null when the test has no time limit; both submitTest and onDestroy check for that.
     */
    private CountDownTimer countDownTimer;
    private TextView questionNumberTxt;
    private TextView attemptedTxt;
    private TextView timerTxt;
    private View prevQuestion;
    private View nextQuestion;

    /**
     * The test lesson of the intent (extra loadTopic, else the first lesson) parsed into a TestTO,
     * or null when the lesson has no test content.
     */
    public static TestTO loadTest(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        GSBookContent bookContent = (GSBookContent) extras.get("bookContent");
        String bookId = extras.getString("current_open_book_book_id");
        // An index into the lesson list, not a lesson id; when absent, the first lesson is used.
        int loadTopic = extras.getInt("loadTopic", 0);
        if (bookContent == null || bookContent.getLessonList() == null || bookContent.getLessonList().size() <= loadTopic) {
            return null;
        }
        GSLesson lesson = bookContent.getLessonList().get(loadTopic);
        if (lesson.getTopicArray() == null || lesson.getTopicArray().isEmpty()) {
            return null;
        }
        // Only the first topic of the lesson is read as the test.
        GSTopic topic = lesson.getTopicArray().get(0);
        CommonHandler commonHandler = (CommonHandler) extras.get("commonHandler");
        // When the content is not in memory, the handler is asked to load it into this topic; the
        // second check returns null if it is still not there.
        if (topic.getTopicContent() == null && commonHandler != null) {
            commonHandler.getTopicFromDatabase(topic);
        }
        if (topic.getTopicContent() == null) {
            return null;
        }
        TestTO test = TestParserUtil.parseTestJsonUtil(context, topic, bookId);
        // An empty question list is treated like missing content, so every caller shows "No
        // questions".
        if (test.getQuestionList().isEmpty()) {
            return null;
        }
        test.setBookId(bookId);
        // The lesson id becomes the topic id that scoreKey and the stored score lookup use.
        test.setTopicId("" + lesson.getLessonId());
        test.setTestName(lesson.getLessonTitle());
        test.setUserId(extras.getString("userId"));
        test.setProjectId(extras.getString("projectId"));
        return test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_starter_kit_view);
        LoginLibUtils.setScales(this);
        // Replaces any earlier test in the static field, so the result and solutions screens see
        // this attempt.
        testTO = loadTest(this, getIntent());
        if (testTO == null) {
            LoginLibUtils.showToastInCenter(this, "No questions");
            finish();
            return;
        }
        getSupportActionBar().setTitle(testTO.getTestName());
        questionNumberTxt = (TextView) findViewById(R.id.questionNumberTxt);
        attemptedTxt = (TextView) findViewById(R.id.attemptedMarksTxt);
        timerTxt = (TextView) findViewById(R.id.timerTxtView);
        prevQuestion = findViewById(R.id.prevQuestion);
        nextQuestion = findViewById(R.id.nextQuestion);
        adapter = new TestStarterKitQuestionAdapter(this, testTO.getQuestionList(), testTO.getBookId(),
                testTO.isEqualMarks(), (ViewGroup) findViewById(R.id.testQuestionContainer));
        prevQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showQuestion ignores indexes out of range, so Previous on the first question
                // does nothing.
                showQuestion(currentQuestion - 1);
            }
        });
        nextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestion(currentQuestion + 1);
            }
        });
        findViewById(R.id.submitTestBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTest();
            }
        });
        // Set before the timer starts, so timeTaken covers the whole countdown.
        startTime = System.currentTimeMillis();
        showQuestion(0);
        if (testTO.getTotalTime() > 0) {
            // totalTime is in minutes; multiplying by the long 60000L avoids int overflow, e.g. 30
            // minutes gives 1,800,000 ms, ticking each second.
            countDownTimer = new CountDownTimer(testTO.getTotalTime() * 60000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    // Shows the minutes and seconds left, e.g. 125 seconds as "02:05".
                    timerTxt.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                }

                @Override
                public void onFinish() {
                    LoginLibUtils.showToastInCenter(TestStarterKitActivity.this, "Time is up.");
                    // When time runs out, the test is submitted with whatever is answered, the
                    // same as the button.
                    submitTest();
                }
            };
            countDownTimer.start();
        }
        LoginLibUtils.trackPageView(this, "Chapter Test");
    }

    private void showQuestion(int index) {
        if (index < 0 || index >= testTO.getQuestionList().size()) {
            return;
        }
        currentQuestion = index;
        adapter.instantiateItem(index);
        prevQuestion.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        nextQuestion.setVisibility(index < testTO.getQuestionList().size() - 1 ? View.VISIBLE : View.INVISIBLE);
        // Refreshed on every move, so the number and the attempted counts match the shown
        // question.
        setCheckResultStatus();
    }

    /**
     * Shows the question number and how many questions, worth how many marks, are attempted.
     */
    public void setCheckResultStatus() {
        int attempted = 0;
        double marks = 0;
        for (TestQuestionTO questionTO : testTO.getQuestionList()) {
            if (questionTO.getStatus() == QUESTION_STATUS.ATT) {
                attempted++;
                marks += questionTO.getPositiveMarks();
            }
        }
        int total = testTO.getQuestionList().size();
        // Shown one-based, e.g. index 0 of 10 reads "Q 1/10".
        questionNumberTxt.setText("Q " + (currentQuestion + 1) + "/" + total);
        attemptedTxt.setText("Attempted " + attempted + "/" + total + " (" + TestResultActivity.formatMarks(marks) + " marks)");
    }

    private void submitTest() {
        // correctAnswerShown blocks a second submit, such as the timer finishing after the button
        // was pressed.
        if (correctAnswerShown) {
            return;
        }
        correctAnswerShown = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        testTO.setTimeTaken(System.currentTimeMillis() - startTime);
        // Marks the attempt so that TestResultActivity, which also requires an unset userScore,
        // scores it rather than showing a stored score.
        testTO.setTestStatus(TestTO.TEST_STATUS.ATT);
        // The same extras go along so the result screen can reload the lesson and build its score
        // key.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, TestResultActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from submitting after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * An image of a question (WebAppInterface), opened from the chapter's images folder.
     */
    public void imageInteractiveObjectClicked(ImageData imageData) {
        if (imageData == null || imageData.getImage() == null) {
            return;
        }
        // The path is the root from getRootPathOfChapterWithoutZip plus "/images/" and the file
        // name, e.g. "a.png" gives root + "/images/a.png".
        String root = FileUtils.getRootPathOfChapterWithoutZip(FileUtils.getRootPathOfChapter(this, testTO.getBookId()));
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("path", root + "/images/" + imageData.getImage());
        intent.putExtra("newPath", imageData.getImage());
        intent.putExtra("name", testTO.getTestName());
        startActivity(intent);
    }
}
