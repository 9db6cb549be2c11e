/*
 * Checks that the news screen loads the logged-in group's news from the backend rule's server,
 * shows it newest first, hides the empty-state text and stores the items in the local news table.
 * The test seeds three items on the server, sets the group, builds the activity and polls the main
 * looper until the list fills.
 */
package com.zenrono.android.dailygk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.PushEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/** The news list shows the group's news from the server, newest first, and keeps them for the next opening. */
	@Test
	public void showsTheGroupsNews() throws Exception {
		// Items go to two groups, so a count of exactly two also proves that the other group's
		// item is filtered out.
		PushEndpoints server = backend.server().area(PushEndpoints.class);
		server.addNews("7", "Exam dates", "The exam is in May");
		server.addNews("7", "New chapter", "Algebra is out");
		server.addNews("8", "Other course", "not shown");
		// The group must be set before the activity is built, because the screen reads it when it
		// starts loading.
		LoginLibUtils.setGroupId(7, context);

		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.newsListView);
		// Polls for up to 10 seconds in 20 ms steps. Each step idles the main looper so replies
		// posted by the background load reach the adapter.
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 2 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// If the loop timed out, this assertion reports the actual row count rather than hanging.
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the item added last, which is what shows the list is newest first.
		assertEquals("New chapter", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.newsTitleTxt)).getText().toString());
		// Reading through a new NewsDAO shows the items were written to local storage, not only
		// held in the adapter.
		assertEquals(2, new com.zenrono.android.dailygk.database.NewsDAO(context).getNews("7").size());
		assertTrue(news.findViewById(R.id.newsEmptyTxt).getVisibility() != android.view.View.VISIBLE);
	}
}
