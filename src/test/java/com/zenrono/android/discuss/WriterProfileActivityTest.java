/*
 * Walks through a writer's own profile screen. The test posts one question and one answer, gives
 * the account a wallet balance on the server, and opens the profile from the asker name on the
 * question row. It then checks the counts, points and wallet text, opens the questions list and
 * the answers list, turns notifications off, replaces the photo through picking and CropImage,
 * renames the user when the screen is torn down, and logs out from a profile opened by a push.
 * Results from other activities are fed back by hand through the shadow's receiveResult.
 */
package com.zenrono.android.discuss;

import static com.zenrono.android.discuss.DiscussTestSupport.login;
import static com.zenrono.android.discuss.DiscussTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.stubs.backend.Account;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.PaymentEndpoints;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WriterProfileActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The intent a tap on the layout starts, built into its activity with the list loaded. */
	private static ListView openList(Activity from, int layout, int rows) throws Exception {
		from.findViewById(layout).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = layout == R.id.questionCountLayout ? UserQuestionsListActivity.class
				: UserAnswerListActivity.class;
		final ListView list = (ListView) Robolectric.buildActivity(type, intent).setup().get()
				.findViewById(R.id.userDiscussListView);
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void ownProfileShowsCountsOpensListsAndEditsNamePhotoNotificationsAndLogsOut() throws Exception {
		login(context, "ann@mail.example", "Ann", 7);
		DiscussionActivity discussion = DiscussionActivityTest.ask(Robolectric.buildActivity(DiscussionActivity.class,
				DiscussionActivityTest.discussionIntent(context)).setup().get(), "What is a prime?");
		final ListView questions = (ListView) discussion.findViewById(R.id.questionListView);
		waitFor(() -> questions.getAdapter().getCount() == 2);
		View row = questions.getAdapter().getView(0, null, questions);
		row.findViewById(R.id.giveAnswerLayout).performClick();
		AnswerListActivity answers = Robolectric.buildActivity(AnswerListActivity.class,
				shadowOf(discussion).getNextStartedActivity()).setup().get();
		((EditText) answers.findViewById(R.id.answerEdt)).setText("Two divisors.");
		answers.findViewById(R.id.postAnswerBtn).performClick();
		waitFor(() -> backend.server().requests().toString().contains("postAnswer"));

		// the wallet that getUserMoney gives
		String annId = backend.server().accounts().byUserName("ann@mail.example").userId;
		// The wallet is keyed by the account's userId, so the 75 put in here is what the profile
		// shows as "Wallet: Rs.75".
		backend.server().area(PaymentEndpoints.class).putMoney(annId, 75);
		row.findViewById(R.id.askedByTxt).performClick();
		ActivityController<WriterProfileActivity> controller = Robolectric.buildActivity(WriterProfileActivity.class,
				shadowOf(discussion).getNextStartedActivity()).setup();
		final WriterProfileActivity profile = controller.get();
		// The profile's counts arrive in the background, so the test waits for the answer count
		// and then reads the other values.
		waitFor(() -> text(profile, R.id.writerAnswersTxtView).equals("1 ANSWERS"));
		assertEquals("1 QUESTIONS", text(profile, R.id.writerQuestionsTxtView));
		assertEquals("3 POINTS", text(profile, R.id.writerPointsTxt));
		assertEquals("Wallet: Rs.75", text(profile, R.id.walletTxt));
		assertEquals(View.GONE, profile.findViewById(R.id.adView).getVisibility());

		// One question gives this list two rows, and the one answer also gives two rows. The
		// answers list shows the answered question's text with a "QUES: " prefix.
		ListView asked = openList(profile, R.id.questionCountLayout, 2);
		assertEquals("What is a prime?",
				((TextView) asked.getAdapter().getView(0, null, asked).findViewById(R.id.questionTxt)).getText().toString());
		ListView answered = openList(profile, R.id.answerCountLayout, 2);
		assertEquals("QUES: What is a prime?",
				((TextView) answered.getAdapter().getView(0, null, answered).findViewById(R.id.questionTxt)).getText().toString());

		profile.findViewById(R.id.turnOffNotificationsTxt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted after the dialog confirmation so that the label and the stored
		// notification flag are both updated.
		DiscussTestSupport.idle();
		assertEquals("Turn On Notifications", text(profile, R.id.turnOffNotificationsTxt));
		assertFalse(LoginLibUtils.isUserRegisteredForNotification(context));

		// a new photo: picked, cropped by CropImage, uploaded
		profile.findViewById(R.id.writerProfileImgView).performClick();
		ShadowActivity shadow = shadowOf(profile);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		File picked = File.createTempFile("picked", ".png");
		// The path is relative to the working directory and copies an image from the project's
		// resources, so the crop step has a real file to decode.
		Files.copy(new File("src/main/res/drawable/share_icon.png").toPath(), picked.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Delivering the pick result makes the profile start CropImage for a result.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		// Builds the crop activity, taps its Save button, and hands its result code and intent
		// back to the profile, which then uploads the photo. The wait ends when the account's
		// picture path is non-empty.
		findButton((ViewGroup) cropImage.getWindow().getDecorView(), "Save").performClick();
		shadow.receiveResult(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
		final Account ann = backend.server().accounts().byUserName("ann@mail.example");
		waitFor(() -> ann.profilePicPath.length() > 0);

		((EditText) profile.findViewById(R.id.writerNameTxt)).setText("ANN LEE");
		// The new name is sent while the screen is torn down. The typed upper-case name is
		// expected to reach the server with only its first letters capitalized.
		controller.pause().stop().destroy();
		waitFor(() -> "Ann Lee".equals(ann.name));

		// a push opens the own profile with no extra but its JSON
		WriterProfileActivity again = Robolectric.buildActivity(WriterProfileActivity.class,
				new Intent(context, WriterProfileActivity.class).putExtra("pushNotificationJson", "{}")).setup().get();
		again.findViewById(R.id.logoutTxt).performClick();
		assertFalse(LoginTask.getBookStoreUserLoginData(context).isUserLoggedIn());
	}

	/**
	 * Searches depth-first through the view tree and returns the first Button whose text equals
	 * the label. contentEquals compares against any CharSequence, and the method returns null when
	 * no button matches.
	 */
	private static View findButton(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && label.contentEquals(((Button) child).getText())) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findButton((ViewGroup) child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
