package com.zenrono.bookstore.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
import org.robolectric.annotation.Config;

/** Registration, log-in and the stored session against the backend stand-in, over https. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginAgainstBackendTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	private boolean run(LoginTask task) throws Exception {
		task.execute();
		boolean result = task.get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void registeredUserLogsInAndTheSessionReadsTheProfile() throws Exception {
		assertTrue(run(new LoginTask("ann@mail.example", "secret", "", context, 1, "", "Ann")));
		assertEquals("Ann", LoginTask.getBookStoreUserLoginData(context).getName());

		assertTrue(run(new LoginTask("ann@mail.example", "secret", "", context, 0, "", "")));
		UserLoginData stored = LoginTask.getBookStoreUserLoginData(context);
		assertEquals("ann@mail.example", stored.getUserName());
		assertEquals(backend.server().accounts().byUserName("ann@mail.example").userId, stored.getUserId());
		assertTrue(stored.isUserLoggedIn());

		String meta = new LoginLibUtils().getDataFromWeb(context,
				"http://acmelearning.example/mobile/user/getUserCompleteMeta", null, 3000L, false, 1);
		assertEquals("Ann", LoginTask.parseCompleteLoginData(meta, context).getName());
	}

	@Test
	public void wrongPasswordTakenNameAndUnknownFacebookTokenAreRefused() throws Exception {
		backend.server().accounts().create("bob@mail.example", "right", "Bob", "email");
		LoginTask wrong = new LoginTask("bob@mail.example", "wrong", "", context, 0, "", "");
		assertFalse(run(wrong));
		assertEquals("Invalid username or password", wrong.userLoginData.getMessage());
		assertEquals("", LoginTask.getBookStoreUserLoginData(context).getUserName());

		assertFalse(run(new LoginTask("BOB@mail.example", "x", "", context, 1, "", "Other")));
		assertFalse(run(new LoginTask("no-such-token", context, 2)));
		assertNull(new LoginLibUtils().getDataFromWeb(context,
				"http://acmelearning.example/mobile/user/getUserCompleteMeta", null, 3000L, false, 1));

		backend.server().accounts().addFacebookUser("fb-token", "bob@mail.example", "Bob");
		assertTrue(run(new LoginTask("fb-token", context, 2)));
		assertNotNull(LoginTask.getBookStoreUserLoginData(context).getUserId());
		assertEquals("bob@mail.example", LoginTask.getBookStoreUserLoginData(context).getUserName());
	}
}
