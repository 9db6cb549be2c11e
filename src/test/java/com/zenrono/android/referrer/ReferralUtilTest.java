/*
 * Drives the wallet on a user's own WriterProfileActivity and checks the referral link
 * ReferralUtil keeps. A kept link is shared through an ACTION_SEND intent whose text ends with the
 * link, and a user signed up afterwards sees an empty link. With no kept link and no network, the
 * click only shows a toast and starts nothing.
 */
package com.zenrono.android.referrer;

import static com.zenrono.bookstore.payment.PaymentTestSupport.idle;
import static com.zenrono.bookstore.payment.PaymentTestSupport.signUp;
import static com.zenrono.bookstore.payment.PaymentTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.zenrono.android.discussion.R;
import com.zenrono.android.discuss.WriterProfileActivity;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Referral from the own profile's wallet: the user's kept Branch link is shared; without one and offline it fails cleanly. */
@RunWith(RobolectricTestRunner.class)
public class ReferralUtilTest {

	/**
	 * JUnit applies this rule around each test method.
	 */
	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/** The own profile as a profile push opens it. */
	private WriterProfileActivity ownProfile() throws Exception {
		// The push carries the signed-in user's own id, so the profile opened is that user's. The
		// helper waits for the wallet layout to turn visible, because both tests click it.
		String userId = LoginTask.getBookStoreUserLoginData(context).getUserId();
		Intent push = new Intent(context, WriterProfileActivity.class).putExtra("pushNotificationJson",
				"{\"name\":\"Ann\",\"userId\":\"" + userId + "\",\"walletAmount\":\"0\"}");
		final WriterProfileActivity profile = Robolectric.buildActivity(WriterProfileActivity.class, push).setup().get();
		waitFor(() -> profile.findViewById(R.id.walletLayout).getVisibility() == View.VISIBLE);
		return profile;
	}

	@Test
	public void theWalletSharesTheLinkKeptForTheUser() throws Exception {
		signUp(context, "ann@mail.example");
		ReferralUtil.putReferalLink(context, "https://bnc.example/ann");
		WriterProfileActivity profile = ownProfile();
		profile.findViewById(R.id.walletLayout).performClick();
		// The started intent carries the share intent in its EXTRA_INTENT extra, as a chooser
		// intent does.
		Intent share = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://bnc.example/ann"));

		// Signing up a second user leaves that user with an empty link, so the link kept above
		// belongs to the first user only.
		signUp(context, "bob@mail.example");
		assertEquals("", ReferralUtil.getReferalLink(context));
	}

	@Test
	public void withoutAKeptLinkAndOfflineTheReferralFailsCleanly() throws Exception {
		signUp(context, "ann@mail.example");
		WriterProfileActivity profile = ownProfile();
		// Clearing the active network info is what makes this case offline. It is done after the
		// profile has loaded, so only the click runs without a network.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		profile.findViewById(R.id.walletLayout).performClick();
		assertEquals("Creating your referral link", ShadowToast.getTextOfLatestToast());
		// Twenty rounds of 50 ms real sleep plus a looper idle give background work about a
		// second. Only then does the test check that no share was started and no link was kept.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			idle();
		}
		assertNull(shadowOf(profile).getNextStartedActivity());
		assertEquals("", ReferralUtil.getReferalLink(context));
	}
}
