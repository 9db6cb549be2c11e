/*
 * Tests that the app's reminder notifications are armed with AlarmManager by the screens that arm
 * them, fire through their receivers, and show the texts the test backend serves. Each test starts
 * from an empty backend; loadTexts seeds a group's push texts and waits until
 * LoadNotificationsTask has stored them. Alarms are driven through Robolectric's
 * ShadowAlarmManager: fire sends a reminder's broadcast directly, while fireNextAlarm checks that
 * the next queued alarm targets the expected receiver about the expected delay ahead, advances the
 * clock to it and fires it. latest then picks the newest posted notification, and tap follows its
 * content or action PendingIntent into the screen it names.
 */
package com.zenrono.reader.pushnotifications;

import static com.zenrono.android.coursestore.PushDeliveryTest.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gs.localanalytics.AnalyticsAlarmReceiver;
import com.zenrono.android.discuss.AskQuestionActivity;
import com.zenrono.android.discuss.DiscussionActivity;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.bookstore.BookSplashActivity;
import com.zenrono.bookstore.Screens;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.PushEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The five reminders: armed where the app arms them, fired through their manifest receivers, with the backend's texts. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmsTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	/**
	 * The Robolectric application of the running test; its alarm manager and posted notifications
	 * are what the tests inspect.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Moves the clock to the next alarm, which must be for the receiver and due after the delay, and fires it. (The
	 * alarm is only peeked: getNextScheduledAlarm takes it off the queue, and fireAlarm then refuses it with
	 * IllegalArgumentException.)
	 */
	static void fireNextAlarm(Context context, Class<?> receiver, long delay) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm's PendingIntent must carry an explicit component naming the receiver, so a
		// different alarm that is due sooner fails here.
		assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// How far ahead the alarm is due; an alarm armed a day ahead a little earlier gives
		// slightly under 86,400,000 ms.
		long wait = alarm.triggerAtTime - System.currentTimeMillis();
		// Allows a minute either way for time spent between arming and checking; with delay 60000,
		// any wait from 1 to 119,999 ms passes.
		assertTrue(Math.abs(wait - delay) < 60000);
		// The clock moves to the due time before firing, so whatever the receiver arms next is
		// measured from then; for example, the registration reminder's second alarm comes out a
		// day after this point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
		alarms.fireAlarm(alarm);
		Screens.idle();
	}

	/**
	 * True once the queue is empty, for example after a reminder has shown its last text and armed
	 * nothing further.
	 */
	static boolean noAlarm(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() == null;
	}

	/** The first run of a reminder: the broadcast its alarm sends (the launcher arms it a day ahead). */
	static void fire(Context context, Class<?> receiver) {
		// The explicit Intent reaches the receiver as its alarm would, but no alarm has to be
		// queued or taken from the queue for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		context.sendBroadcast(new Intent(context, receiver));
		Screens.idle();
	}

	/**
	 * Throws NullPointerException for a notification without a title, and for the null that latest
	 * returns when nothing was posted.
	 */
	static String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	/** The notification posted last. */
	static Notification latest(Context context) {
		// Chooses by the when timestamp; on a tie the one listed first stays, since only a
		// strictly greater when replaces it.
		Notification latest = null;
		for (Notification notification : notifications(context)) {
			if (latest == null || notification.when > latest.when) {
				latest = notification;
			}
		}
		return latest;
	}

	/** Taps a notification's action (or the notification itself, -1) and opens the screen it names. */
	static Activity tap(Notification notification, int action) {
		// A negative action takes the contentIntent; otherwise actions[action] is used, so an
		// index past the array throws ArrayIndexOutOfBoundsException. The saved Intent is the one
		// the PendingIntent was made with.
		Intent intent = shadowOf(action < 0 ? notification.contentIntent : notification.actions[action].actionIntent)
				.getSavedIntent();
		return Screens.open(activityClass(intent), intent);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name its target explicitly, since getComponent() is null for an
			// implicit one; a class missing from the class path fails the test through
			// AssertionError.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The reminder texts of the group, fetched by LoadNotificationsTask. */
	void loadTexts(String type, String first, String second) throws Exception {
		PushEndpoints server = backend.server().area(PushEndpoints.class);
		// Both texts go to group 5001 with their third and fourth fields made by appending "!" and
		// "!!", e.g. "Join us", "Join us!", "Join us!!"; the one passed as first is shown on a
		// reminder's first firing, the second on its next.
		server.putNotificationText("groupId", "5001", type, first, first + "!", first + "!!", 1);
		server.putNotificationText("groupId", "5001", type, second, second + "!", second + "!!", 2);
		// an earlier load has set the flag already; this load sets it again once its texts are stored
		RegistrationNotificationAlarm.putLoadNotificationRun(context, false);
		new LoadNotificationsTask(context, "5001", false).execute();
		Screens.waitFor("the reminder texts", () -> RegistrationNotificationAlarm.isLoadNotificationRun(context));
	}

	/**
	 * The launcher loads the store's reminder texts and arms the registration, get-started and subscription
	 * reminders a day ahead; the registration reminder then shows the store's text.
	 */
	@Test
	public void theLauncherLoadsTheStoresTextsAndArmsTheFirstReminders() throws Exception {
		// Seeded before the launcher opens, so the launcher's load finds the registration text.
		backend.server().area(PushEndpoints.class).putNotificationText("store", "-10", "register", "Join us", "Join us!",
				"Join us!!", 1);
		Screens.open(BookSplashActivity.class, new Intent(context, BookSplashActivity.class));
		Screens.waitFor("the reminder texts", () -> RegistrationNotificationAlarm.isLoadNotificationRun(context));
		// the analytics upload is armed too, once per process, when the analytics library is first used
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
				PendingIntent.getBroadcast(context, 0, new Intent(context, AnalyticsAlarmReceiver.class), 0));
		// With the analytics alarm cancelled, the list holds only the alarms the launcher armed,
		// each named by the receiver class of its explicit intent.
		ArrayList<String> armed = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			armed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		// the shadow lists the alarms in no fixed order
		Collections.sort(armed);
		// Sorted by full class name, Course... < GetStarted... < Registration...; an extra or a
		// missing alarm fails the equality.
		assertEquals(Arrays.asList(CourseSubscriptionNotificationAlarm.class.getName(),
				GetStartedNotificationAlarm.class.getName(), RegistrationNotificationAlarm.class.getName()), armed);
		// The registration alarm has to be the earliest of the three, because fireNextAlarm takes
		// whichever alarm is due next.
		fireNextAlarm(context, RegistrationNotificationAlarm.class, AlarmManager.INTERVAL_DAY);
		assertEquals("Join us", title(latest(context)));
	}

	/** The starter kit's limit popup arms a reminder for the next day, which offers the kit again. */
	@Test
	public void starterKitReminderFollowsTheFreePlayLimit() throws Exception {
		// With group 5001's counter at 3, startStarterKitActivity must return false, meaning the
		// kit is not opened.
		LoginLibUtils.setGroupId(5001, context);
		StarterKitUtils.updateCounter(context, "5001", 3);
		// A bare activity, built and set up, serves as the screen the kit would have been started
		// from.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(!StarterKitUtils.startStarterKitActivity(5001, home));

		fireNextAlarm(context, StarterKitNotificationAlarm.class, AlarmManager.INTERVAL_DAY);
		assertEquals("Today's Free Practice Quiz!", title(latest(context)));
		// The tap leaves a PushNotificationInfo behind that names the kit screen and carries the
		// group as JSON.
		tap(latest(context), -1);
		PushNotificationInfo kept = PushNotificationUtil.getPushNotificationInfo(context);
		assertEquals(StarterKitActivity.class.getName(), kept.getActionClass());
		assertEquals("{\"groupId\":\"5001\"}", kept.getJson());
	}

	/** Over the hourly question limit, the discussion's popup arms a reminder that opens AskQuestionActivity a minute later. */
	@Test
	public void askQuestionReminderFollowsTheQuestionLimit() throws Exception {
		backend.server().accounts().create("ann@mail.example", "secret1", "Ann", "email");
		Screens.logIn("ann@mail.example", "secret1");
		LoginLibUtils.setGroupId(7, context);
		// Records QUESTION_LIMIT questions for group 7, so the post below is one over the limit.
		for (int i = 0; i < DiscussionActivity.QUESTION_LIMIT; i++) {
			DiscussUtils.setQuestionAskedCount(context, "7");
		}
		// One header, Algebra in group 7, passed as listOfHeaders with index 0; the same header
		// comes back inside the reminder's JSON.
		ArrayList<TransferDiscussTO> headers = new ArrayList<TransferDiscussTO>();
		TransferDiscussTO header = new TransferDiscussTO();
		header.setName("Algebra");
		header.setGroupId("7");
		headers.add(header);
		DiscussionActivity discussion = Screens.open(DiscussionActivity.class,
				new Intent(context, DiscussionActivity.class).putExtra("index", 0).putExtra("listOfHeaders", headers));
		((EditText) discussion.findViewById(com.zenrono.android.discussion.R.id.questionEdt)).setText("More?");
		// The over-limit post shows a dialog, and clicking its yes button is what arms the
		// reminder that fireNextAlarm expects below.
		discussion.findViewById(com.zenrono.android.discussion.R.id.postQuestionBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.zenrono.android.discussion.R.id.yesBtn).performClick();

		// A delay of 60000 ms, accepted within fireNextAlarm's tolerance of one minute either way.
		fireNextAlarm(context, AskQuestionNotificationAlarm.class, 60000);
		assertEquals("Ask Question!", title(latest(context)));
		// The tap only opens ReaderAppLauncherActivity; AskQuestionActivity starts once
		// DrawerContainerActivity opens, and its pushNotificationJson extra is compared character
		// for character, spacing included.
		tap(latest(context), -1);
		Screens.nextStarted(ReaderAppLauncherActivity.class);
		Screens.open(DrawerContainerActivity.class, new Intent(context, DrawerContainerActivity.class));
		Intent ask = Screens.nextStarted(AskQuestionActivity.class);
		assertEquals("{\"headers\":[{\"name\":\"Algebra\", \"groupId\":\"7\"}  ]}", ask.getStringExtra("pushNotificationJson"));
	}

	/**
	 * A new user gets two registration reminders a day apart with the backend's texts, then none; Register opens the
	 * sign-up page, Later clears the notification.
	 */
	@Test
	public void registrationReminderTwiceWithTheBackendsTexts() throws Exception {
		loadTexts("register", "Join us", "Still there");
		// The first firing comes from a direct broadcast; it shows the first text and arms the
		// next one a day ahead.
		fire(context, RegistrationNotificationAlarm.class);
		Notification first = latest(context);
		assertEquals("Join us", title(first));
		// The big text is the third text field, the one ending in two exclamation marks.
		assertEquals("Join us!!", first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		fireNextAlarm(context, RegistrationNotificationAlarm.class, AlarmManager.INTERVAL_DAY);
		assertEquals("Still there", title(latest(context)));
		// After the second text nothing is armed, and one more broadcast posts nothing new, so the
		// count stays at two.
		assertTrue(noAlarm(context));
		fire(context, RegistrationNotificationAlarm.class);
		assertEquals(2, notifications(context).size());

		// Register is action 1 and Later is action 0, which is why tap is given those indexes.
		assertEquals("Register", first.actions[1].title.toString());
		tap(first, 1);
		// Register opens the launcher with turnToPage 3; a missing extra would read as 0 and fail.
		assertEquals(3, Screens.nextStarted(ReaderAppLauncherActivity.class).getIntExtra("turnToPage", 0));
		assertEquals("Later", latest(context).actions[0].title.toString());
		// After Later no notification remains, although two were posted.
		tap(latest(context), 0);
		assertTrue(notifications(context).isEmpty());
	}

	/** Get-started reminders reach a visitor; the subscription reminder reaches a signed-in user with no course. */
	@Test
	public void getStartedAndSubscriptionReminders() throws Exception {
		loadTexts("getStarted", "Start learning", "Lessons wait");
		fire(context, GetStartedNotificationAlarm.class);
		assertEquals("Start learning", title(latest(context)));
		fireNextAlarm(context, GetStartedNotificationAlarm.class, AlarmManager.INTERVAL_DAY);
		assertEquals("Lessons wait", title(latest(context)));

		// Before sign-in the subscription reminder posts nothing, so only the two get-started
		// notifications are counted.
		fire(context, CourseSubscriptionNotificationAlarm.class);
		assertEquals(2, notifications(context).size());
		backend.server().accounts().create("asha@mail.example", "secret1", "Asha", "email");
		Screens.logIn("asha@mail.example", "secret1");
		// The subscribe texts are loaded after sign-in; loadTexts clears the load flag first, so
		// it waits on this load and not on the earlier one.
		loadTexts("subscribe", "Pick a course", "Courses wait");
		fire(context, CourseSubscriptionNotificationAlarm.class);
		assertEquals("Pick a course", title(latest(context)));
		tap(latest(context), -1);
		Intent launcher = Screens.nextStarted(ReaderAppLauncherActivity.class);
		// This notification opens the launcher without turnToPage, which reads as 0, unlike
		// Register's 3.
		assertEquals(0, launcher.getIntExtra("turnToPage", 0));
		fireNextAlarm(context, CourseSubscriptionNotificationAlarm.class, AlarmManager.INTERVAL_DAY);
		assertEquals("Courses wait", title(latest(context)));
		// Unlike the starter kit's tap, this one leaves no PushNotificationInfo behind.
		assertNull(PushNotificationUtil.getPushNotificationInfo(context));
	}
}
