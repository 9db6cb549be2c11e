/*
 * Drives the onboarding screens one at a time under Robolectric. Each test opens a screen with
 * Screens.open and acts on its views. It then takes the intent that screen started from
 * Screens.nextStarted and opens the next screen with it. The backend rule records accounts, topic
 * selections, reset mails and uploads. Screens.waitFor polls for results that come from background
 * work or the tag socket, and the private tag helper finds views by their text anywhere in a view
 * tree.
 */
package com.gs.loginlibrary.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.gs.loginlibrary.model.sharedprefs.LoginLibSharedPrefs;
import com.gs.something.R;
import com.zenrono.bookstore.Screens;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.stubs.backend.Account;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.OnboardingEndpoints;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The com.gs onboarding started at IntroActivity: sign up with e-mail, pick topics from the tag
 * socket, and go on to the store.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	/**
	 * A fresh backend per test, so accounts and recorded selections never carry over between
	 * tests.
	 */
	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	@Test
	public void introSignsUpPicksTopicsAndOpensTheStore() throws Exception {
		// An empty intent: the intro needs no extras to start.
		final IntroActivity intro = Screens.open(IntroActivity.class, new Intent());
		// the buttons come once the tag manager container is loaded or given up
		Screens.waitFor("the intro's buttons", () -> intro.findViewById(R.id.signupBtnLayout) != null);
		// The heading the first intro page is expected to show.
		assertEquals("Preparing for Bank exams?", ((TextView) intro.findViewById(R.id.introTextHeading)).getText().toString());
		intro.findViewById(R.id.signupBtnLayout).performClick();
		// Robolectric only records started activities, so the test takes the intent and opens the
		// next screen itself.
		Intent form = Screens.nextStarted(LoginActivity.class);
		assertTrue(form.getBooleanExtra("isRegister", false));

		LoginActivity login = Screens.open(LoginActivity.class, form);
		((EditText) login.findViewById(R.id.nameEdtTxt)).setText("Ravi");
		((EditText) login.findViewById(R.id.emailEdtTxt)).setText("ravi@mail.example");
		((EditText) login.findViewById(R.id.passwordEdtTxt)).setText("secret1");
		// Signing up creates the account on the backend and moves straight on to topic selection.
		login.findViewById(R.id.signupBtn).performClick();
		Intent tagsIntent = Screens.nextStarted(TagSelectionActivity.class);
		// The account is stored under the e-mail typed, used as its user name.
		assertNotNull(backend.server().accounts().byUserName("ravi@mail.example"));
		// the login event closes the intro
		assertTrue(intro.isFinishing());

		TagSelectionActivity tags = Screens.open(TagSelectionActivity.class, tagsIntent);
		final ViewGroup block = (ViewGroup) tags.findViewById(R.id.tagSelectLowerBlock);
		// Topics arrive over the tag socket, so the test polls until the first one is shown.
		Screens.waitFor("the first topics", () -> tag(block, "Banking") != null);
		tag(block, "Banking").performClick();
		// the socket answers a pick with the topics under it
		Screens.waitFor("the topics under Banking", () -> tag(block, "IBPS PO") != null);
		// Three picks in this order: a top topic, one under it, and another top topic.
		tag(block, "IBPS PO").performClick();
		tag(block, "SSC").performClick();
		final OnboardingEndpoints onboarding = backend.server().area(OnboardingEndpoints.class);
		// The backend gets a single selection holding all three picks in click order.
		Screens.waitFor("the selection sent", () -> onboarding.selections()
				.equals(Collections.singletonList(Arrays.asList("Banking", "IBPS PO", "SSC"))));

		// nextTxtView is read as a field of the activity, not looked up by id.
		tags.nextTxtView.performClick();
		Intent store = Screens.nextStarted(PostLoginActivity.class);
		assertEquals("Gradestack Store", store.getStringExtra("title"));
		// -1 stands for the store rather than a course group.
		assertEquals(-1, LoginLibUtils.getGroupId(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void facebookErrorLeavesTheIntroUsable() throws Exception {
		// Set before the intro opens, so the whole test runs without a network.
		Screens.setOffline();
		final IntroActivity intro = Screens.open(IntroActivity.class, new Intent());
		Screens.waitFor("the intro's buttons", () -> intro.findViewById(R.id.facebookBtnLayout) != null);
		intro.findViewById(R.id.facebookBtnLayout).performClick();
		Screens.nextStarted(FacebookActivity.class);
		// without a network the SDK's login activity ends with an error and no data
		intro.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), android.app.Activity.RESULT_OK, null);
		Screens.noneStarted();
		// The Facebook loading bar ends hidden, leaving the other buttons usable.
		assertEquals(View.GONE, intro.findViewById(R.id.facebookLoadingBar).getVisibility());
		intro.findViewById(R.id.signInBtnLayout).performClick();
		// The default is true, so a missing extra also fails: sign-in must ask for sign-in mode
		// explicitly.
		assertFalse(Screens.nextStarted(LoginActivity.class).getBooleanExtra("isRegister", true));
	}

	@Test
	public void signInIsRefusedWithAWrongPasswordAndTheResetMailGoesOut() throws Exception {
		// An existing e-mail account with a known password to sign in against.
		backend.server().accounts().create("ravi@mail.example", "secret1", "Ravi", "email");
		// isRegister false gives the sign-in form, whose button is checked to read Sign In.
		LoginActivity login = Screens.open(LoginActivity.class, new Intent().putExtra("isRegister", false));
		final View signIn = login.findViewById(R.id.signupBtn);
		assertEquals("Sign In", ((TextView) signIn).getText().toString());
		((EditText) login.findViewById(R.id.emailEdtTxt)).setText("ravi@mail.example");
		((EditText) login.findViewById(R.id.passwordEdtTxt)).setText("wrong");
		signIn.performClick();
		// Waits until the button is visible again, meaning the refused request has come back.
		Screens.waitFor("the refusal", () -> signIn.getVisibility() == View.VISIBLE);
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		// A refusal starts no screen.
		Screens.noneStarted();

		login.findViewById(R.id.forgotPasswordTxtView).performClick();
		Screens.waitFor("the reset mail", () -> !backend.server().accounts().resetMails().isEmpty());
		// Exactly one reset mail, for the address typed in the e-mail field.
		assertEquals(Collections.singletonList("ravi@mail.example"), backend.server().accounts().resetMails());

		((EditText) login.findViewById(R.id.passwordEdtTxt)).setText("secret1");
		// The same form, now with the right password, goes on to topic selection.
		signIn.performClick();
		Screens.nextStarted(TagSelectionActivity.class);
	}

	@Test
	public void profilePhotoIsPickedCroppedSquareStoredAndUploaded() throws Exception {
		Account ravi = backend.server().accounts().create("ravi@mail.example", "secret1", "Ravi", "email");
		// Signed in first, so the upload can be matched to this account.
		Screens.logIn("ravi@mail.example", "secret1");
		// Built through a controller so the test can destroy the screen at the end.
		ActivityController<TagSelectionActivity> screen = Robolectric.buildActivity(TagSelectionActivity.class, new Intent()).setup();
		TagSelectionActivity tags = screen.get();
		tags.findViewById(R.id.profilePicImgView).performClick();
		// The picker is started for a result; its chooser wraps the GET_CONTENT intent as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(tags).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// the gallery hands back a 40 x 30 picture
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 by 30 PNG that is not square, so a square result shows the crop changed its shape.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The content resolver serves the PNG bytes for the picked uri.
		shadowOf(tags.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// The gallery's answer is handed to the screen as the chooser's result.
		shadowOf(tags).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(tags).getNextStartedActivityForResult().intent;
		// Only after the pick does the screen start CropImage for a result.
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());

		CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		// The crop screen's Save button is found by its text anywhere in the window.
		tag((ViewGroup) cropScreen.getWindow().getDecorView(), "Save").performClick();
		// The crop screen's own result code and intent go back to the tag screen.
		shadowOf(tags).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
		// The crop writes its file to this path, which the screen must store as the profile
		// picture.
		String path = crop.getStringExtra("image-path");
		assertEquals(path, LoginLibSharedPrefs.getProfilePicPath(tags));
		Bitmap stored = BitmapFactory.decodeFile(path);
		// Width equals height: the stored picture is square, unlike the 40 by 30 source.
		assertEquals(stored.getWidth(), stored.getHeight());
		// The upload runs in the background; the backend then fills the account's profilePicPath.
		Screens.waitFor("the upload", () -> ravi.profilePicPath.length() > 0);
		screen.destroy();
	}

	@Test
	public void fewerThanThreeTopicsStayOnTheScreen() throws Exception {
		// Opened with no extras; topics still arrive over the tag socket.
		ActivityController<TagSelectionActivity> screen = Robolectric.buildActivity(TagSelectionActivity.class, new Intent()).setup();
		TagSelectionActivity tags = screen.get();
		final ViewGroup block = (ViewGroup) tags.findViewById(R.id.tagSelectLowerBlock);
		Screens.waitFor("the first topics", () -> tag(block, "SSC") != null);
		tag(block, "SSC").performClick();
		tag(block, "Medical").performClick();
		// With only two topics picked, Next starts nothing.
		tags.nextTxtView.performClick();
		Screens.noneStarted();
		// leaving the screen closes its tag connection
		screen.destroy();
	}

	/** The topic view showing this text, if there is one yet. */
	private static View tag(ViewGroup group, String text) {
		// Depth-first, in child order: the first match wins, and Buttons match too since they are
		// TextViews.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = tag((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		// Null while no view with that text exists yet, which is what waitFor callers poll on.
		return null;
	}
}
