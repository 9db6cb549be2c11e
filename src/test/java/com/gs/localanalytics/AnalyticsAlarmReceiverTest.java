/*
 * Checks the library end to end under Robolectric. The Analytics singleton is reset, and two
 * events are tracked under a user. The test then fires the repeating alarm the library scheduled
 * by hand, and polls the backend rule's onboarding area and the analytics preferences until the
 * send has happened.
 */
package com.gs.localanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.zenrono.bookstore.Screens;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.OnboardingEndpoints;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The local analytics: events are stored as they happen, and the alarm the library sets sends them
 * all, the first one too, to the server, which empties the store.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAlarmReceiverTest {

	/**
	 * A fresh backend per test, whose onboarding area records the events posted to it.
	 */
	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshLibrary() throws Exception {
		// the library is a process-wide singleton: this test's application starts it anew
		Field instance = Analytics.class.getDeclaredField("analytics");
		instance.setAccessible(true);
		// The first argument is null because the field is static; the next getInstance then builds
		// a new instance.
		instance.set(null, null);
	}

	@Test
	public void theAlarmSendsTheStoredEventsFromTheFirstOn() throws Exception {
		Analytics.getInstance(context).setCurrentUser("u7");
		LoginLibUtils.trackPageView(context, "New Intro Screen");
		LoginLibUtils.trackPageView(context, "New Login Screen");

		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		// Sending the alarm's PendingIntent runs its receiver now instead of an hour later.
		alarm.operation.send();

		final OnboardingEndpoints onboarding = backend.server().area(OnboardingEndpoints.class);
		// Sending happens off the test thread, so the test polls rather than asserting at once.
		Screens.waitFor("the events sent", () -> !onboarding.events("u7").isEmpty());
		List<JSONObject> events = onboarding.events("u7");
		// Both events arrive, in the order tracked, so the first stored one is sent as well.
		assertEquals(2, events.size());
		assertEquals("New Intro Screen", events.get(0).getJSONObject("eventParams").getString("screen"));
		assertEquals("New Login Screen", events.get(1).getJSONObject("eventParams").getString("screen"));
		// sent events leave the store; the user stays
		Screens.waitFor("the store emptied", () -> !context.getSharedPreferences("analytics", Context.MODE_PRIVATE).contains("event0"));
		// The empty-string default makes a removed user id fail here.
		assertEquals("u7", context.getSharedPreferences("analytics", Context.MODE_PRIVATE).getString("userId", ""));
		assertFalse(context.getSharedPreferences("analytics", Context.MODE_PRIVATE).contains("event1"));
	}
}
