package com.zenrono.bookstore.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the account endpoints refuse, and the Facebook-token log-in, through LoginTask over https. */
@RunWith(RobolectricTestRunner.class)
public class LoginAgainstBackendTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * get blocks until the background work returns its boolean. The idle then runs the work the
	 * task posted to the main thread, so stored data is in place before asserts.
	 */
	private boolean run(LoginTask task) throws Exception {
		task.execute();
		boolean result = task.get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void aTakenNameAndAnUnknownFacebookTokenAreRefusedAKnownTokenLogsIn() throws Exception {
		backend.server().accounts().create("bob@mail.example", "right", "Bob", "email");
		assertFalse(run(new LoginTask("BOB@mail.example", "x", "", context, 1, "", "Other")));
		assertFalse(run(new LoginTask("no-such-token", context, 2)));
		assertEquals("", LoginTask.getBookStoreUserLoginData(context).getUserName());
		// No login succeeded, so there is no session and the metadata request returns null.
		assertNull(new LoginLibUtils().getDataFromWeb(context,
				"http://acmelearning.example/mobile/user/getUserCompleteMeta", null, 3000L, false, 1));

		backend.server().accounts().addFacebookUser("fb-token", "bob@mail.example", "Bob");
		assertTrue(run(new LoginTask("fb-token", context, 2)));
		UserLoginData stored = LoginTask.getBookStoreUserLoginData(context);
		assertEquals(backend.server().accounts().byUserName("bob@mail.example").userId, stored.getUserId());
		assertTrue(stored.isFBLogin());
	}
}
