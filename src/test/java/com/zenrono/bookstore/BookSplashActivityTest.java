package com.zenrono.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.registration.GSStoreGetStartedActivity;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zenrono.stubs.backend.BackendStandInRule;

/**
 * The launcher's three routes (new user, stored account, other stored user) and the restart target
 * that leads into them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSplashActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	/**
	 * Robolectric's application object, which the first test shows is the manifest's
	 * ZenroNoApplication.
	 */
	private Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void newUserGetsTheGetStartedScreenOnce() throws Exception {
		// the manifest's application has built its DAOs and helpers before the launcher opens
		assertTrue(app() instanceof ZenroNoApplication);
		assertTrue(ZenroNoApplication.getInstance().getNewsDAO() != null && ImageLoader.getInstance().isInited());
		Screens.open(BookSplashActivity.class, new Intent());
		// Consumes the first started intent and fails if it names another class, so the
		// noneStarted check below only sees later starts.
		Screens.nextStarted(GSStoreGetStartedActivity.class);
		// the splash timer fires at 2 s; it must not open the screen a second time
		Thread.sleep(2500);
		Screens.noneStarted();
	}

	@Test
	public void storedAccountLogsInAgainAndOpensTheStore() throws Exception {
		backend.server().accounts().create("asha@mail.example", "secret1", "Asha", "email");
		// A real login through LoginTask stores the session and the user, which is what the splash
		// reads to pick this route.
		Screens.logIn("asha@mail.example", "secret1");
		Screens.open(BookSplashActivity.class, new Intent());
		// The stored account skips get-started and goes straight to the home, with openDiscover
		// set so the store is shown.
		Intent home = Screens.nextStarted(DrawerContainerActivity.class);
		assertTrue(home.getBooleanExtra("openDiscover", false));
	}

	@Test
	public void refusedLoginOpensSignUpInsteadOfHanging() throws Exception {
		backend.server().accounts().create("bina@mail.example", "secret1", "Bina", "email");
		UserLoginData stored = new UserLoginData();
		stored.setUserName("bina@mail.example");
		stored.setPassword("changed-elsewhere");
		LoginTask.setBookStoreUserLoginData(stored, app());
		Screens.open(BookSplashActivity.class, new Intent());
		Screens.nextStarted(GSStoreGetStartedActivity.class);
		Thread.sleep(2500);
		Screens.noneStarted();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void facebookUserOpensTheLibraryReadOffline() throws Exception {
		UserLoginData stored = new UserLoginData();
		stored.setUserName("ravi@mail.example");
		// Id 1042 is what names the cache file userLibrary1042.txt below; with the Facebook flag
		// set, the library is read from that file.
		stored.setUserId("1042");
		stored.setFBLogin(true);
		LoginTask.setBookStoreUserLoginData(stored, app());
		File cache = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + app().getPackageName()
				+ "/userLibrary1042.txt");
		cache.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(cache);
		// One library entry, with group_id 5004 and completionPercentage "40", which the three
		// asserts below expect back in the libraryBooks extra.
		writer.write("[{\"completionPercentage\":\"40\",\"groupData\":{\"group_id\":5004,\"name\":\"Java Programming\"},"
				+ "\"groupMetaData\":{\"courseName\":\"Java Programming\",\"publisher\":\"Code School\"}}]");
		writer.close();
		Screens.open(BookSplashActivity.class, new Intent());
		Intent home = Screens.nextStarted(DrawerContainerActivity.class);
		List<LibraryBook> books = (List<LibraryBook>) home.getSerializableExtra("libraryBooks");
		assertEquals(1, books.size());
		assertEquals(5004, books.get(0).getGroupId());
		assertEquals("40", books.get(0).getCompletionPercentage());
	}

	@Test
	public void restartTargetLeadsIntoTheStart() throws Exception {
		// With turnToPage 3, the restart target forwards to GSSignupActivity carrying the page.
		// Without the extra it opens the splash instead.
		Robolectric.buildActivity(ReaderAppLauncherActivity.class, new Intent().putExtra("turnToPage", 3)).setup();
		assertEquals(3, Screens.nextStarted(GSSignupActivity.class).getIntExtra("turnToPage", 0));
		Robolectric.buildActivity(ReaderAppLauncherActivity.class, new Intent()).setup();
		Screens.nextStarted(BookSplashActivity.class);
	}
}
