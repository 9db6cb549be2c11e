/*
 * Gathers static helpers that share state through private preference files, one named file per
 * concern, such as groupInfo, userScores, productPrices and flashData. A value written by a put
 * method is read back only by the getter that uses the same file and key. Web calls go through one
 * private request method, which adds the stored session cookie, saves any cookies the server sets
 * and returns null for every failure. Logout clears the stored session and broadcasts an action
 * that screens registered through registerLogoutReceivers answer by finishing. CONTEXT is set only
 * by the one-argument constructor.
 */
package com.zenrono.loginlibrary.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.gs.localanalytics.Analytics;
import com.gs.localanalytics.Event;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.login.LoginTo;
import com.zenrono.loginlibrary.popup.AskSignupPopupDialog;

/**
 * Helpers of the login library: web requests with the session cookie, the user's stored state
 * (group, products, scores, downloads, daily tasks), and small UI, sharing and logging helpers.
 */
public class LoginLibUtils {

	private static final String TAG = "LoginLibUtils";
	// broadcast on logout; registerLogoutReceivers closes the screens that listen for it
	private static final String LOGOUT_ACTION = "LOGOUT";
	/**
	 * Broadcast action that registerPaidReceivers answers by re-creating the screen.
	 */
	private static final String PAID_ACTION = "COURSE_SUBSCRIBED";

	/**
	 * Holds the application context rather than the activity that was passed in.
	 */
	static Context CONTEXT;

	public LoginLibUtils() {
	}

	public LoginLibUtils(Context context) {
		CONTEXT = context.getApplicationContext();
	}

	/**
	 * The selection a book is opened under. The codes go into intents, prefs and DB columns.
	 */
	public enum UserSelection implements Parcelable {
		/**
		 * The codes, not the ordinals, are what is stored and parceled, so reordering the
		 * constants leaves saved data readable.
		 */
		STUDY(0), REVISE(1), TEST(2);

		private int code;

		private UserSelection(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Unknown codes fall back to STUDY.
		 */
		public static UserSelection getValue(int code) {
			// Linear scan over the values: code 2 gives TEST, and code 7 gives STUDY through the
			// fallback.
			for (UserSelection selection : values()) {
				if (selection.code == code) {
					return selection;
				}
			}
			return STUDY;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the code is written; createFromParcel maps it back through getValue.
			dest.writeInt(code);
		}

		public static final Parcelable.Creator<UserSelection> CREATOR = new Parcelable.Creator<UserSelection>() {
			@Override
			public UserSelection createFromParcel(Parcel source) {
				return getValue(source.readInt());
			}

			@Override
			public UserSelection[] newArray(int size) {
				return new UserSelection[size];
			}
		};
	}

