package com.zenrono.android.discuss;

import static com.zenrono.android.discuss.DiscussTestSupport.login;
import static com.zenrono.android.discuss.DiscussTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discussion.R;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscussionActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	static Intent discussionIntent(Context context) {
		ArrayList<TransferDiscussTO> headers = new ArrayList<TransferDiscussTO>();
		TransferDiscussTO header = new TransferDiscussTO();
		header.setName("Algebra");
		header.setGroupId("7");
		headers.add(header);
		Intent intent = new Intent(context, DiscussionActivity.class);
		intent.putExtra("index", 0);
		intent.putExtra("listOfHeaders", headers);
		return intent;
	}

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

		ActivityController<DiscussionActivity> next = Robolectric.buildActivity(DiscussionActivity.class,
				discussionIntent(context)).setup();
		final ListView nextList = (ListView) next.get().findViewById(R.id.questionListView);
		waitFor(() -> nextList.getAdapter().getCount() == 2);
		View row = nextList.getAdapter().getView(0, null, nextList);
		assertEquals("What is a prime?", ((TextView) row.findViewById(R.id.questionTxt)).getText().toString());
		assertEquals("Ann", ((TextView) row.findViewById(R.id.askedByTxt)).getText().toString());
	}
}
