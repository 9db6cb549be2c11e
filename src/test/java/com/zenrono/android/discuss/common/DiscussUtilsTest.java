/*
 * Checks that DiscussUtils keeps a questions-asked count per subject: a read starts at 0, each set
 * call returns the new count, and another subject's count stays at 0.
 */
package com.zenrono.android.discuss.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscussUtilsTest {

    @Test
    public void questionsAskedAreCountedPerSubjectWithinTheHour() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so nothing is counted yet and the first
        // read gives 0.
        assertEquals(0, DiscussUtils.getQuestionAskedCount(context, "maths"));
        assertEquals(1, DiscussUtils.setQuestionAskedCount(context, "maths"));
        assertEquals(2, DiscussUtils.setQuestionAskedCount(context, "maths"));
        assertEquals(2, DiscussUtils.getQuestionAskedCount(context, "maths"));
        assertEquals(0, DiscussUtils.getQuestionAskedCount(context, "physics"));
    }
}
