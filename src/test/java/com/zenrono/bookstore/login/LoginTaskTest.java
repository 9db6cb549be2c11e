/*
 * Tests LoginTask through a subclass that records which callback ran, as the screens subclass it.
 * run executes a task, waits for its result and idles the main looper, so callbacks and stored
 * data can be checked right after. A good login leaves login data, the session cookie and a row in
 * the user table. A wrong password or a stopped server ends in authenticationFailed, and the two
 * differ in whether a server message exists. The last tests fetch user metadata and upload profile
 * edits and a picture for a freshly signed-up user.
 */
package com.zenrono.bookstore.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.os.Looper;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.User;
import com.zenrono.loginlibrary.database.UserManager;
import com.zenrono.stubs.backend.Account;
import com.zenrono.stubs.backend.BackendStandInRule;

/**
 * LoginTask as the sign-up and splash screens subclass it: the callbacks, and what a login leaves
 * on the device (login data, session cookie, the row of the one-learn user table).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * outcome names the callback that ran; it stays null if neither was called.
	 */
	private static class ScreenLoginTask extends LoginTask {
		String outcome;

		ScreenLoginTask(String username, String password, Context context, int isLogin, String name) {
			super(username, password, "", context, isLogin, "", name);
		}

		@Override
		public void authenticationCompleted() {
			outcome = "completed";
		}

		@Override
		public void authenticationFailed() {
			outcome = "failed";
		}
	}

	/**
	 * task.get waits for the background result and the looper idle then delivers the callbacks, so
	 * outcome is set by the time this returns.
	 */
	private ScreenLoginTask run(String username, String password, int isLogin, String name) throws Exception {
		ScreenLoginTask task = new ScreenLoginTask(username, password, context, isLogin, name);
		task.execute();
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return task;
	}

	/**
	 * The table must open first, which the assert checks. The row is looked up by user name, and
	 * null means no row was stored.
	 */
	private User storedUser(String userName) {
		UserManager userManager = new UserManager(context);
		assertTrue(userManager.openUserDB());
		return userManager.getUserById(userName);
	}

	@Test
	public void aLoginStoresTheUserForTheSplashAndTheDatabase() throws Exception {
		backend.server().accounts().create("asha@mail.example", "secret", "Asha", "email");

		ScreenLoginTask task = run("asha@mail.example", "secret", 0, "");

		assertEquals("completed", task.outcome);
		UserLoginData stored = LoginTask.getBookStoreUserLoginData(context);
		assertTrue(stored.isFromAccount());
		assertEquals("secret", stored.getPassword());
		assertEquals("asha@mail.example", LoginLibUtils.getUserData(context).getUsername());
		// A successful login leaves a session cookie, which later requests in the same test reuse.
		assertFalse(LoginTask.getCookies(context).isEmpty());
		User user = storedUser("asha@mail.example");
		assertNotNull(user);
		assertEquals("secret", user.getPassword());
		assertTrue(user.getJson().contains("Asha"));
	}

	@Test
	public void aWrongPasswordEndsInAuthenticationFailedAndStoresNoUser() throws Exception {
		backend.server().accounts().create("asha@mail.example", "secret", "Asha", "email");

		ScreenLoginTask task = run("asha@mail.example", "guess", 0, "");

		assertEquals("failed", task.outcome);
		// On a refused login the task keeps the parsed answer in userLoginData, and its message
		// holds the server's reason.
		assertNotNull(task.userLoginData.getMessage());
		assertFalse(LoginTask.getBookStoreUserLoginData(context).isFromAccount());
		assertNull(storedUser("asha@mail.example"));
	}

	@Test
	public void withoutAnAnswerTheLoginFailsWithNoServerMessage() throws Exception {
		backend.server().stop();

		ScreenLoginTask task = run("asha@mail.example", "secret", 0, "");

		assertEquals("failed", task.outcome);
		assertNull(task.userLoginData);
	}

	@Test
	public void theUsersMetaDataKeepsThePasswordAndLoginFlags() throws Exception {
		// Mode 1 with a name signs Ravi up, since no account was created for him; byUserName finds
		// it only afterwards.
		run("ravi@mail.example", "pw", 1, "Ravi");
		backend.server().accounts().byUserName("ravi@mail.example").description = "Maths teacher";

		String meta = new LoginLibUtils().getDataFromWeb(context,
				"http://acmelearning.example/mobile/user/getUserCompleteMeta", null, 3000L, false, 1);
		// Parsing the metadata takes the server's description but keeps the stored password and
		// the logged-in flag.
		LoginTask.parseCompleteLoginData(meta, context);

		UserLoginData stored = LoginTask.getBookStoreUserLoginData(context);
		assertEquals("Maths teacher", stored.getDescription());
		assertEquals("pw", stored.getPassword());
		assertTrue(stored.isUserLoggedIn());
	}

	@Test
	public void profileEditsAndAChosenPictureReachTheServerForTheLoggedInUser() throws Exception {
		run("ravi@mail.example", "pw", 1, "Ravi");
		Account account = backend.server().accounts().byUserName("ravi@mail.example");
		// A three-byte file in the cache directory is enough as the chosen picture; only the
		// upload path and result are checked.
		File picture = new File(context.getCacheDir(), "temp_photo.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		LoginTask.setUserAboutMe(context, "Maths teacher");
		LoginTask.uploadUserDataToServer(context);
		LoginTask.setUserProfilePicPath(context, picture.getPath());
		// The upload flag is false until an upload has finished.
		assertFalse(LoginTask.isUserProfilePicUpload(context));
		LoginTask.uploadImageToServer(context, LoginTask.getUserProfilePicPath(context));
		for (int i = 0; i < 100 && !(LoginTask.isUserProfilePicUpload(context)
				&& "Maths teacher".equals(account.description)); i++) {
			Thread.sleep(100);
		}

		assertEquals("Maths teacher", account.description);
		assertTrue(LoginTask.isUserProfilePicUpload(context));
		assertEquals(account.profilePicPath, LoginTask.getBookStoreUserLoginData(context).getProfilePicPath());
	}
}
