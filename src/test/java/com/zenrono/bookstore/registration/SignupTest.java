/*
 * Each test drives the bookstore's sign-up screens through their buttons under Robolectric. It
 * then checks the outcome three ways: the screen started next, the latest toast or dialog, and
 * what the backend rule's server recorded (accounts, requests and reset mails). The helpers form
 * and fill reach the e-mail form the way a user does and submit it. count and
 * courseSubscribedBroadcasts measure work that finishes later, which tests compare with a baseline
 * taken first and poll with Screens.waitFor. A static switch, the phone requirement, is reset
 * after every test.
 */
package com.zenrono.bookstore.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.zenrono.bookstore.FirstTimeCategorySelectionActivity;
import com.zenrono.bookstore.GSGetStartedSignupActivity;
import com.zenrono.bookstore.GSSignupActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.Screens;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibConstants;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zenrono.stubs.backend.BackendStandInRule;

/**
 * Sign-up and sign-in with e-mail from the get-started screen, the form's field checks, forgot
 * password, the intro pager's user-name check and the Facebook button's error path.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	@After
	public void phoneNotRequired() {
		// This static switch is turned on by formChecksItsFieldsBeforeAnyRequest and would
		// otherwise stay on for later tests in the same run.
		LoginLibConstants.APP_REQUIRES_PHONE = false;
	}

	/**
	 * loginType 0 goes through the sign-in button and any other value through the sign-up button.
	 * The assertion checks that the get-started screen passed the same value on in its intent.
	 */
	private GSBookStoreSignupActivity form(int loginType) throws Exception {
		GSStoreGetStartedActivity start = Screens.open(GSStoreGetStartedActivity.class, new Intent());
		start.findViewById(loginType == 0 ? R.id.signInBtn : R.id.signupBtn).performClick();
		Intent intent = Screens.nextStarted(GSBookStoreSignupActivity.class);
		assertEquals(loginType, intent.getIntExtra("loginType", -1));
		return Screens.open(GSBookStoreSignupActivity.class, intent);
	}

	/**
	 * Sets all four fields, empty ones included so earlier text is cleared, then presses the
	 * submit button that both sign-in and sign-up use.
	 */
	private static void fill(GSBookStoreSignupActivity form, String name, String email, String password, String phone) {
		((EditText) form.findViewById(R.id.nameEdtTxt)).setText(name);
		((EditText) form.findViewById(R.id.usernameEdtTxt)).setText(email);
		((EditText) form.findViewById(R.id.passwordEditText)).setText(password);
		((EditText) form.findViewById(R.id.phoneEditText)).setText(phone);
		form.findViewById(R.id.signupBtn).performClick();
	}

	/**
	 * Matches by suffix, so any request path ending the same way counts too. Callers compare
	 * against a count taken before they act.
	 */
	private int count(String path) {
		int count = 0;
		for (String request : backend.server().requests()) {
			if (request.endsWith(path)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts every COURSE_SUBSCRIBED broadcast the application has sent.
	 */
	private static int courseSubscribedBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			count += "COURSE_SUBSCRIBED".equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Checks that a rejected submit opened no screen and left exactly this toast. Only the latest
	 * toast is compared, so each call must directly follow the submit that raised it.
	 */
	private static void toast(String expected) {
		Screens.noneStarted();
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signUpWithEmailCreatesTheAccountAndOpensCategorySelectionOnce() throws Exception {
		// The baseline is taken before the form opens, so the wait below counts only the
		// subscription this sign-up causes.
		final int subscribes = count("/mobile/user/subscribe/-10");
		GSBookStoreSignupActivity form = form(1);
		fill(form, "Asha", "asha@mail.example", "secret1", "");
		// The category screen must be the first screen started; noneStarted further down confirms
		// that no second one follows.
		Screens.nextStarted(FirstTimeCategorySelectionActivity.class);
		assertEquals("Asha", backend.server().accounts().byUserName("asha@mail.example").name);
		assertEquals("asha@mail.example", LoginTask.getBookStoreUserLoginData(form).getUserName());
		// The subscribe request arrives after the category screen has opened, so its count is
		// polled rather than read once.
		Screens.waitFor("the store subscription", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count("/mobile/user/subscribe/-10") > subscribes;
			}
		});
		// the store's metadata, refreshed behind the screens after the subscription, shows no error
		Screens.waitFor("the store's refresh", () -> courseSubscribedBroadcasts() == 2);
		assertFalse(ShadowToast.showedToast("Unable to load the course. Please connect to internet."));
		// Nothing else has started since the category screen was taken, and the form itself has
		// finished.
		Screens.noneStarted();
		assertTrue(form.isFinishing());
	}

	@Test
	public void signInWithEmailRetriesAfterAWrongPassword() throws Exception {
		backend.server().accounts().create("bina@mail.example", "secret1", "Bina", "email");
		GSBookStoreSignupActivity form = form(0);
		// In sign-in mode the name field's layout is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.nameEdtTxtLayout).getVisibility());
		fill(form, "", "bina@mail.example", "wrong", "");
		// The wait ends only when both hold: the submit button is back in view and the refusal
		// toast has been shown.
		Screens.waitFor("the refusal", () -> form.findViewById(R.id.signupBtn).getVisibility() == View.VISIBLE
				&& "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
		// The same form instance is submitted again, this time with the right password.
		fill(form, "", "bina@mail.example", "secret1", "");
		Screens.nextStarted(FirstTimeCategorySelectionActivity.class);
	}

	@Test
	public void formChecksItsFieldsBeforeAnyRequest() throws Exception {
		// Turning the switch on makes the phone field take part in the checks; phoneNotRequired
		// resets it.
		LoginLibConstants.APP_REQUIRES_PHONE = true;
		GSBookStoreSignupActivity form = form(1);
		// Each submit below leaves every field valid but one, so each toast pins down a single
		// check. The valid values are Asha, chitra's address, secret1 and 98765432.
		fill(form, "", "chitra@mail.example", "secret1", "98765432");
		toast("Please enter your name.");
		fill(form, "Asha", "chitra@mail.example", "secret1", "9876");
		toast("Please enter a valid mobile number");
		// An eight-digit number is refused here, just like the four-digit one above.
		fill(form, "Asha", "chitra@mail.example", "secret1", "99999999");
		toast("Please enter a valid mobile number");
		fill(form, "Asha", "chitra@mail.example", "", "98765432");
		toast("Please enter password.");
		fill(form, "Asha", "", "secret1", "98765432");
		toast("Please enter email-id and password.");
		fill(form, "Asha", "asha.mail.example", "secret1", "98765432");
		toast("Please enter valid email-id.");
		// asha@m has an @ but only a short domain, and it is refused as well.
		fill(form, "Asha", "asha@m", "secret1", "98765432");
		toast("Please enter valid email-id.");
		// Once offline, a fully valid form is refused with the network toast instead.
		Screens.setOffline();
		fill(form, "Asha", "chitra@mail.example", "secret1", "98765432");
		toast("Please connect to network.");
		// No account exists for chitra, so none of these submits created one on the server.
		assertNull(backend.server().accounts().byUserName("chitra@mail.example"));
	}

	@Test
	public void forgotPasswordMailsTheAddressInTheForm() throws Exception {
		backend.server().accounts().create("dev@mail.example", "secret1", "Dev", "email");
		GSBookStoreSignupActivity form = form(0);
		((EditText) form.findViewById(R.id.usernameEdtTxt)).setText("dev@mail.example");
		// The baseline lets the wait below count only the mail this press sends.
		final int mails = backend.server().accounts().resetMails().size();
		form.findViewById(R.id.forgotPasswordBtn).performClick();
		// The dialog appears at once with the address from the form, while the mail reaches the
		// server later.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("An email has been sent to dev@mail.example. Please reset your password.",
				shadowOf(dialog).getMessage().toString());
		Screens.waitFor("the reset mail", () -> backend.server().accounts().resetMails().size() == mails + 1);
	}

	@Test
	public void introPagerAndGetStartedScreenChooseLoginOrRegisterByUserName() throws Exception {
		backend.server().accounts().create("esha@mail.example", "secret1", "Esha", "email");
		GSSignupActivity pager = Screens.open(GSSignupActivity.class, new Intent().putExtra("turnToPage", 3));
		EditText email = (EditText) pager.findViewById(R.id.emailEdtTxt);
		email.setText("esha@mail.example");
		// A registered address opens the form in sign-in mode (loginType 0) and passes the address
		// on.
		pager.findViewById(R.id.contineButton).performClick();
		Intent intent = Screens.nextStarted(GSBookStoreSignupActivity.class);
		assertEquals(0, intent.getIntExtra("loginType", -1));
		assertEquals("esha@mail.example", intent.getStringExtra("email"));

		GSGetStartedSignupActivity getStarted = Screens.open(GSGetStartedSignupActivity.class, new Intent());
		((EditText) getStarted.findViewById(R.id.emailEdtTxt)).setText("new@mail.example");
		// An unknown address opens the form in sign-up mode (loginType 1).
		getStarted.findViewById(R.id.contineButton).performClick();
		assertEquals(1, Screens.nextStarted(GSBookStoreSignupActivity.class).getIntExtra("loginType", -1));

		Screens.setOffline();
		// Offline, the same press shows a network toast and starts nothing, and the continue
		// button stays visible.
		getStarted.findViewById(R.id.contineButton).performClick();
		toast("Network not found. Please connect to internet.");
		assertEquals(View.VISIBLE, getStarted.findViewById(R.id.contineButton).getVisibility());
	}

	@Test
	public void facebookErrorLeavesTheGetStartedScreenUsable() throws Exception {
		// The screen is opened offline, so the Facebook SDK's login activity it starts has no
		// network.
		Screens.setOffline();
		GSStoreGetStartedActivity start = Screens.open(GSStoreGetStartedActivity.class, new Intent());
		start.findViewById(R.id.signupWithFacebook).performClick();
		Screens.nextStarted(FacebookActivity.class);
		// without a network the SDK's login activity ends with an error and no data
		start.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), android.app.Activity.RESULT_OK, null);
		Screens.noneStarted();
		// The loading bar is hidden again, and the sign-up button still opens the form.
		assertEquals(View.INVISIBLE, start.findViewById(R.id.facebookLoadingBar).getVisibility());
		start.findViewById(R.id.signupBtn).performClick();
		assertNotNull(Screens.nextStarted(GSBookStoreSignupActivity.class));
	}

	/**
	 * The sign-up screens close on CLOSE_SIGNUP while stopped below the next screen, and each lets
	 * its receiver go when destroyed; the form's resumes keep one.
	 */
	@Test
	public void signUpScreensCloseOnCloseSignupAndReleaseTheirReceivers() throws Exception {
		// Tells Robolectric that binding to this action fails, so any bind for it made by these
		// screens does not succeed during the test.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		ActivityController<GSStoreGetStartedActivity> start = Robolectric.buildActivity(GSStoreGetStartedActivity.class).setup();
		start.get().findViewById(R.id.signupBtn).performClick();
		// The form also goes through an extra pause and resume. If resuming registered a second
		// receiver that destroy did not release, the final check for remaining CLOSE_SIGNUP
		// receivers would fail.
		List<ActivityController<? extends Activity>> screens = Arrays.asList(start,
				Robolectric.buildActivity(GSBookStoreSignupActivity.class, Screens.nextStarted(GSBookStoreSignupActivity.class))
						.setup().pause().resume(),
				Robolectric.buildActivity(GSGetStartedSignupActivity.class).setup(),
				Robolectric.buildActivity(GSSignupActivity.class).setup());
		for (ActivityController<? extends Activity> screen : screens) {
			// Every screen is stopped before the broadcast, as it would be while sitting below
			// another screen.
			screen.pause().stop();
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CLOSE_SIGNUP"));
		// Lets the broadcast be delivered before the finishing checks.
		Screens.idle();
		for (ActivityController<? extends Activity> screen : screens) {
			assertTrue(screen.get().isFinishing());
			// Each screen is destroyed only after its finishing check, and the receiver check
			// below needs all of them destroyed.
			screen.destroy();
		}
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("CLOSE_SIGNUP")).isEmpty());
	}
}
