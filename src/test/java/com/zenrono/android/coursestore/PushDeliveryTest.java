/*
 * Helpers here act for the system. deliver hands a push bundle to the GCM or ADM library, and
 * runStartedServices runs the IntentServices the receivers started. notifications and lastRow read
 * back what the app posted and stored. Each test follows a push through the app under Robolectric,
 * opening each screen from the intent the previous one started, while the backend rule records
 * push registrations and serves news. The push table, preferences and notification manager are
 * state shared across a test's steps, which the assertions read back.
 */
package com.zenrono.android.coursestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.messaging.ADM;
import com.google.android.gcm.GCMRegistrar;
import com.zenrono.android.dailygk.NewsListActivity;
import com.zenrono.android.discuss.AnswerListActivity;
import com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity;
import com.zenrono.android.setupnotification.NotificationLoadActivity;
import com.zenrono.android.dailygk.database.NewsDAO;
import com.zenrono.android.pushnotification.db.PushNotificationManager;
import com.zenrono.bookstore.BookSplashActivity;
import com.zenrono.bookstore.Screens;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.bookstore.payment.PaymentDialog;
import com.zenrono.bookstore.registration.GSBookStoreSignupActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.ServerUtil;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;
import com.zenrono.reader.pushnotifications.PushNotificationActivity;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.PushEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Pushes delivered through the GCM and ADM stand-ins to the app's services, and the registration they report. */
@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {

	/**
	 * A fresh backend per test, holding accounts, push registrations and news.
	 */
	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Application context = RuntimeEnvironment.getApplication();

	/** Runs each service the receivers started (GCMIntentService, MyADMMessageHandler) on its intent, as the system does. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices(Context context) throws Exception {
		// Idles the main looper first so pending receiver work has started its services before
		// they are drained.
		Screens.idle();
		Intent started;
		// Robolectric only records startService; each recorded service is popped and run here, and
		// services those start are picked up by the same loop.
		while ((started = shadowOf((Application) context.getApplicationContext()).getNextStartedService()) != null) {
			// The unchecked cast assumes every started service is an IntentService.
			Class<? extends IntentService> type = (Class<? extends IntentService>) Class
					.forName(started.getComponent().getClassName());
			// create, handleIntent and destroy make up one full IntentService run.
			Robolectric.buildIntentService(type, started).create().handleIntent().destroy();
		}
	}

	public static List<Notification> notifications(Context context) {
		// The notifications currently posted; one cancelled by the app no longer appears.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/**
	 * The keys the push handlers read; any value may be null, as some tests pass no json.
	 */
	static Bundle push(String actionType, String actionClass, String title, String message, String json) {
		Bundle extras = new Bundle();
		extras.putString("actionType", actionType);
		extras.putString("actionClass", actionClass);
		extras.putString("title", title);
		extras.putString("message", message);
		extras.putString("json", json);
		return extras;
	}

	/** Delivers a push through GCM (GCMRegistrar) or ADM and runs the service that reads it. */
	static void deliver(Context context, boolean gcm, Bundle extras) throws Exception {
		if (gcm) {
			// Either path ends in a started service, which the next line runs.
			GCMRegistrar.deliverMessage(context, extras);
		} else {
			ADM.deliverMessage(context, extras);
		}
		runStartedServices(context);
	}

	static PushNotificationInfo lastRow(Context context) {
		PushNotificationManager rows = new PushNotificationManager(context);
		rows.open();
		List<PushNotificationInfo> stored = rows.getAllPushNotificationInfo();
		// The first row getAllPushNotificationInfo returns, or null when no push was stored.
		return stored.isEmpty() ? null : stored.get(0);
	}

	static String text(Notification notification, String key) {
		// A missing extra fails the test with a NullPointerException rather than a false
		// assertion.
		return notification.extras.getCharSequence(key).toString();
	}

	/** Signing in registers the device with GCM and ADM; each new id reaches the backend under the user. */
	@Test
	public void signInReportsTheGcmAndAdmIdsToTheBackend() throws Exception {
		backend.server().accounts().create("bina@mail.example", "secret1", "Bina", "email");
		// The sign-in form, opened with loginType 0.
		GSBookStoreSignupActivity form = Screens.open(GSBookStoreSignupActivity.class,
				new Intent(context, GSBookStoreSignupActivity.class).putExtra("loginType", 0));
		((EditText) form.findViewById(com.zenrono.bookstore.R.id.usernameEdtTxt)).setText("bina@mail.example");
		((EditText) form.findViewById(com.zenrono.bookstore.R.id.passwordEditText)).setText("secret1");
		form.findViewById(com.zenrono.bookstore.R.id.signupBtn).performClick();
		final PushEndpoints server = backend.server().area(PushEndpoints.class);
		Screens.waitFor("the sign-in's registration", () -> {
			// Services run inside the poll, since registration starts them only after the sign-in
			// has gone through.
			runStartedServices(context);
			return server.registration("bina@mail.example", "gcm") != null
					&& server.registration("bina@mail.example", "amazon") != null;
		});
		PushEndpoints.Registration gcm = server.registration("bina@mail.example", "gcm");
		// The backend holds the same id the GCM registrar reports.
		assertEquals(GCMRegistrar.getRegistrationId(context), gcm.registrationId);
		// signed in at the store (group -1), which the backend gets as -10
		assertEquals("-10", gcm.groupId);
		// A timezone is sent with the registration, whatever its value.
		assertNotNull(gcm.timezone);
		assertEquals(new ADM(context).getRegistrationId(),
				server.registration("bina@mail.example", "amazon").registrationId);
	}

	/** An id counts as registered only once the backend has taken it: offline nothing is kept, the next attempt online reports it. */
	@Test
	public void aRegistrationIsKeptOnlyOnceTheBackendHasIt() throws Exception {
		backend.server().accounts().create("bina@mail.example", "secret1", "Bina", "email");
		Screens.logIn("bina@mail.example", "secret1");
		// The online network info is kept so it can be restored after the offline attempt.
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		Screens.setOffline();
		// Attempted offline, so the backend can't be reached.
		new ServerUtil().registerForPushNotification(context);
		runStartedServices(context);
		// A runnable queued on AsyncTask's serial executor runs only after the tasks already
		// queued there, so the latch waits out the offline attempt.
		final CountDownLatch queued = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		assertTrue(queued.await(10, TimeUnit.SECONDS));
		SharedPreferences sent = context.getSharedPreferences("pushNotificationSent", Context.MODE_PRIVATE);
		// Nothing is recorded as sent while offline.
		assertNull(sent.getString("registrationId", null));

		// Back online before the second attempt.
		shadowOf(network).setActiveNetworkInfo(online);
		new ServerUtil().registerForPushNotification(context);
		final PushEndpoints server = backend.server().area(PushEndpoints.class);
		// Polls until the sent id is written, which happens only once the backend has answered.
		Screens.waitFor("the registration", () -> sent.getString("registrationId", null) != null);
		assertEquals(server.registration("bina@mail.example", "gcm").registrationId, GCMRegistrar.getRegistrationId(context));
	}

	/** A push through GCM is stored and posted; its tap restarts the app, whose home opens the push's screen. */
	@Test
	public void aGcmPushIsStoredPostedAndOpened() throws Exception {
		backend.server().accounts().create("asha@mail.example", "secret1", "Asha", "email");
		Screens.logIn("asha@mail.example", "secret1");
		// An openApp push for the news list, with a group id as its json.
		Bundle news = push("openApp", NewsListActivity.class.getName(), "News", "Exam dates are out",
				"{\"groupId\":\"7\"}");
		news.putString("secondaryAction", "news");
		deliver(context, true, news);
		// The push is stored before it is shown.
		assertEquals("Exam dates are out", lastRow(context).getMessage());
		Notification posted = notifications(context).get(0);
		assertEquals("News", text(posted, Notification.EXTRA_TITLE));

		// The intent the notification's tap would send.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		Screens.open(PushNotificationActivity.class, tap);
		// Opening the tap target clears the posted notification.
		assertTrue(notifications(context).isEmpty());
		// The tap restarts the app: each screen starts the next, which the test opens in turn.
		Screens.open(ReaderAppLauncherActivity.class, Screens.nextStarted(ReaderAppLauncherActivity.class));
		Screens.open(BookSplashActivity.class, Screens.nextStarted(BookSplashActivity.class));
		Screens.open(DrawerContainerActivity.class, Screens.nextStarted(DrawerContainerActivity.class));
		Intent opened = Screens.nextStarted(NewsListActivity.class);
		// The push's json reaches the news list unchanged as pushNotificationJson.
		assertEquals("{\"groupId\":\"7\"}", opened.getStringExtra("pushNotificationJson"));
	}

	/** A showN push through ADM fetches the group's news, then posts the newest as a notification for the news list. */
	@Test
	public void anAdmNewsPushFetchesTheGroupsNews() throws Exception {
		// The backend holds one news item for group 9 for the push to fetch.
		backend.server().area(PushEndpoints.class).addNews("9", "New chapter", "Algebra is out");
		// A showN push with an empty title and message and no class, sent through ADM.
		deliver(context, false, push("showN", null, "", "", "{\"groupId\":\"9\"}"));
		// The news is fetched in the background, so the test polls for the notification.
		Screens.waitFor("the news notification", () -> notifications(context).size() == 1);
		// The group id from the json becomes the current group.
		assertEquals(9, LoginLibUtils.getGroupId(context));
		assertEquals(1, new NewsDAO(context).getNews("9").size());
		Notification posted = notifications(context).get(0);
		// The push had an empty title, so the app's name is shown.
		assertEquals(context.getString(R.string.app_name), text(posted, Notification.EXTRA_TITLE));
		assertEquals("New chapter", text(posted, Notification.EXTRA_TEXT));
		// The stored row points at the news list although the push named no class.
		assertEquals(NewsListActivity.class.getName(), lastRow(context).getActionClass());
	}

	/**
	 * The stored pushes, listed by NotificationLoadActivity with an icon by type: a question push opens its answers, a
	 * chapter push (OpenHtmlBookActivity) asks to download the chapter it names.
	 */
	@Test
	public void theNotificationListOpensDeliveredPushes() throws Exception {
		// A question push through ADM.
		deliver(context, false, push("questionPost", AnswerListActivity.class.getName(), "Discuss", "New question",
				"{\"questionId\":\"4\"}"));
		Screens.idle();
		// Main-looper work from the first delivery that falls due within a second runs before the
		// second push arrives.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// A chapter test push through GCM, naming book 6001.
		deliver(context, true, push("openApp", OpenHtmlBookActivity.class.getName(), "Algebra", "Take the test",
				"{\"bookId\":\"6001\",\"type\":\"test\",\"name\":\"Algebra\",\"action\":\"mcq\"}"));
		NotificationLoadActivity screen = Screens.open(NotificationLoadActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(com.zenrono.android.coursestore.R.id.notificationList);
		// Both stored pushes are listed.
		assertEquals(2, list.getAdapter().getCount());
		View question = null, chapter = null;
		for (int i = 0; i < 2; i++) {
			// Rows are built straight from the adapter; their order isn't relied on, so they are
			// told apart by title.
			View row = list.getAdapter().getView(i, null, list);
			String title = ((TextView) row.findViewById(R.id.notificationTitleTxtView)).getText().toString();
			// The resource id the row's icon drawable was created from.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.notificationIconView)).getDrawable()).getCreatedFromResId();
			if (title.equals("Discuss")) {
				question = row;
				assertEquals(R.drawable.answer_ques_notification_icon, icon);
			} else {
				chapter = row;
				assertEquals(R.drawable.take_test_notification_icon, icon);
			}
		}
		// A question row opens the answers screen with the push's json.
		question.performClick();
		Intent answers = Screens.nextStarted(AnswerListActivity.class);
		assertEquals("{\"questionId\":\"4\"}", answers.getStringExtra("pushNotificationJson"));
		// Book 6001 isn't on the device, so tapping its row shows the download prompt.
		chapter.performClick();
		assertEquals("Chapter Not Downloaded!!",
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/**
	 * readMessage: a push for a class this build lacks becomes an update notice to the store; a payment offer keeps
	 * its promo key for the group and drops the group's cached prices; one without its details is shown all the same.
	 */
	@Test
	public void unknownClassesAndPaymentOffers() throws Exception {
		// A class name that can't be found in the app, sent through GCM.
		deliver(context, true, push("openApp", "com.zenrono.android.NoSuchActivity", "Quiz", "New quiz", null));
		// Nothing is stored for such a push.
		assertNull(lastRow(context));
		Notification notice = notifications(context).get(0);
		// It is shown as an update notice instead.
		assertEquals("New update available. Touch to update.", text(notice, Notification.EXTRA_TEXT));
		PushNotificationActivity screen = Robolectric.buildActivity(PushNotificationActivity.class,
				shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
		// The notice's tap opens the store page of this app's package.
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());

		// A cached price for product 3 in group 7, so the offer can be seen to clear it.
		ProductPriceTO price = new ProductPriceTO();
		price.setProductId("3");
		price.setPaidGroupId("7");
		LoginLibUtils.putProductPrice(price, context);
		Bundle offer = push("openApp", NewsListActivity.class.getName(), "Offer", "Half price",
				"{\"groupId\":\"7\",\"productId\":\"3\",\"promoKey\":\"HALF\",\"expiry\":3600}");
		// Marks the push as a payment offer.
		offer.putString("secondaryAction", "PaymentOffer");
		deliver(context, false, offer);
		// The offer's promo key is kept for group 7.
		assertEquals("HALF", PaymentDialog.getPromoKey(context, "7").promoKey);
		// Group 7's cached prices are dropped.
		assertTrue(LoginLibUtils.getProducts("7", context).isEmpty());
		// The offer is still posted as a notification under its own title.
		assertEquals("Offer", text(notifications(context).get(0), Notification.EXTRA_TITLE));
		// An offer that comes without its details is still shown.
		Bundle bare = push("openApp", NewsListActivity.class.getName(), "Sale", "Soon", null);
		// Same marker, but with no json details.
		bare.putString("secondaryAction", "PaymentOffer");
		deliver(context, false, bare);
		List<String> titles = new ArrayList<String>();
		// All titles are gathered, since which position the new notification takes isn't relied
		// on.
		for (Notification shown : notifications(context)) {
			titles.add(text(shown, Notification.EXTRA_TITLE));
		}
		// The titles go into the failure message, so a miss shows what was posted.
		assertTrue(titles.toString(), titles.contains("Sale"));
	}
}