	/**
	 * Always uses the application context, so the same file is reached from any activity or
	 * service.
	 */
	private static SharedPreferences prefs(Context context, String name) {
		return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------------ network

	/**
	 * Posts the pairs to the url (GET when there are none) with the session cookie and keeps
	 * the cookies the server sets. Returns the body, or null on any failure.
	 */
	public String getDataFromWeb(Context context, String url, List<NameValuePair> params, long timeout,
			boolean showToast, int priority) {
		return request(context, url, params, timeout, showToast, priority, true);
	}

	/**
	 * As getDataFromWeb, without the session cookie.
	 */
	public String getDataFromWebWithoutCookie(Context context, String url, List<NameValuePair> params,
			long timeout, boolean showToast, int priority) {
		return request(context, url, params, timeout, showToast, priority, false);
	}

	private String request(Context context, String url, List<NameValuePair> params, long timeout,
			boolean showToast, int priority, boolean withCookie) {
		// Without a network the call returns null at once, before the thread priority is touched.
		if (!isConnected(context)) {
			if (showToast) {
				showToastInCenter(context, "Please check your internet connection");
			}
			return null;
		}
		Thread thread = Thread.currentThread();
		int oldPriority = thread.getPriority();
		// Out-of-range priorities such as 0 or -1 leave the thread's priority unchanged; the old
		// priority is restored in finally either way.
		if (priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY) {
			thread.setPriority(priority);
		}
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpParams httpParams = client.getParams();
			// timeout is in milliseconds and is used for both connecting and reading; 0 or less
			// keeps the client defaults.
			if (timeout > 0) {
				HttpConnectionParams.setConnectionTimeout(httpParams, (int) timeout);
				HttpConnectionParams.setSoTimeout(httpParams, (int) timeout);
			}
			HttpUriRequest request;
			// Only a null list gives a GET; an empty list still sends a POST with an empty form
			// body.
			if (params == null) {
				request = new HttpGet(url);
			} else {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = post;
			}
			if (withCookie) {
				String cookie = getCookieHeader(context);
				// No Cookie header is sent when no cookies are stored.
				if (cookie.length() > 0) {
					request.addHeader("Cookie", cookie);
				}
			}
			HttpResponse response = client.execute(request);
			// Cookies are saved before the status is checked, so they are kept from error replies
			// too.
			if (withCookie) {
				keepCookies(context, response);
			}
			HttpEntity entity = response.getEntity();
			// The body is read in full before the status check; a reply with no entity counts as
			// an empty body.
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			// Any status of 400 or above is logged and turned into null, the same result as a
			// network error.
			if (response.getStatusLine().getStatusCode() >= 400) {
				log(TAG, "HTTP " + response.getStatusLine().getStatusCode() + " from " + url);
				if (showToast) {
					showToastInCenter(context, "Something went wrong, please try again");
				}
				return null;
			}
			return body;
		} catch (Exception e) {
			printException(e);
			if (showToast) {
				showToastInCenter(context, "Please check your internet connection");
			}
			return null;
		} finally {
			// A client is made for each call, so its connections are shut down here on every path.
			client.getConnectionManager().shutdown();
			thread.setPriority(oldPriority);
		}
	}

	private static String getCookieHeader(Context context) {
		Map<String, String> cookies = LoginTask.getCookies(context);
		StringBuilder header = new StringBuilder();
		// Entries are joined as name=value pairs separated by a semicolon and a space, e.g. sid=1
		// and lang=en give sid=1; lang=en, in the order of the map returned by getCookies.
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			if (header.length() > 0) {
				header.append("; ");
			}
			header.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return header.toString();
	}

	private static void keepCookies(Context context, HttpResponse response) {
		org.apache.http.Header[] headers = response.getHeaders("Set-Cookie");
		if (headers.length == 0) {
			return;
		}
		HashMap<String, String> cookies = new HashMap<String, String>();
		for (org.apache.http.Header header : headers) {
			// Only the part before the first semicolon is the cookie; attributes such as Path or
			// Expires are dropped, so sid=abc; Path=/ stores sid with the value abc.
			String pair = header.getValue().split(";", 2)[0];
			int index = pair.indexOf('=');
			// Splitting at the first equals sign keeps any later equals signs in the value; a pair
			// with no name or no equals sign is skipped.
			if (index > 0) {
				cookies.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
			}
		}
		LoginTask.putCookies(context, cookies);
	}

