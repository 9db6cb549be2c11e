/*
 * Contract for recording lesson progress against a known total number of steps.
 */
package com.zenrono.pdflibrary.viewHandler;

import com.zenrono.commonlibrary.page.data.GSLessonProgress;

import java.io.Serializable;

public interface LessonProgressHandler extends Serializable
{

	void updateLessonProgress(GSLessonProgress gSLessonProgress,
			int totalNumberOfSteps);
}
