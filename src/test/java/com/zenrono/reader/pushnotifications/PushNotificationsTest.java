/*
 * Exercises the push notification path. SendPushNotificationUtil.generateNotification stores a
 * push in PushNotificationManager's table and posts it as a notification. A tap replays the
 * notification's saved intent into PushNotificationActivity, and the push it picks is kept through
 * PushNotificationUtil so that the launcher or DrawerContainerActivity can act on it later. The
 * tests cover the tap outcomes for each action type, the home's handling of a kept chapter or
 * shareApp push, a full chapter download through SystemDownloads and LegacyStorageDownloadRequest,
 * the rules for storing and posting, and the bell list that opens stored rows. Every case starts
 * from the same newsPush and changes it before sending.
 */
package com.zenrono.reader.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.dailygk.NewsListActivity;
import com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity;
import com.zenrono.bookstore.Screens;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.android.pushnotification.db.PushNotificationManager;
import com.zenrono.android.setupnotification.SetUpNotificationUtil;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.reader.customs.LegacyStorageDownloadRequest;
import com.zenrono.reader.customs.SystemDownloads;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageDownloadRequest.class)
public class PushNotificationsTest {

	/**
	 * Serves the account, login and chapter download calls that the home tests make.
	 */
	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The notifications as Robolectric's notification manager shadow records them; each test reads
	 * index 0 as the push it just posted.
	 */
	static List<Notification> notifications(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	static String title(Notification notification) {
		// Throws NullPointerException if the notification carries no title extra.
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	/**
	 * The base push every test starts from: openApp with news as its secondary action,
	 * NewsListActivity as its class and a groupId json that the bell list passes on unchanged.
	 */
	static PushNotificationInfo newsPush(String message) {
		PushNotificationInfo info = new PushNotificationInfo();
		info.setActionType("openApp");
		info.setSecondaryAction("news");
		info.setActionClass(NewsListActivity.class.getName());
		info.setTitle("News");
		info.setMessage(message);
		info.setJson("{\"groupId\":\"7\"}");
		return info;
	}

	/** A push is stored and posted; its tap clears it, keeps it for the launcher's checkForNotifications and starts the launcher. */
	@Test
	public void aPushIsStoredPostedAndOpened() {
		new SendPushNotificationUtil().generateNotification(context, newsPush("Exam dates are out"), true);

		PushNotificationManager rows = new PushNotificationManager(context);
		rows.open();
		// The push is stored as well as posted, and its stored row holds the message.
		assertEquals("Exam dates are out", rows.getAllPushNotificationInfo().get(0).getMessage());
		Notification posted = notifications(context).get(0);
		assertEquals("News", title(posted));

		// getSavedIntent returns the Intent wrapped by the PendingIntent, so building
		// PushNotificationActivity with it replays the tap.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		PushNotificationActivity screen = Robolectric.buildActivity(PushNotificationActivity.class, tap).setup().get();
		assertEquals(ReaderAppLauncherActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// After the tap the screen finishes, the notification is cancelled, and the push is kept
		// with its NewsListActivity class for the launcher.
		assertTrue(screen.isFinishing());
		assertTrue(notifications(context).isEmpty());
		assertEquals(NewsListActivity.class.getName(), PushNotificationUtil.getPushNotificationInfo(context).getActionClass());
	}

	/** A rate push opens the store page; a showNotification push the app; a second tap of a notification only the app. */
	@Test
	public void aTapRatesOrOpensTheApp() {
		PushNotificationInfo rate = newsPush("Like the course?");
		rate.setActionType("rate");
		new SendPushNotificationUtil().generateNotification(context, rate, false);
		Intent tap = shadowOf(notifications(context).get(0).contentIntent).getSavedIntent();
		PushNotificationActivity screen = Robolectric.buildActivity(PushNotificationActivity.class, tap).setup().get();
		// A rate push's tap opens a view intent for this package's market details page.
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());

		// The same tap intent is replayed; this time only the launcher opens and no push is kept.
		screen = Robolectric.buildActivity(PushNotificationActivity.class, tap).setup().get();
		assertEquals(ReaderAppLauncherActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, PushNotificationUtil.getPushNotificationInfo(context));

		PushNotificationInfo show = newsPush("See what is new");
		show.setActionType("showNotification");
		new SendPushNotificationUtil().generateNotification(context, show, false);
		// A showNotification push also leads to the launcher.
		screen = Robolectric.buildActivity(PushNotificationActivity.class,
				shadowOf(notifications(context).get(0).contentIntent).getSavedIntent()).setup().get();
		assertEquals(ReaderAppLauncherActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** The home opens the kept push: a chapter push asks to download its chapter, a shareApp push shares the course. */
	@Test
	public void theHomeOpensAChapterPushOrSharesTheApp() throws Exception {
		backend.server().accounts().create("asha@mail.example", "secret1", "Asha", "email");
		Screens.logIn("asha@mail.example", "secret1");
		PushNotificationInfo chapter = newsPush("Take the test");
		chapter.setActionClass(OpenHtmlBookActivity.class.getName());
		chapter.setJson("{\"bookId\":\"6001\",\"type\":\"study\",\"name\":\"Algebra\"}");
		// Keeps the push as a tap would, without posting it; the home reads it when it opens.
		PushNotificationUtil.putPushNotificationInfo(context, chapter);
		Screens.open(DrawerContainerActivity.class, new Intent(context, DrawerContainerActivity.class));
		// Chapter 6001 is not on the device, so the home asks before it downloads.
		assertEquals("Chapter Not Downloaded!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		PushNotificationInfo share = newsPush("Tell your friends");
		share.setActionType("shareApp");
		PushNotificationUtil.putPushNotificationInfo(context, share);
		DrawerContainerActivity home = Screens.open(DrawerContainerActivity.class,
				new Intent(context, DrawerContainerActivity.class));
		// A shareApp push makes the home start a chooser that wraps a send intent, whose text is
		// the share link.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://studydeck.example/shareapp/7", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * A chapter push for a chapter not on the device: Yes downloads it, its download notice is another chapter push,
	 * and that one, tapped, opens the chapter in the reader.
	 */
	@Test
	public void aChapterPushDownloadsThenOpensTheChapter() throws Exception {
		// Storage must read as mounted, because the chapter is downloaded under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend.server().accounts().create("asha@mail.example", "secret1", "Asha", "email");
		Screens.logIn("asha@mail.example", "secret1");
		PushNotificationInfo chapter = newsPush("Read on");
		chapter.setActionClass(OpenHtmlBookActivity.class.getName());
		// Unlike the 6001 push, this one carries projectId as well as bookId.
		chapter.setJson("{\"bookId\":\"9001\",\"type\":\"study\",\"name\":\"Numbers\",\"projectId\":\"9001\"}");
		PushNotificationUtil.putPushNotificationInfo(context, chapter);
		final DrawerContainerActivity home = Screens.open(DrawerContainerActivity.class,
				new Intent(context, DrawerContainerActivity.class));
		// Yes on the download prompt queues the chapter with the shadowed DownloadManager.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The shadow only queues requests, so SystemDownloads is polled until it fetches exactly
		// one; its broadcast lets the app finish the download and post its notice.
		Screens.waitFor("the chapter's download", () -> SystemDownloads.completeAll(home) == 1);
		// A size of 1 means the notice is the only notification posted at this point.
		Screens.waitFor("the download notice", () -> notifications(context).size() == 1);
		Notification notice = notifications(context).get(0);
		assertEquals("Your book Numbers is downloaded!!", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Tapping the notice goes to the launcher and keeps the push; opening the home then acts
		// on it and, with the chapter now on the device, starts the reader for book 9001.
		Screens.open(PushNotificationActivity.class, shadowOf(notice.contentIntent).getSavedIntent());
		Screens.nextStarted(ReaderAppLauncherActivity.class);
		Screens.open(DrawerContainerActivity.class, new Intent(context, DrawerContainerActivity.class));
		assertEquals("9001", Screens.nextStarted(HTMLBookActivity.class).getStringExtra("current_open_book_book_id"));
	}

	/** Only a push whose class exists (or a showNotification) is stored; a user who turned notifications off sees none. */
	@Test
	public void storingAndPostingRules() {
		PushNotificationInfo unknown = newsPush("gone");
		unknown.setActionClass("com.zenrono.android.NoSuchActivity");
		// A push whose action class does not exist is posted but not stored, as the checks below
		// show.
		new SendPushNotificationUtil().generateNotification(context, unknown, false);
		PushNotificationInfo show = newsPush("shown");
		show.setActionType("showNotification");
		// A showNotification push with no class is stored anyway, with NotificationLoadActivity
		// filled in as its class.
		show.setActionClass(null);
		new SendPushNotificationUtil().generateNotification(context, show, false);
		assertEquals(2, notifications(context).size());

		// With notifications turned off, the next push is stored but not posted: two are still
		// posted, and the stored rows are shown and quiet.
		context.getSharedPreferences("userNotifications", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).commit();
		new SendPushNotificationUtil().generateNotification(context, newsPush("quiet"), false);
		assertEquals(2, notifications(context).size());

		PushNotificationManager rows = new PushNotificationManager(context);
		rows.open();
		List<PushNotificationInfo> stored = rows.getAllPushNotificationInfo();
		assertEquals(2, stored.size());
		for (PushNotificationInfo row : stored) {
			assertFalse(row.getMessage().equals("gone"));
			if (row.getMessage().equals("shown")) {
				assertEquals("com.zenrono.android.setupnotification.NotificationLoadActivity", row.getActionClass());
			}
		}
	}

	/** The bell list shows the stored rows (image path and first letter each in their own column); a tap opens the row's class. */
	@Test
	public void theBellListOpensAStoredPush() {
		PushNotificationInfo info = newsPush("Exam dates are out");
		info.setImagePath("/news/7.png");
		info.setFirstLetter("E");
		PushNotificationManager rows = new PushNotificationManager(context);
		rows.open();
		// The image path and the first letter each go into their own column and read back as they
		// were set.
		rows.insert(info);
		PushNotificationInfo stored = rows.getAllPushNotificationInfo().get(0);
		assertEquals("/news/7.png", stored.getImagePath());
		assertEquals("E", stored.getFirstLetter());

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View bell = new View(host);
		// The bell is a plain View; createNotifiicationPopup sets it up so that a click shows the
		// popup list of stored rows.
		SetUpNotificationUtil bellList = new SetUpNotificationUtil(host, bell, false);
		bellList.createNotifiicationPopup();
		bell.performClick();
		assertTrue(bellList.getPu().isShowing());
		ListView list = bellList.getNotificationList();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Exam dates are out", ((TextView) row.findViewById(
				com.zenrono.android.coursestore.R.id.notificationSubTitleTxtView)).getText().toString());
		// A row click starts the row's action class and passes the push json as
		// pushNotificationJson.
		row.performClick();
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("{\"groupId\":\"7\"}", opened.getStringExtra("pushNotificationJson"));
	}
}
