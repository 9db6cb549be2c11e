/*
 * Reads the writer or the push payload from the intent and decides whether the profile is the
 * signed-in user's own. It hands all of this to WriterProfileUtils, then forwards onResume,
 * onActivityResult and onDestroy to it.
 */
package com.zenrono.android.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenrono.android.discuss.common.WriterProfileUtils;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;

/**
 * A writer's profile (extra "writerTO", or a push's "pushNotificationJson" with name, userId,
 * profileImg and walletAmount), laid out and kept by WriterProfileUtils. The user's own profile
 * shows the wallet and logout in place of the ad.
 */
public class WriterProfileActivity extends DiscussBaseActivity {

	private WriterProfileUtils writerProfileUtils;
	private WriterTO writerTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = View.inflate(this, R.layout.writer_profile_layout, null);
		setContentView(mainView);
		String pushNotificationJson = null;
		// With no extras, both values stay null, which the next step treats as the user's own
		// profile.
		if (getIntent().getExtras() != null) {
			writerTO = (WriterTO) getIntent().getExtras().getSerializable("writerTO");
			pushNotificationJson = getIntent().getExtras().getString("pushNotificationJson");
		}
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(this);
		// The profile counts as the user's own when no writer came, or when the signed-in user id
		// matches ignoring case; a signed-out viewer of a given writer gets false.
		boolean ownProfile = writerTO == null
				|| (userLoginData != null && userLoginData.getUserId().equalsIgnoreCase(writerTO.getUserId()));
		writerProfileUtils = new WriterProfileUtils(writerTO, pushNotificationJson, this, mainView, ownProfile);

		setUpActionBar("Profile");
	}

	@Override
	protected void onResume() {
		super.onResume();
		writerProfileUtils.onResume(writerTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		writerProfileUtils.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The helper is released before super.onDestroy, while the activity is still intact.
		writerProfileUtils.onDestroy();
		super.onDestroy();
	}
}
