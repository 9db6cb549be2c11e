/*
 * Tests the question list of a discussion screen against the backend rule's server: asking,
 * voting, reporting, sharing, the hourly question limit, and the weekly and monthly writer
 * leaderboards. Each test logs a user in, builds the screen from an intent that carries a single
 * course header, acts on a row, and then waits until the server's request log or a freshly built
 * screen shows the result. Several users take turns through repeated logins within one test, so
 * counts and rankings come from the server's shared state.
 */
package com.zenrono.android.discuss;

import static com.zenrono.android.discuss.DiscussTestSupport.login;
import static com.zenrono.android.discuss.DiscussTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.popup.DiscussLimitExceedPopup;
import com.zenrono.android.discuss.process.VoteQuestionTask;
import com.zenrono.android.discuss.process.GetLeaderboardUserTask;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.bookstore.util.LeaderBoardDrawerMenu;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.stubs.backend.ReportEndpoints;
import com.zenrono.android.discussion.R;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DiscussionActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Uses group "7", which matches the group that the tests' logins set.
	 */
	static Intent discussionIntent(Context context) {
		return discussionIntent(context, "7");
	}

	/**
	 * Packs one header into listOfHeaders, and index 0 selects that header as the course the
	 * screen shows.
	 */
	static Intent discussionIntent(Context context, String groupId) {
		ArrayList<TransferDiscussTO> headers = new ArrayList<TransferDiscussTO>();
		TransferDiscussTO header = new TransferDiscussTO();
		header.setName("Algebra");
		header.setGroupId(groupId);
		headers.add(header);
		Intent intent = new Intent(context, DiscussionActivity.class);
		intent.putExtra("index", 0);
		intent.putExtra("listOfHeaders", headers);
		return intent;
	}

	/**
	 * Only types the question and taps post, without waiting for the reply. Returning the activity
	 * lets a caller chain this straight onto a build.
	 */
	static DiscussionActivity ask(DiscussionActivity activity, String text) {
		((EditText) activity.findViewById(R.id.questionEdt)).setText(text);
		activity.findViewById(R.id.postQuestionBtn).performClick();
		return activity;
	}

	@Test
	public void askedQuestionIsListedAndServedToTheNextVisit() throws Exception {
		login(context, "ann@mail.example", "Ann", 7);
		final DiscussionActivity activity = Robolectric.buildActivity(DiscussionActivity.class, discussionIntent(context))
				.setup().get();
		final ListView listView = (ListView) activity.findViewById(R.id.questionListView);
		ask(activity, "What is a prime?");
		waitFor(() -> listView.getAdapter().getCount() == 2);

		// A second, separately built screen has to load the question from the server, which shows
		// that the question was stored there.
		ActivityController<DiscussionActivity> next = Robolectric.buildActivity(DiscussionActivity.class,
				discussionIntent(context)).setup();
		final ListView nextList = (ListView) next.get().findViewById(R.id.questionListView);
		waitFor(() -> nextList.getAdapter().getCount() == 2);
		View row = nextList.getAdapter().getView(0, null, nextList);
		assertEquals("What is a prime?", ((TextView) row.findViewById(R.id.questionTxt)).getText().toString());
		assertEquals("Ann", ((TextView) row.findViewById(R.id.askedByTxt)).getText().toString());
	}

	/** The first row of a fresh discussion screen, once its questions have loaded. */
	private View firstRow() throws Exception {
		DiscussionActivity activity = Robolectric.buildActivity(DiscussionActivity.class, discussionIntent(context))
				.setup().get();
		final ListView listView = (ListView) activity.findViewById(R.id.questionListView);
		waitFor(() -> listView.getAdapter().getCount() > 1);
		return listView.getAdapter().getView(0, null, listView);
	}

	@Test
	public void voteReportAndShareAQuestion() throws Exception {
		login(context, "ann@mail.example", "Ann", 7);
		final DiscussionActivity activity = ask(
				Robolectric.buildActivity(DiscussionActivity.class, discussionIntent(context)).setup().get(), "Why?");
		final ListView listView = (ListView) activity.findViewById(R.id.questionListView);
		waitFor(() -> listView.getAdapter().getCount() == 2);
		View row = listView.getAdapter().getView(0, null, listView);

		row.findViewById(R.id.voteLayout).performClick();
		// The vote count updates on the row at once, before the request has been logged. The wait
		// and firstRow() that follow check that the server took the vote.
		assertEquals("1", ((TextView) row.findViewById(R.id.voteCountTxt)).getText().toString());
		waitFor(() -> backend.server().requests().toString().contains("voteQuestion"));
		assertEquals("1", ((TextView) firstRow().findViewById(R.id.voteCountTxt)).getText().toString());

		row.findViewById(R.id.reportDownIcon).performClick();
		// Reports with the spam reason. The report endpoint records each report as a map, and the
		// test expects the type "question" and the message "Spam".
		android.app.Dialog report = ShadowDialog.getLatestDialog();
		((RadioGroup) report.findViewById(R.id.radioGroup)).check(R.id.reportSpamRadio);
		report.findViewById(R.id.yesBtn).performClick();
		final ReportEndpoints reports = backend.server().area(ReportEndpoints.class);
		waitFor(() -> reports.reports().size() == 1);
		assertEquals("question", reports.reports().get(0).get("discussType"));
		assertEquals("Spam", reports.reports().get(0).get("discussMsg"));

		row.findViewById(R.id.shareLayout).performClick();
		// The share tap starts a chooser, and the actual share intent travels inside it under
		// EXTRA_INTENT. Its text must begin with the question followed by the link.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Why? http://studyhub.example/How-to-prepare-for-exam-/"));
	}

	@Test
	public void aVoteCountsOncePerUser() throws Exception {
		login(context, "ann@mail.example", "Ann", 7);
		DiscussionActivity activity = ask(
				Robolectric.buildActivity(DiscussionActivity.class, discussionIntent(context)).setup().get(), "Twice?");
		// Votes go straight through VoteQuestionTask, so the question must already be posted on
		// the server before they are sent.
		waitFor(() -> backend.server().requests().toString().contains("postQuestion"));
		// The anonymous callbacks can only write to effectively final locals, so each task records
		// its success in a slot of an array.
		final boolean[] succeeded = new boolean[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			// Question "1" is the one that firstRow() reads back. Both votes from the same user
			// must succeed, yet the count stays at 1.
			new VoteQuestionTask("1", "up", activity, true) {
				@Override
				public void postSuccessful() {
					succeeded[n] = true;
				}

				@Override
				public void postFailed() {
				}
			}.execute();
		}
		waitFor(() -> succeeded[0] && succeeded[1]);
		assertEquals("1", ((TextView) firstRow().findViewById(R.id.voteCountTxt)).getText().toString());

		login(context, "bob@mail.example", "Bob", 7);
		// succeeded[0] is true at this point, so setting it false in this callback marks that the
		// second user's vote arrived. The count then becomes 2.
		new VoteQuestionTask("1", "up", activity, true) {
			@Override
			public void postSuccessful() {
				succeeded[0] = false;
			}

			@Override
			public void postFailed() {
			}
		}.execute();
		waitFor(() -> !succeeded[0]);
		assertEquals("2", ((TextView) firstRow().findViewById(R.id.voteCountTxt)).getText().toString());
	}

	@Test
	public void overTheHourlyLimitAReminderIsOfferedAndAskQuestionLetsTheUserAskLater() throws Exception {
		login(context, "ann@mail.example", "Ann", 7);
		// Raises the stored count for group "7" to QUESTION_LIMIT, so the next question is over
		// the limit.
		for (int i = 0; i < DiscussionActivity.QUESTION_LIMIT; i++) {
			DiscussUtils.setQuestionAskedCount(context, "7");
		}
		DiscussionActivity activity = ask(
				Robolectric.buildActivity(DiscussionActivity.class, discussionIntent(context)).setup().get(), "More?");
		// Over the limit, the screen shows the limit popup and sends no postQuestion request.
		android.app.Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof DiscussLimitExceedPopup);
		assertFalse(backend.server().requests().toString().contains("postQuestion"));

		popup.findViewById(R.id.yesBtn).performClick();
		assertFalse(popup.isShowing());
		// AskQuestionActivity gets its course header from this JSON instead of from listOfHeaders.
		String headers = "{\"headers\":[{\"name\":\"Algebra\", \"groupId\":\"7\"}]}";

		// an hour later the count starts again
		context.getSharedPreferences("questionCount_7", Context.MODE_PRIVATE).edit().clear().commit();
		AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class,
				new Intent(context, AskQuestionActivity.class).putExtra("pushNotificationJson", headers)).setup().get();
		((EditText) ask.findViewById(R.id.questionEdt)).setText("Now?");
		ask.findViewById(R.id.postQuestionBtn).performClick();
		// After posting, the ask screen finishes, opens the discussion screen, and leaves the
		// group's count at 1.
		waitFor(() -> ask.isFinishing());
		Intent opened = shadowOf(ask).getNextStartedActivity();
		assertEquals(DiscussionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, DiscussUtils.getQuestionAskedCount(context, "7"));
	}

	@Test
	public void weeklyAndMonthlyLeaderboardsRankTheWritersAndOpenTheirProfiles() throws Exception {
		login(context, "bob@mail.example", "Bob", 7);
		ask(Robolectric.buildActivity(DiscussionActivity.class, discussionIntent(context)).setup().get(), "One?");
		waitFor(() -> backend.server().requests().toString().contains("postQuestion"));
		login(context, "ann@mail.example", "Ann", 7);
		DiscussionActivity activity = ask(
				Robolectric.buildActivity(DiscussionActivity.class, discussionIntent(context)).setup().get(), "Two?");
		// Splitting on a marker gives one more part than the number of times it occurs, so 3 means
		// both questions have been posted.
		waitFor(() -> backend.server().requests().toString().split("postQuestion").length == 3);
		final ListView questions = (ListView) activity.findViewById(R.id.questionListView);
		waitFor(() -> questions.getAdapter().getCount() == 3);
		// Ann votes up Bob's question (the older one) and her own, which earns her nothing
		questions.getAdapter().getView(1, null, questions).findViewById(R.id.voteLayout).performClick();
		questions.getAdapter().getView(0, null, questions).findViewById(R.id.voteLayout).performClick();
		// A length of 3 here means both vote requests are logged.
		waitFor(() -> backend.server().requests().toString().split("voteQuestion").length == 3);

		activity = Robolectric.buildActivity(DiscussionActivity.class, discussionIntent(context)).setup().get();
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.leaderboardViewPager);
		// Pager children 1 and 2 hold the weekly and monthly boards. Each board is expected to
		// rank the asker of the upvoted question first with 4 points and the other writer second
		// with 1 point.
		for (int page = 0; page < 2; page++) {
			final ListView board = (ListView) pager.getChildAt(page + 1).findViewById(R.id.leaderboardListView);
			waitFor(() -> board.getAdapter().getCount() == 2);
			View first = board.getAdapter().getView(0, null, board);
			assertEquals("Bob", ((TextView) first.findViewById(R.id.nameTxtView)).getText().toString());
			assertEquals("4", ((TextView) first.findViewById(R.id.pointsCount)).getText().toString());
			View second = board.getAdapter().getView(1, null, board);
			assertEquals("1", ((TextView) second.findViewById(R.id.pointsCount)).getText().toString());
			assertEquals(page == 0 ? "Weekly" : "Monthly", ((TextView) first.findViewById(R.id.weeklyTxt)).getText().toString());
		}
		ListView weekly = (ListView) pager.getChildAt(1).findViewById(R.id.leaderboardListView);
		// Tapping the first weekly row opens that writer's profile, with the writer's data passed
		// as writerTO.
		weekly.performItemClick(null, 0, 0);
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(WriterProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("Bob", ((WriterTO) profile.getSerializableExtra("writerTO")).getName());
	}

	@Test
	public void courseHomeLeaderboardDrawerListsTheWeeksWritersOfItsModulesAndOpensAProfile() throws Exception {
		// asked in a module (5101) of the sample course (5001), whose home shows the drawer
		login(context, "bob@mail.example", "Bob", 5001);
		DiscussionActivity activity = ask(
				Robolectric.buildActivity(DiscussionActivity.class, discussionIntent(context, "5101")).setup().get(), "One?");
		waitFor(() -> backend.server().requests().toString().contains("postQuestion"));
		// weeklyuserList is static, so it outlives a single test in the same process. Starting it
		// empty keeps rows from an earlier run out of the drawer's count.
		GetLeaderboardUserTask.weeklyuserList = new ArrayList<WriterTO>();

		// The drawer is built directly on the discussion activity, and executeProcessesOnResume
		// starts its leaderboard load.
		LeaderBoardDrawerMenu drawer = new LeaderBoardDrawerMenu(activity, new ArrayList<CourseCategory>(), -1, "", false);
		drawer.executeProcessesOnResume();
		final ListView board = (ListView) drawer.getView().findViewById(R.id.leaderboarSideListView);
		// The drawer list has three rows, and the writer who asked the question sits at position
		// 1, which is also the position the item click passes.
		waitFor(() -> board.getAdapter().getCount() == 3);
		View bob = board.getAdapter().getView(1, null, board);
		assertEquals("Bob", ((TextView) bob.findViewById(R.id.nameTxtView)).getText().toString());
		board.performItemClick(bob, 1, 0);
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals("Bob", ((WriterTO) profile.getSerializableExtra("writerTO")).getName());
	}
}
