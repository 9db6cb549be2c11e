/*
 * Holds the answer-lock flag that the chapter test's question screen shares with its adapter, and
 * dims the system bars on devices that support it.
 */
package com.zenrono.htmllibrary;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The screen a chapter test's questions are answered on (TestStarterKitQuestionAdapter draws
 * them into it). Once the test is submitted the answers are frozen: correctAnswerShown.
 */
public class TestStarterKitParentActivity extends SherlockActivity {

    /**
     * True once the answers may no longer change; the question adapter then ignores touches.
     */
    public boolean correctAnswerShown;

    /**
     * Dims the system bars while the user picks an option.
     */
    @TargetApi(14)
    public void setupLowProfileWindow() {
        // The low-profile flag exists only from API level 14, so older devices skip the call and
        // keep normal bars.
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