	/**
	 * Chooses the store the app links to from the installer of the app.
	 */
	public void setAppStore(Context context) {
		String installer = null;
		try {
			installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		} catch (RuntimeException e) {
			printException(e);
		}
		// A null installer, from an app that was not installed through a store, falls to the
		// default branch.
		if (installer != null && installer.startsWith("com.amazon")) {
			LoginLibConstants.appStore = LoginLibConstants.APP_STORE.AMAZON;
		} else if (installer != null && installer.startsWith("com.sec")) {
			LoginLibConstants.appStore = LoginLibConstants.APP_STORE.SAMSUNG;
		} else {
			LoginLibConstants.appStore = LoginLibConstants.APP_STORE.GOOGLE;
		}
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both count as offline.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ------------------------------------------------------------------ login state

	/**
	 * Ends a session the server refused: the user is logged out and told so.
	 */
	public static void forceLogout(Context context) {
		// The toast is queued first; logout then starts the launch screen.
		showToastInCenter(context, "Your session has expired. Please login again.");
		logout(context);
	}

	/**
	 * Clears the session and the user's stored state, closes the screens that listen for it and
	 * goes back to the start of the app.
	 */
	public static void logout(Context context) {
		Context appContext = context.getApplicationContext();
		// the cookies LoginTask keeps
		prefs(appContext, "sessionCookies").edit().clear().commit();
		// The stored login data is replaced with an empty UserLoginData, which is what later
		// getUserData calls read.
		LoginTask.setBookStoreUserLoginData(new UserLoginData(), appContext);
		// -1 is also what getGroupId returns when nothing is stored, so a logged-out user looks
		// like a user who never picked a group.
		setGroupId(-1, appContext);
		// The broadcast goes out before the launch screen starts, so screens registered through
		// registerLogoutReceivers finish.
		appContext.sendBroadcast(new Intent(LOGOUT_ACTION));
		Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		if (intent != null) {
			// NEW_TASK is needed to start from the application context, and CLEAR_TASK drops the
			// old screens so that back cannot return to them.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			appContext.startActivity(intent);
		}
	}

	/**
	 * True when the session was made through the current login api, i.e. a session cookie is
	 * stored.
	 */
	public static boolean isLoggedInWithNewApi(Context context) {
		// Any stored cookie counts, whatever its name.
		return LoginTask.getCookies(context).size() > 0;
	}

	public static void registerLogoutReceivers(Activity activity) {
		registerFinishingReceiver(activity, LOGOUT_ACTION, false);
	}

	/**
	 * After a payment the screen is rebuilt, so that it shows what was bought.
	 */
	public static void registerPaidReceivers(Activity activity) {
		registerFinishingReceiver(activity, PAID_ACTION, true);
	}

	private static void registerFinishingReceiver(final Activity activity, String action, final boolean recreate) {
		final BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// recreate keeps the screen but rebuilds it; finish closes it.
				if (recreate) {
					activity.recreate();
				} else {
					activity.finish();
				}
			}
		};
		// The receiver is registered on the activity itself, so it must be removed when that
		// activity is destroyed or it leaks.
		activity.registerReceiver(receiver, new IntentFilter(action));
		// One lifecycle callback per registration, watching only this activity; it unregisters the
		// receiver and then removes itself.
		activity.getApplication().registerActivityLifecycleCallbacks(new ActivityDestroyed(activity) {
			@Override
			void destroyed() {
				activity.unregisterReceiver(receiver);
			}
		});
	}

	/**
	 * Adapter that fires destroyed() once, for one given activity; the other lifecycle calls do
	 * nothing.
	 */
	private abstract static class ActivityDestroyed implements Application.ActivityLifecycleCallbacks {
		private final Activity activity;

		ActivityDestroyed(Activity activity) {
			this.activity = activity;
		}

		abstract void destroyed();

		@Override
		public void onActivityDestroyed(Activity destroyed) {
			// Activities are compared by identity, so the destruction of another instance of the
			// same class does not trigger it.
			if (destroyed == activity) {
				destroyed();
				activity.getApplication().unregisterActivityLifecycleCallbacks(this);
			}
		}

		@Override
		public void onActivityCreated(Activity a, Bundle b) {
		}

		@Override
		public void onActivityStarted(Activity a) {
		}

		@Override
		public void onActivityResumed(Activity a) {
		}

		@Override
		public void onActivityPaused(Activity a) {
		}

