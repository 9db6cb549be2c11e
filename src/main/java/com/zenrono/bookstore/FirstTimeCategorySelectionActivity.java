/*
 * Lets a first-time user pick store categories from a list fetched in the background. The screen
 * shows a loading bar while fetching and a tap-to-retry view on failure. The Done action saves the
 * chosen ids as one comma-joined string and opens the drawer. Until the first successful load,
 * adapter is null, and Done only asks the user to wait.
 */
package com.zenrono.bookstore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.bookstore.adapter.FirstTimeCategoryListAdapter;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.to.FirstTimeStoreCateogry;
import com.zenrono.bookstore.util.GetFirstTimeStoreCatergoyTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed for executeOnExecutor, which loadCategories calls only on API 11 and above.
 */
@SuppressLint("NewApi")
public class FirstTimeCategorySelectionActivity extends SherlockActivity
{

	private ListView categoryListView;
	private View categoryLoadingBar;
	private View tryViewLayout;
	private ArrayList<FirstTimeStoreCateogry> categoryList;
	/**
	 * Null until the first successful load; doneClicked relies on this to tell "still loading"
	 * from "loaded".
	 */
	private FirstTimeCategoryListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_time_choose_category_layout);
		LoginLibUtils.setScales(this);
		setView();
		loadCategories();
		LoginLibUtils.trackPageView(this, "Category Selection");
	}

	private void setView()
	{
		categoryListView = (ListView) findViewById(R.id.categoryListView);
		categoryLoadingBar = findViewById(R.id.categoryLoadingBar);
		tryViewLayout = findViewById(R.id.tryViewLayout);
		// Both start hidden; loadCategories shows the loading bar as soon as a fetch starts.
		tryViewLayout.setVisibility(View.GONE);
		categoryLoadingBar.setVisibility(View.GONE);
		tryViewLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retry starts a fresh fetch task; it does not resume a failed one.
				loadCategories();
			}
		});
	}

	private void loadCategories()
	{
		// listener is a field initializer, so it is already set when onCreate calls this method.
		GetFirstTimeStoreCatergoyTask catergoyTask = new GetFirstTimeStoreCatergoyTask(this, "-10", 0, false, 5, true, listener);
		if (Build.VERSION.SDK_INT >= 11)
		{
			catergoyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			catergoyTask.execute();
		}
		// The bar stays visible until one of the listener callbacks hides it.
		categoryLoadingBar.setVisibility(View.VISIBLE);
		tryViewLayout.setVisibility(View.GONE);
	}

	private void setListView(ArrayList<FirstTimeStoreCateogry> list)
	{
		categoryList = list;
		// Each success builds a new adapter, so selections made in an earlier list are dropped.
		adapter = new FirstTimeCategoryListAdapter(this, categoryList);
		categoryListView.setAdapter(adapter);
	}

	/**
	 * Callbacks from the fetch task: success shows the list, failure swaps the loading bar for the
	 * retry view.
	 */
	GetFirstTimeStoreCatergoyTask.GetFirstTimeStoreCatergoyTaskListener listener = new GetFirstTimeStoreCatergoyTask.GetFirstTimeStoreCatergoyTaskListener()
	{

		@Override
		public void onSuccess(ArrayList<FirstTimeStoreCateogry> list)
		{
			setListView(list);
			categoryLoadingBar.setVisibility(View.GONE);
		}

		@Override
		public void onFailure()
		{
			categoryLoadingBar.setVisibility(View.GONE);
			tryViewLayout.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.ask_category_activity_menu, menu);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appColor)));
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			LoginLibUtils.setActionBarTitle("What interests you?", actionBar, this);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		if (item.getItemId() == R.id.doneSelectingCategory)
		{
			doneClicked();
		}
		// Done and home are still passed on to the superclass after being handled.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Three outcomes: not loaded yet, nothing selected (both shown as a centred toast), or save
	 * and move on.
	 */
	private void doneClicked()
	{
		if (adapter != null)
		{
			ArrayList<String> selectedCategories = adapter.getSelectedCategories();
			if (selectedCategories != null && selectedCategories.size() != 0)
			{
				String categoryString = "";
				for (int i = 0; i < selectedCategories.size(); i++)
				{
					// Each id is appended with a trailing comma, which the step below removes: "3"
					// and "7" give "3,7," and then "3,7".
					categoryString = categoryString + selectedCategories.get(i) + ",";

					JSONObject props = new JSONObject();
					try
					{
						props.put("categoryId", "" + selectedCategories.get(i));
					}
					catch (JSONException e)
					{

					}
				}
				if (categoryString.length() > 0)
					categoryString = categoryString.substring(0, categoryString.length() - 1);
				// The drawer gets the categorySelected flag, and finish keeps Back from returning
				// to this screen.
				LoginLibUtils.putCategorySelected(FirstTimeCategorySelectionActivity.this, categoryString);
				Intent loginActivityIntent = new Intent(FirstTimeCategorySelectionActivity.this, DrawerContainerActivity.class);
				loginActivityIntent.putExtra("categorySelected", true);
				startActivity(loginActivityIntent);
				finish();
			}
			else
			{
				LoginLibUtils.showToastInCenter(this, "Please select atleast 1 category.");
			}
		}
		else
		{
			LoginLibUtils.showToastInCenter(this, "Please wait while categories are loaded.");
		}
	}
}
