/*
 * Splash screen that picks the next screen: the sign-up intro, the library drawer built from
 * locally stored books, or the discover drawer after a background re-login with a saved account. A
 * one-shot 2-second timer and checkForLogin share startActivityFlag, isAccountAlreadyPresent and
 * postSplashIntent to decide who navigates. When an account is being re-logged in, the timer
 * stands aside and only the CustomLoginTask callbacks move on. The method also arms the reminder
 * alarms and records a page view.
 */
package com.zenrono.bookstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.registration.GSStoreGetStartedActivity;
import com.zenrono.bookstore.util.LibraryCourseParserUtil;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.reader.pushnotifications.CourseSubscriptionNotificationAlarm;
import com.zenrono.reader.pushnotifications.GetStartedNotificationAlarm;
import com.zenrono.reader.pushnotifications.LoadNotificationsTask;
import com.zenrono.reader.pushnotifications.RegistrationNotificationAlarm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class BookSplashActivity extends Activity
{
	/**
	 * One-shot timer scheduled in onCreate; its task runs once, 2000 ms later, on the timer's own
	 * thread.
	 */
	private Timer startTimer;
	/**
	 * Handshake flag. It is false until the first of the two parties (timer or login path) reaches
	 * its turn and sets it; the second one sees true and starts the next screen.
	 */
	private boolean startActivityFlag = false;
	/**
	 * True only when a saved account exists and the network is connected; the timer then does
	 * nothing and CustomLoginTask decides the screen.
	 */
	private boolean isAccountAlreadyPresent;
	/**
	 * Read by the timer and by startPostLoginActivity; the only shown assignment is inside
	 * startPostLoginActivity.
	 */
	private boolean startPostSplashActivityFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setUpUi();
		startTimer = new Timer();
		// The splash delay and the login check each set startActivityFlag;
		// whichever finishes second moves on to the next screen.
		startTimer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				// With an account being re-logged in, the timer neither navigates nor sets the
				// flag, so a slow login keeps the splash up past 2 s.
				if (isAccountAlreadyPresent == false)
				{
					if (startPostSplashActivityFlag)
					{
						startPostLoginActivity();
					}
					else if (startActivityFlag)
					{
						// Null means the login path took the sign-up branch and only set the flag.
						// For example, with no user name, checkForLogin calls
						// startIntroSignupActivity (flag becomes true); 2 s later this branch
						// calls it again, and it now opens the get-started screen. A non-null
						// intent was prepared by startUserLibraryActivity.
						if (postSplashIntent == null)
						{
							startIntroSignupActivity();
						}
						else
						{
							startActivity(postSplashIntent);
							finish();
						}
					}
					else
					{
						// The timer ran first; the later startUserLibraryActivity or
						// startIntroSignupActivity call sees true and navigates.
						startActivityFlag = true;
					}
				}

			}
		}, 2000);
		// Runs after scheduling. For users without a re-login, it sets startActivityFlag during
		// onCreate, so the timer is the one that navigates.
		checkForLogin();
		setUpReminders();
		LoginLibUtils.trackPageView(this, "Splash Screen with signup");
	}

	/**
	 * Loads the store's reminder texts until a load has run, and arms each of the registration,
	 * get-started and course-subscription reminders once; the first one fires a day later.
	 */
	private void setUpReminders()
	{
		if (!RegistrationNotificationAlarm.isLoadNotificationRun(this))
		{
			new LoadNotificationsTask(this, "-10", true).execute();
		}
		// Each alarm is armed only while its stored status is unset, then marked, so later
		// launches don't re-arm it.
		if (!RegistrationNotificationAlarm.isRegistrationAlarmSet(this))
		{
			RegistrationNotificationAlarm.resetAlarmForSecondRegistration(this);
			RegistrationNotificationAlarm.putRegistrationAlarmStatus(this, true);
		}
		if (!GetStartedNotificationAlarm.isRegistrationAlarmSet(this))
		{
			GetStartedNotificationAlarm.resetAlarmForSecondRegistration(this);
			GetStartedNotificationAlarm.putRegistrationAlarmStatus(this, true);
		}
		if (!CourseSubscriptionNotificationAlarm.isRegistrationAlarmSet(this))
		{
			CourseSubscriptionNotificationAlarm.resetAlarmForSecondRegistration(this);
			CourseSubscriptionNotificationAlarm.putRegistrationAlarmStatus(this, true);
		}
	}

	private void checkForLogin()
	{
		UserLoginData userData = LoginTask.getBookStoreUserLoginData(this);
		// Three cases: a saved account with network starts a background re-login; a null or empty
		// user name goes to sign-up; any other named user refreshes the profile in the background
		// and opens the library without waiting for it.
		if (userData.isFromAccount() && LoginLibUtils.isConnected(this))
		{
			isAccountAlreadyPresent = true;
			CustomLoginTask loginTask = new CustomLoginTask(userData.getUserName(), userData.getPassword(), "", BookSplashActivity.this, 0, "", "");
			// From API 11, AsyncTask.execute queues tasks on one serial thread; the thread pool
			// lets the login run alongside other tasks.
			if (Build.VERSION.SDK_INT >= 11)
			{
				loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				loginTask.execute();
			}
		}
		else if (userData.getUserName() == null || userData.getUserName().length() <= 0)
		{
			startIntroSignupActivity();
		}
		else
		{
			new GetUserProfile().execute();
			startUserLibraryActivity();
		}
	}

	/**
	 * LoginTask whose callbacks route the splash once the re-login started by checkForLogin
	 * finishes.
	 */
	protected class CustomLoginTask extends LoginTask
	{

		public CustomLoginTask(String username, String password, String phoneNumber, Context context, int isLogin, String accessToken, String name)
		{
			super(username, password, phoneNumber, context, isLogin, accessToken, name);
		}

		/**
		 * Opens sign-up at once: the timer skips its turn while the account is being logged in.
		 */
		@Override
		public void authenticationFailed()
		{
			startActivityFlag = true;
			startIntroSignupActivity();
		}

		/**
		 * Opens the discover drawer immediately, without waiting for the timer; the timer later
		 * finds isAccountAlreadyPresent true and does nothing.
		 */
		@Override
		public void authenticationCompleted()
		{
			subscribeUser();
			startForceUserLibraryActivity();
		}

	}

	/**
	 * Opens PostLoginActivity only on its second call; the first call just sets
	 * startPostSplashActivityFlag.
	 */
	private void startPostLoginActivity()
	{
		if (startPostSplashActivityFlag)
		{

			// Defaults to -1 and takes the stored group id when one other than -1 is saved, before
			// it is written back.
			int groupId = Integer.parseInt("-1");
			if (LoginLibUtils.getGroupId(this) != -1)
			{
				groupId = LoginLibUtils.getGroupId(this);
			}
			LoginLibUtils.setGroupId(groupId, BookSplashActivity.this);
			Intent loginActivityIntent = new Intent(BookSplashActivity.this, PostLoginActivity.class);
			loginActivityIntent.putExtra("title", "AcmeLearning Store");
			startActivity(loginActivityIntent);
			finish();
		}
		startPostSplashActivityFlag = true;
	}

	/**
	 * Adds the offline-parsed book list to the intent as "libraryBooks"; on any of the caught
	 * failures it only logs, and the intent goes out without that extra.
	 */
	private void parseUserLibraryLocally(Intent intent)
	{
		try
		{
			LibraryCourseParserUtil parserUtil = new LibraryCourseParserUtil();
			ArrayList<LibraryBook> bookList = (ArrayList<LibraryBook>) parserUtil.parseProjectMetaDataOffline(this, 1);
			intent.putExtra("libraryBooks", bookList);
		}
		catch (ClientProtocolException e)
		{
			LoginLibUtils.printException(e);
		}
		catch (IOException e)
		{
			LoginLibUtils.printException(e);
		}
		catch (JSONException e)
		{
			LoginLibUtils.printException(e);
		}
	}

	/**
	 * Unconditional: it ignores startActivityFlag and finishes the splash.
	 */
	private void startForceUserLibraryActivity()
	{
		Intent loginActivityIntent = new Intent(BookSplashActivity.this, DrawerContainerActivity.class);
		loginActivityIntent.putExtra("openDiscover", true);
		startActivity(loginActivityIntent);
		finish();
	}

	/**
	 * Set by startUserLibraryActivity or startIntroSignupActivity and read by the timer; it stays
	 * null until one of them builds it.
	 */
	Intent postSplashIntent;

	private void startUserLibraryActivity()
	{
		postSplashIntent = new Intent(BookSplashActivity.this, DrawerContainerActivity.class);
		parseUserLibraryLocally(postSplashIntent);
		if (startActivityFlag)
		{
			startActivity(postSplashIntent);
			finish();
		}
		else
		{
			startActivityFlag = true;
		}
	}

	private void startIntroSignupActivity()
	{
		if (startActivityFlag)
		{
			postSplashIntent = new Intent(BookSplashActivity.this, GSStoreGetStartedActivity.class);
			startActivity(postSplashIntent);
			finish();
		}
		else
		{
			startActivityFlag = true;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	public void onStop()
	{
		super.onStop();

	}

	@SuppressWarnings("deprecation")
	private void setUpUi()
	{
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_splash_powered);
		View loadingBar = findViewById(R.id.splashloadingBar);
		if (LoginLibConstants.SHOW_PROGRESS_BAR_ONSPLASH)
		{
			loadingBar.setVisibility(View.VISIBLE);
		}
		else
		{
			loadingBar.setVisibility(View.GONE);
		}
		View poweredbyLogo = findViewById(R.id.splashPoweredLogo);
		poweredbyLogo.setVisibility(View.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/*
	 * Hook for subclasses; does nothing here.
	 */
	protected void doUseridentification()
	{

	}

	private void subscribeUser()
	{

		if (!LoginLibUtils.isConnected(BookSplashActivity.this))
		{
			Toast toast = Toast.makeText(BookSplashActivity.this, "Please connect to network!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			// The returned login data is not used here.
			LoginTask.getBookStoreUserLoginData(BookSplashActivity.this);
		}
	}

	private class GetUserProfile extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			getUserProfile();
			return null;
		}

		private boolean getUserProfile()
		{
			boolean ifSuccess = false;
			try
			{
				String url = "http://acmelearning.example/mobile/user/getUserCompleteMeta";
				// A null or empty result counts as failure; a non-empty one is parsed into the
				// stored login data.
				String result = new LoginLibUtils().getDataFromWeb(BookSplashActivity.this, url, null, 3000L, false, 1);
				if (result != null && result.length() != 0)
				{
					LoginTask.parseCompleteLoginData(result, BookSplashActivity.this);
					ifSuccess = true;
				}
			}
			catch (Exception e)
			{
				LoginLibUtils.printException(e);
			}
			return ifSuccess;
		}
	}
}
