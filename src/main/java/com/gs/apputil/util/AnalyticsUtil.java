/*
 * Turns a category, action, label and value into one local analytics Event, with the category as
 * its name and the other three as string parameters, and records it against the activity.
 */
package com.gs.apputil.util;

import android.app.Activity;

import com.gs.localanalytics.Analytics;
import com.gs.localanalytics.Event;

import java.util.HashMap;

/**
 * Records the onboarding screens' events in the local analytics store, which sends them on.
 */
public class AnalyticsUtil {

	public static void trackEvent(Activity activity, String category, String action, String label, long value) {
		Event event = new Event();
		event.eventName = category;
		event.eventParams = new HashMap<String, String>();
		event.eventParams.put("action", action);
		event.eventParams.put("label", label);
		// The number is kept as text because the parameter map holds strings only.
		event.eventParams.put("value", String.valueOf(value));
		Analytics.getInstance(activity.getApplicationContext()).recordEvent(activity, event);
	}
}
