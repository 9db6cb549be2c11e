/*
 * Base for a writer's paged lists. onCreate wires the list, footer and click and scroll listeners,
 * then loadItems asks the subclass's load for a page. The subclass's task reports back through
 * postSuccessful or postFailed. The loading and noMoreItems flags, shared by the scroll listener
 * and these callbacks, keep one request in flight and stop paging after the last page.
 */
package com.zenrono.android.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A writer's items (extra "writerTO"), newest first, paged by creation date through the task that
 * load starts. A tap opens the item's question with all its answers. kind ("Questions",
 * "Answers") names them in the title and the error toast.
 */
public abstract class UserDiscussListActivity<T> extends DiscussBaseActivity {

	private final String kind;
	protected WriterTO writerTO;
	protected List<T> list = new ArrayList<T>();
	protected ListView listView;
	private BaseAdapter adapter;
	private View footerView;
	private boolean loading, noMoreItems;

	protected UserDiscussListActivity(String kind) {
		this.kind = kind;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_discuss_list_layout);
		writerTO = (WriterTO) getIntent().getSerializableExtra("writerTO");
		listView = (ListView) findViewById(R.id.userDiscussListView);
		footerView = View.inflate(this, R.layout.list_footer_view, null);
		listView.addFooterView(footerView, null, false);
		// The adapter must exist before loadItems runs, since the subclasses' setListRefreshing
		// goes through the adapter that createAdapter stored.
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer sits at position list.size(), so this ignores taps on it; with 10
				// items, position 10 is the footer.
				if (position < list.size()) {
					Intent intent = new Intent(UserDiscussListActivity.this, AnswerListActivity.class);
					intent.putExtra("question", getQuestion(list.get(position)));
					startActivity(intent);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the footer: with 10 items there are 11 rows, and first
				// visible 5 plus 6 visible gives 11 >= 11, so the next page is requested; the size
				// check leaves the first page to onCreate.
				if (list.size() > 0 && !noMoreItems && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadItems();
				}
			}
		});
		loadItems();
		setUpActionBar(writerTO.getName() + "'s " + kind);
	}

	private void loadItems() {
		// onScroll fires repeatedly near the end, so the flag drops repeat requests; when offline
		// nothing starts and loading stays false.
		if (loading || !LoginLibUtils.isConnected(this)) {
			return;
		}
		loading = true;
		String creationDate = "";
		if (list.size() > 0) {
			// The last item is the oldest, so its time is the cursor for the next, older page.
			creationDate = getTime(list.get(list.size() - 1));
		}
		setListRefreshing(true, footerView);
		load(creationDate);
	}

	/** What the task of load hands over when it ends: its page (null if none came) and noNewData. */
	protected void postSuccessful(List<T> tempList, boolean noNewData) {
		loading = false;
		setListRefreshing(false, null);
		// loading was already cleared above, so a later scroll can ask again after a null page.
		if (tempList == null) {
			postFailed();
			return;
		}
		list.addAll(tempList);
		if (noNewData) {
			// Once set, the scroll listener stops requesting pages; nothing in this class clears
			// it.
			noMoreItems = true;
		} else {
			footerView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	protected void postFailed() {
		LoginLibUtils.showToastInCenter(this, "Unable to get " + kind.toLowerCase() + ". Please try again later.");
	}

	protected abstract BaseAdapter createAdapter();

	protected abstract void setListRefreshing(boolean listRefreshing, View footerView);

	protected abstract DiscussQuestionTO getQuestion(T item);

	protected abstract String getTime(T item);

	/** Starts the task for the page older than creationDate ("" for the newest). */
	protected abstract void load(String creationDate);
}
