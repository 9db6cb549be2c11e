/*
 * Parses the test through TestStarterKitActivity.loadTest only to display its figures; the test
 * screen parses it again from the forwarded intent, so both read the same extras. A missing or
 * empty test ends this screen with a toast before any view is filled.
 */
package com.zenrono.htmllibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.htmllibrary.util.TestViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Before a chapter's test: its questions, time and marks, and the button that starts it
 * (TestStarterKitActivity, with the extras this screen was opened with).
 */
public class TestInstructionActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_instruction_layout);
        LoginLibUtils.setScales(this);
        TestTO test = TestStarterKitActivity.loadTest(this, getIntent());
        // loadTest returns null when the lesson, its topic, its content or its questions are
        // missing.
        if (test == null) {
            LoginLibUtils.showToastInCenter(this, "No questions");
            finish();
            return;
        }
        getSupportActionBar().setTitle(test.getTestName());
        // Total marks are the sum of each question's positive marks, and negative marks do not
        // lower the shown total; e.g. questions worth 2, 2 and 1 give "5 marks".
        double marks = 0;
        for (int i = 0; i < test.getQuestionList().size(); i++) {
            marks += test.getQuestionList().get(i).getPositiveMarks();
        }
        ((TextView) findViewById(R.id.testNameTxt)).setText(test.getTestName());
        ((TextView) findViewById(R.id.questionCountTxt)).setText(test.getQuestionList().size() + " questions");
        ((TextView) findViewById(R.id.totalTimeTxt)).setText(test.getTotalTime() > 0 ? test.getTotalTime() + " minutes" : "No time limit");
        ((TextView) findViewById(R.id.totalMarksTxt)).setText(TestResultActivity.formatMarks(marks) + " marks");
        TextView instructionTxt = (TextView) findViewById(R.id.instructionTxt);
        TestViewUtils.setInstFontSize(instructionTxt);
        TextView takeTestBtn = (TextView) findViewById(R.id.takeTestBtn);
        TestViewUtils.getTakeTestButton(takeTestBtn, (int) (90 * LoginLibConstants.scaleY));
        takeTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying the intent keeps every extra (book content, handler, loadTopic), so the
                // test screen loads the same lesson.
                Intent intent = new Intent(getIntent());
                intent.setClass(TestInstructionActivity.this, TestStarterKitActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack before the test begins.
                finish();
            }
        });
        LoginLibUtils.trackPageView(this, "Chapter Test Instructions");
    }
}
