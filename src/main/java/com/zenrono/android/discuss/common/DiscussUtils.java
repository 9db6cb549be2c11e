/*
 * Shared helpers: one starts a frame animation set as a view's background. The other two keep a
 * per-subject count of questions asked in the current clock hour, in a private SharedPreferences
 * file named after the subject.
 */
package com.zenrono.android.discuss.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DiscussUtils {

    
    public static void setProgressAnimation(View progressBar) {
	// The background must be an AnimationDrawable or null; null leaves it unstarted. The start is
	// posted to the view's queue, so it runs after this call returns.
	final AnimationDrawable mailAnimation = (AnimationDrawable)progressBar.getBackground();
	progressBar.post(new Runnable() {
	    @Override
	    public void run() {
		if (mailAnimation != null) {
		    mailAnimation.start();
		}
	    }
	});
	
    }
    
    public static int getQuestionAskedCount(Context context, String subject) {
	Context appContext = context.getApplicationContext();
	SharedPreferences sharedPr = appContext.getSharedPreferences("questionCount_" + subject,
		Context.MODE_PRIVATE);
	GregorianCalendar calendar = new GregorianCalendar();
	
	// Counts are keyed by hour of day and day of year; a miss clears stale entries
	int count = sharedPr.getInt(calendar.get(Calendar.HOUR_OF_DAY) + "_"
		+ calendar.get(Calendar.DAY_OF_YEAR), 0);
	// At 2 pm on day 45 the key is 14_45; an hour with no questions yet also clears the file.
	if(count == 0){
	    SharedPreferences.Editor editor = sharedPr.edit();
	    editor.clear();
	    editor.commit();
	}
	return count;
    }
    
    public static int setQuestionAskedCount(Context context, String subject) {
	Context appContext = context.getApplicationContext();
	SharedPreferences sharedPr = appContext.getSharedPreferences("questionCount_" + subject,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPr.edit();
	GregorianCalendar calendar = new GregorianCalendar();
	int count = sharedPr.getInt(calendar.get(Calendar.HOUR_OF_DAY) + "_"
		+ calendar.get(Calendar.DAY_OF_YEAR), 0);
	// Returns the incremented count, so the first question in an hour gives 1.
	editor.putInt(calendar.get(Calendar.HOUR_OF_DAY) + "_" + calendar.get(Calendar.DAY_OF_YEAR), ++count);
	editor.commit();
	return count;
    }
}