		@Override
		public void onActivityStopped(Activity a) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity a, Bundle b) {
		}
	}

	// ------------------------------------------------------------------ user, group, purchases

	public static int getGroupId(Context context) {
		// -1 when no group was ever stored, and again after logout.
		return prefs(context, "groupInfo").getInt("groupId", -1);
	}

	public static void setGroupId(int groupId, Context context) {
		prefs(context, "groupInfo").edit().putInt("groupId", groupId).commit();
	}

	public static LoginTo getUserData(Context context) {
		// A new LoginTo is built on every call from the stored login data.
		UserLoginData user = LoginTask.getBookStoreUserLoginData(context);
		LoginTo loginTo = new LoginTo();
		loginTo.setUsername(user.getUserName());
		loginTo.setServerUserId(user.getUserId());
		loginTo.setPassword(user.getPassword());
		return loginTo;
	}

	public static String getUserDataUserName(Context context) {
		// An empty name means no account; askForSignup relies on that.
		return getUserData(context).getUsername();
	}

	/**
	 * Marks the group's content to be synced again from the server.
	 */
	public static void setSync(boolean sync, Context context, String groupId) {
		// The group id itself is the key, so each group has its own flag.
		prefs(context, "syncGroup").edit().putBoolean(groupId, sync).commit();
	}

	public static int getEarnedPoints(Context context) {
		return prefs(context, "userPoints").getInt("earnedPoints", 0);
	}

	public static void putEarnedPoints(Context context, int points) {
		prefs(context, "userPoints").edit().putInt("earnedPoints", points).commit();
	}

	/**
	 * Stores the score of the chapter's test; getLastTestScore reads it back.
	 */
	public static void putUserScore(Context context, String chapterId, int score, UserSelection selection) {
		// The key is the chapter id plus the selection code, e.g. chapter 42 under TEST is stored
		// as 42_2; the int score is kept as a float.
		prefs(context, "userScores").edit().putFloat(chapterId + "_" + selection.getCode(), score).commit();
	}

	/**
	 * Stores the total marks of the chapter's test beside its score; getLastTestScore reads both.
	 */
	public static void putTotalScore(Context context, String chapterId, double totalScore) {
		// The total always goes under the TEST code with _total added, e.g. 42_2_total, which
		// getLastTestScore reads beside the score.
		prefs(context, "userScores").edit()
				.putFloat(chapterId + "_" + UserSelection.TEST.getCode() + "_total", (float) totalScore).commit();
	}

	/**
	 * The last score and total marks of the query's book and topic (topic "0": the whole book), or
	 * a score of -10000 when none is stored.
	 */
	public static TestScoreTO getLastTestScore(Context context, TestScoreTO query) {
		SharedPreferences scores = prefs(context, "userScores");
		TestScoreTO result = new TestScoreTO();
		result.setBookId(query.getBookId());
		result.setTopicId(query.getTopicId());
		String key = query.getBookId() + "_" + UserSelection.TEST.getCode();
		String topicKey = query.getBookId() + "_" + query.getTopicId() + "_" + UserSelection.TEST.getCode();
		// The topic key wins over the whole-book key: for book 42 and topic 7 it tries 42_7_2
		// first and then 42_2; with neither, the score fields are left as TestScoreTO made them.
		String found = scores.contains(topicKey) ? topicKey : scores.contains(key) ? key : null;
		if (found != null) {
			result.setUserScore(scores.getFloat(found, -10000));
			// A missing total reads as 0.
			result.setTotalScore(scores.getFloat(found + "_total", 0));
		}
		return result;
	}

	/**
	 * True when a product of the group has been bought on this device.
	 */
	public static boolean isUserPaidForTheGroup(Context context, int groupId) {
		List<ProductPriceTO> products = getProducts("" + groupId, context);
		for (ProductPriceTO product : products) {
			// A product counts as bought under either of its two ids, getProductId or
			// getGoogleProductId.
			if (getProductPurchasedInfo(context, product.getProductId())
					|| getProductPurchasedInfo(context, product.getGoogleProductId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the product is among the purchases stored by the billing screen.
	 */
	public static boolean getProductPurchasedInfo(Context context, String productId) {
		if (productId == null || productId.length() == 0) {
			return false;
		}
		SharedPreferences paid = prefs(context, "productIdSet");
		// Purchases sit in numbered slots productId_0, productId_1 and so on, and the scan ends at
		// the first empty slot, so slots must be filled without gaps.
		for (int i = 0;; i++) {
			String id = paid.getString("productId_" + i, "");
			if (id.length() == 0) {
				return false;
			}
			// The match ignores case.
			if (id.equalsIgnoreCase(productId)) {
				return true;
			}
		}
	}

	private static boolean isProductOfGroup(ProductPriceTO product, String groupId) {
		// A product belongs to a group through its paid group id or through its list of group ids.
		return groupId.equals(product.getPaidGroupId())
				|| (product.getGroupIds() != null && product.getGroupIds().contains(groupId));
	}

	/**
	 * The stored products of the group; empty when none is stored.
	 */
	public static List<ProductPriceTO> getProducts(String groupId, Context context) {
		List<ProductPriceTO> products = new ArrayList<ProductPriceTO>();
		// Each stored value is a product serialized by CommonUtils.toString; every entry is
		// decoded, and only those of the group are kept.
		for (Object value : prefs(context, "productPrices").getAll().values()) {
			try {
				ProductPriceTO product = (ProductPriceTO) CommonUtils.fromString((String) value);
				if (isProductOfGroup(product, groupId)) {
					products.add(product);
				}
			} catch (Exception e) {
				printException(e);
			}
		}
		return products;
	}

	public static void putProductPrice(ProductPriceTO product, Context context) {
		try {
			// Keyed by product id, so storing the same product again replaces it.
			prefs(context, "productPrices").edit()
					.putString(product.getProductId(), CommonUtils.toString(product)).commit();
		} catch (IOException e) {
			printException(e);
		}
	}

	public static void clearProductPrice(String productId, Context context) {
		prefs(context, "productPrices").edit().remove(productId).commit();
	}

	public static void clearAllProductsForGroup(String groupId, Context context) {
		Editor editor = prefs(context, "productPrices").edit();
		// The group's products are found first and then removed in a single commit.
		for (ProductPriceTO product : getProducts(groupId, context)) {
			editor.remove(product.getProductId());
		}
		editor.commit();
	}

	public static int getUserCoursesCount(Context context) {
		return prefs(context, "userCourses").getInt("count", 0);
	}

	public static void putUserCoursesCount(Context context, int count) {
		prefs(context, "userCourses").edit().putInt("count", count).commit();
	}

	/**
	 * Notifications count as enabled until they are set otherwise.
	 */
	public static boolean isUserRegisteredForNotification(Context context) {
		return prefs(context, "userNotifications").getBoolean("enabled", true);
	}

	public static void putUserNotificationsForGroup(Context context, boolean enabled) {
		prefs(context, "userNotifications").edit().putBoolean("enabled", enabled).commit();
	}

	public static void setRegistrationId(Context context, String regId) {
		prefs(context, "pushNotificationSent").edit().putString("registrationId", regId).commit();
	}

	public static void putApplicaionInfo(Context context, boolean flashDataStored) {
		prefs(context, "applicationInfo").edit().putBoolean("flashDataStored", flashDataStored).commit();
	}

	public static String getCategorySelected(Context context) {
		return prefs(context, "categorySelected").getString("categories", "");
	}

	public static void putCategorySelected(Context context, String categories) {
		prefs(context, "categorySelected").edit().putString("categories", categories).commit();
	}

	public static void putDownloadNewFlashDataPreference(Context context, String download) {
		prefs(context, "flashData").edit().putString("downloadNewData", download).commit();
	}

	public static void putLastHierarchyChecksum(Context context, String checksum) {
		prefs(context, "flashData").edit().putString("lastHierarchyChecksum", checksum).commit();
	}

	public static void putFlashZipDownloaded(Context context, String id, boolean downloaded) {
		prefs(context, "flashData").edit().putBoolean("zipDownloaded_" + id, downloaded).commit();
	}

	public static boolean isDownloadedZipExtracted(Context context) {
		return prefs(context, "flashData").getBoolean("zipExtracted", false);
	}

	public static void putIsDownloadedZipExtracted(Context context, boolean extracted) {
		prefs(context, "flashData").edit().putBoolean("zipExtracted", extracted).commit();
	}

	/**
	 * Today's test messages (testId, rank, msg, nextDaySubject); "" when unset.
	 */
	public static String getMessageForTodaysTest(Context context, String key) {
		return prefs(context, "todaysTest").getString(key, "");
	}

	public static void putMessageForTodaysTest(Context context, String key, String value) {
		prefs(context, "todaysTest").edit().putString(key, value).commit();
	}

	/**
	 * Records that n items of the task (study, practice) were done today.
	 */
	public static void putTaskCompletedForToday(Context context, boolean completed, String task, int n) {
		// Days are told apart by day of the year only.
		int day = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
		SharedPreferences tasks = prefs(context, "taskCompleted");
		String key = task + "_" + day;
		Editor editor = tasks.edit();
		boolean today = false;
		// If any stored key ends with today's day suffix, the stored data is kept; otherwise the
		// first write of a new day wipes the file.
		for (String stored : tasks.getAll().keySet()) {
			today = today || stored.endsWith("_" + day);
		}
		if (!today) {
			// a new day: drop the counts of earlier days
			editor.clear();
		}
		editor.putBoolean(key, completed);
		// Editor.clear is applied before the puts on commit, so the new values survive. The count
		// adds to today's total under a key such as study_120_count: 3 and then 2 on the same day
		// give 5.
		editor.putInt(key + "_count", tasks.getInt(key + "_count", 0) + n);
		editor.commit();
	}

	/**
	 * Shows the sign-up prompt, once a day, to a user who has no account yet; true when it was
	 * shown. The dialog finishes the activity when it closes if finishOnDismiss is set.
	 */
	public static boolean askForSignup(final Context context, boolean useStatusBarHeight, final boolean finishOnDismiss) {
		// No prompt is shown to a user who has a name, for a context that is not an activity, or
		// for an activity that is closing.
		if (getUserData(context).getUsername().length() > 0 || !(context instanceof Activity)
				|| ((Activity) context).isFinishing()) {
			return false;
		}
		SharedPreferences asked = prefs(context, "askForSignup");
		int day = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
		if (asked.getInt("day", -1) == day) {
			return false;
		}
		// The day is saved before the dialog opens, so a second call on the same day returns false
		// even while the first dialog is still open.
		asked.edit().putInt("day", day).commit();
		new AskSignupPopupDialog(context, useStatusBarHeight) {
			@Override
			public void onPopupDismiss() {
				if (finishOnDismiss) {
					((Activity) context).finish();
				}
			}
		}.show();
		return true;
	}

	public static void setPDFOpenCount(Context context, int count) {
		SharedPreferences open = prefs(context, "pdfOpenCount");
		// Adds to the stored count rather than replacing it: 3 and then 2 leave 5.
		open.edit().putInt("count", open.getInt("count", 0) + count).commit();
	}

	public static void actionDone(Context context, String action, boolean done) {
		prefs(context, "actionDone").edit().putBoolean(action, done).commit();
	}

	// ------------------------------------------------------------------ books, downloads, files

	public static void persistBook(Context context, String bookId, boolean persisted, UserSelection selection) {
		// The key is the book id plus the selection code, e.g. 12_0 for STUDY.
		prefs(context, "persistedBooks").edit().putBoolean(bookId + "_" + selection.getCode(), persisted).commit();
	}

	/**
	 * Stores the version of the book that is on the device.
	 */
	public static void insertVersionNumber(Context context, StoreBook storeBook) {
		prefs(context, "bookVersions").edit().putString(storeBook.getBookID(), storeBook.getVersion()).commit();
	}

	/**
	 * The DownloadManager reference of the book's running download; 0 clears it.
	 */
	public static void setDownloadReference(Context context, String bookId, long reference) {
		Editor editor = prefs(context, "downloadReference").edit();
		// A reference of 0 removes the key rather than storing 0.
		if (reference == 0) {
			editor.remove(bookId);
		} else {
			editor.putLong(bookId, reference);
		}
		editor.commit();
	}

	public static void setVersionDownloadReference(Context context, String key, long reference) {
		// Writes to the same store as setDownloadReference, so a key equal to a book id would
		// overwrite that book's reference.
		setDownloadReference(context, key, reference);
	}

	public static boolean checkStatus(Cursor cursor) {
		// The cursor must already be on a row of a DownloadManager query.
		int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		return status == DownloadManager.STATUS_SUCCESSFUL;
	}

	public static boolean isSDPresent(Context context) {
		// The context is not used; only the external storage state counts.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Reads the stream to its end as UTF-8; what was read before an error is returned.
	 */
	public static String slurp(InputStream in, int bufferSize) {
		// bufferSize must be above zero; it sets how many chars each read call takes.
		char[] buffer = new char[bufferSize];
		StringBuilder out = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(in, "UTF-8");
			try {
				int read;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((read = reader.read(buffer, 0, buffer.length)) >= 0) {
					out.append(buffer, 0, read);
				}
			} finally {
				// The reader is closed even when reading fails, and closing it also closes the
				// stream.
				reader.close();
			}
		} catch (IOException e) {
			printException(e);
		}
		return out.toString();
	}

	/**
	 * "?,?,?" with n marks, for an SQL IN list.
	 */
	public static String getPreparedParamString(int n) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// n of 3 gives ?,?,? and 0 or less gives an empty string.
			marks.append(i == 0 ? "?" : ",?");
		}
		return marks.toString();
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 keeps the number positive, and %032x pads leading zeros, so a digest
			// starting with a zero byte still gives 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			printException(e);
		} catch (IOException e) {
			printException(e);
		}
		// Reached only when hashing fails.
		return "";
	}

	public static boolean isClass(String className) {
		try {
			// Loading the class also runs its static initializer; errors other than
			// ClassNotFoundException are passed on to the caller.
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * 0 = no SIM card, 2 = SIM ready with a network operator, 1 = SIM without network.
	 */
	public static int isSimCardIserted(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Absent and unknown both count as no card. A ready card with an empty operator name gives
		// 1, and any other state, such as a locked card, also gives 1.
		if (manager == null || manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT
				|| manager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
			return 0;
		}
		if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String operator = manager.getNetworkOperator();
			return operator != null && operator.length() > 0 ? 2 : 1;
		}
		return 1;
	}

	// ------------------------------------------------------------------ UI

	/**
	 * Sets LoginLibConstants.scaleX/scaleY: the screen size against the 800 x 1280 design.
	 */
	public static void setScales(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// A 1080 x 1920 screen gives 1.35 and 1.5; the two scales differ whenever the aspect ratio
		// is not 5:8.
		LoginLibConstants.scaleX = metrics.widthPixels / 800f;
		LoginLibConstants.scaleY = metrics.heightPixels / 1280f;
	}

	/**
	 * Shows the message in the middle of the screen, from any thread.
	 */
	public static void showToastInCenter(final Context context, final String message) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		};
		// Toasts are shown from the main thread, so calls from other threads are posted to its
		// looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void setActionBarTitle(String title, ActionBar actionBar, Context context) {
		// The context parameter is not used.
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
	}

	/**
	 * Starts the frame animation that is the view's background.
	 */
	public static void setProgressAnimation(View progressView) {
		DiscussUtils.setProgressAnimation(progressView);
	}

	public static int measureCellWidth(Context context, View cell) {
		// UNSPECIFIED lets the cell take its natural size, without any parent limit.
		cell.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return cell.getMeasuredWidth();
	}

	public static int measureCellHeight(Context context, View cell) {
		cell.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return cell.getMeasuredHeight();
	}

	public static Bitmap getBitmapFromView(View view) {
		// Sizes are clamped to at least 1 because createBitmap rejects zero sizes; a view that is
		// not yet laid out gives a blank 1 x 1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Stores the bitmap in the gallery and returns its uri, or null when that fails.
	 */
	public static Uri getImageUri(Bitmap bitmap, Context context) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			// insertImage returns null when the image cannot be stored; the image is saved under
			// the title Title.
			String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
			return path == null ? null : Uri.parse(path);
		} catch (RuntimeException e) {
			printException(e);
			return null;
		}
	}

	// ------------------------------------------------------------------ sharing, store, analytics

	public static void shareImage(Bitmap bitmap, String text, Context context, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Uri uri = getImageUri(bitmap, context);
		// Without a stored image, the share falls back to text only.
		if (uri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		} else {
			intent.setType("text/plain");
		}
		startChooser(context, intent, "Share via");
	}

	public static void shareText(Context context, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startChooser(context, intent, "Share via");
	}

	public static void shareText(String text, Context context, String subject) {
		shareText(context, subject, text);
	}

	public static void shareViaGmailFBWA(Context context, String subject, String text, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startChooser(context, intent, chooserTitle);
	}

	public static void startGeneralSharing(Context context, String subject, String text) {
		shareText(context, subject, text);
	}

	private static void startChooser(Context context, Intent intent, String title) {
		Intent chooser = Intent.createChooser(intent, title);
		// A context that is not an activity needs NEW_TASK to start an activity.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	private static Uri storePage(Context context) {
		String packageName = context.getPackageName();
		// The store chosen by setAppStore decides the scheme of the store page; GOOGLE falls into
		// the default branch.
		switch (LoginLibConstants.appStore) {
		case AMAZON:
			return Uri.parse("amzn://apps/android?p=" + packageName);
		case SAMSUNG:
			return Uri.parse("samsungapps://ProductDetail/" + packageName);
		default:
			return Uri.parse("market://details?id=" + packageName);
		}
	}

	/**
	 * Opens the app's page in the store it came from.
	 */
	public static void rateApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, storePage(context));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When no app can open the store link, the error is logged and nothing opens.
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			printException(e);
		}
	}

	public static void gotoCourseStore(Context context) {
		// Opens the same store page as rateApp.
		rateApp(context);
	}

	public static void publishOpenGraph(Context context) {
		trackEvent(context, "OpenGraph", "publish", "");
	}

	public static void trackPageView(Context context, String screenName) {
		trackEvent(context, "pageView", "screen", screenName);
	}

	private static void trackEvent(Context context, String name, String key, String value) {
		Event event = new Event();
		event.eventName = name;
		event.eventParams = new HashMap<String, String>();
		// Each event carries one parameter, e.g. pageView with screen set to the screen name.
		event.eventParams.put(key, value);
		try {
			// Runtime failures in tracking are logged, so they do not reach the caller.
			Analytics.getInstance(context.getApplicationContext()).recordEvent(context, event);
		} catch (RuntimeException e) {
			printException(e);
		}
	}

	public static void log(String tag, String msg) {
		// Prefixing with an empty string turns a null message into the text null.
		Log.d(tag, "" + msg);
	}

	public static void printException(Throwable e) {
		// Exceptions from every caller are logged under this class's tag; a null exception message
		// is logged as the text null.
		Log.e(TAG, "" + e.getMessage(), e);
	}
}
