/*
 * Routes to one activity and finishes at once, so it never stays on the back stack.
 */
package com.zenrono.reader.pdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrono.bookstore.BookSplashActivity;
import com.zenrono.bookstore.GSSignupActivity;

/**
 * The restart target (content resync, push notifications): it shows nothing itself. An intent with
 * "turnToPage" opens the intro pager at that page; any other restarts the app at its launcher,
 * BookSplashActivity, which chooses sign-up or the home.
 */
public class ReaderAppLauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0, and only a positive page goes to sign-up; turnToPage 3
		// opens sign-up with that same extra, while 0 or a negative value opens the splash screen.
		int turnToPage = getIntent().getIntExtra("turnToPage", 0);
		Intent intent;
		if (turnToPage > 0) {
			intent = new Intent(this, GSSignupActivity.class);
			intent.putExtra("turnToPage", turnToPage);
		} else {
			intent = new Intent(this, BookSplashActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
