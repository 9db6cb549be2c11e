/*
 * Builds and wires a custom action bar whose visible controls depend on which activity the context
 * is. The constructor stores its inputs, derives a title font size from the screen width, then
 * inflates the layout and runs one setup step per control: title or chapter dropdown, download-all
 * button, notification icon, back button, the drawer toggle on menu_logout, and a teacher "Tests"
 * button filled by a background task. Every step looks views up inside actionBarLayout, so the
 * layout must be inflated before any of them runs. The menu and navigation callbacks only handle
 * the home item.
 */
package com.zenrono.reader.category;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.coursestore.R;
import com.zenrono.android.setupnotification.SetUpNotificationUtil;
import com.zenrono.bookstore.util.LeaderBoardDrawerMenu;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.data.CourseCategory;

import java.util.ArrayList;

public class GSActionBarView implements ActionBarView, ActionBar.OnNavigationListener, AdapterView.OnItemSelectedListener {

	private View notificationIcon;
	boolean firstActivity;
	private ActionBar actionBar;
	private Context context;
	private RelativeLayout actionBarLayout;
	private Spinner spinner;
	private TextView titleTxt;
	private String[] dropdownValues;
	/**
	 * The constructor always overwrites this default with its scrollTitle argument.
	 */
	private String scrollTitle = "CourseDeck";
	private View titleImage;
	private View menuDownloadLayout;
	private ArrayList<CourseCategory> categories;
	/**
	 * Index into categories for the chosen category; -1 means none, and the title then shows
	 * scrollTitle.
	 */
	private int itemClicked;
	private LeaderBoardDrawerMenu boardDrawerMenu;
	private DrawerLayout drawerLayout;
	private RelativeLayout drawerRelativeLayout;
	private SetUpNotificationUtil setUpNotificationUtil;
	/**
	 * Title text size in inches, applied only when widthInch is over 3.
	 */
	private float fontSizeForTitle;
	/**
	 * Physical screen width in inches.
	 */
	private float widthInch;

	public GSActionBarView(ActionBar actionBar, Context context, ArrayList<CourseCategory> categories, int itemClicked, String scrollTitle,
	        DrawerLayout drawerLayout, RelativeLayout drawerRelativeLayout, boolean isFromStartActivity, LeaderBoardDrawerMenu boardDrawerMenu) {
		this.actionBar = actionBar;
		this.boardDrawerMenu = boardDrawerMenu;
		this.scrollTitle = scrollTitle;
		this.firstActivity = isFromStartActivity;
		// Width in inches is the pixel width divided by horizontal dots per inch, e.g. 1080 px /
		// 400 dpi = 2.7 in.
		this.widthInch = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().xdpi;
		// One thirty-fifth of the screen width, e.g. a 7.0 in wide screen gives a title size of
		// 0.2 in.
		fontSizeForTitle = this.widthInch / 35.00f;
		this.context = context;
		this.categories = categories;
		this.itemClicked = itemClicked;
		this.drawerLayout = drawerLayout;
		this.drawerRelativeLayout = drawerRelativeLayout;
		// Runs last because the setup steps read context, categories, itemClicked, the drawer
		// fields and the font size assigned above.
		createCustomView();
	}

	public void createCustomView() {
		// Inflated with a null parent; the action bar becomes its owner through setCustomView.
		actionBarLayout = (RelativeLayout) View.inflate(context, R.layout.gs_custom_action_bar, null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBarLayout);
		setupSpinner();
		setupSettings();
		setupBack();
		setUpLogout();
		// Runs after the other steps because the new button is positioned relative to menu_logout
		// in the already-inflated layout.
		setUpTeacherTestButton();
	}

	/**
	 * A "Tests" button for the group's teacher: shown once the server lists tests of this user for
	 * the group; a tap lists them, and a picked test opens its detail popup (push it, or check its
	 * results).
	 */
	private void setUpTeacherTestButton() {
		// The task below fills this list in the background; the click handler reads it at tap
		// time, so it sees whatever has arrived by then.
		final ArrayList<com.zenrono.android.teacher.to.TeacherTestTO> tests = new ArrayList<com.zenrono.android.teacher.to.TeacherTestTO>();
		final TextView testButton = new TextView(context);
		testButton.setId(R.id.menu_teacherTest);
		testButton.setText("Tests");
		testButton.setGravity(android.view.Gravity.CENTER_VERTICAL);
		// Hidden until the task reports success.
		testButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.MATCH_PARENT);
		// Placed directly to the left of the menu_logout view.
		params.addRule(RelativeLayout.LEFT_OF, R.id.menu_logout);
		actionBarLayout.addView(testButton, params);
		testButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Names are rebuilt on every tap in list order, so the dialog index `which` equals
				// the index into tests.
				String[] names = new String[tests.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = tests.get(i).getTestName();
				}
				new android.app.AlertDialog.Builder(context).setTitle("Your tests")
				        .setItems(names, new android.content.DialogInterface.OnClickListener() {
					        public void onClick(android.content.DialogInterface dialog, int which) {
						        new com.zenrono.android.teacher.customview.TeacherTestDetailPopup(context, tests.get(which)).show();
					        }
				        }).show();
			}
		});
		com.zenrono.android.teacher.process.GetTeacherTestListTask task = new com.zenrono.android.teacher.process.GetTeacherTestListTask(
		        context, tests, new com.zenrono.android.teacher.process.GetTeacherTestListTask.GetTeacherListTaskCompletionListener() {
			        public void onPostSuccess() {
				        testButton.setVisibility(View.VISIBLE);
			        }

			        public void onPostFailed() {
				        testButton.setVisibility(View.GONE);
			        }
		        });
		// THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
		// queueing behind them on the default serial executor. A new task starts every time this
		// view is constructed.
		task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The download-all control exists only on MapCategoryActivity; a tap asks the book adapter of
	 * the page currently shown in the pager to show its download-all prompt.
	 */
	private void setUpMenuDownloadLayout() {
		menuDownloadLayout = actionBarLayout.findViewById(R.id.menu_downloadLayout);
		if (!(context instanceof MapCategoryActivity)) {
			menuDownloadLayout.setVisibility(View.GONE);
		} else {
			menuDownloadLayout.setVisibility(View.VISIBLE);
			menuDownloadLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (context instanceof MapCategoryActivity) {
						try {
							MapCategoryActivity mapCategoryActivity = (MapCategoryActivity) context;
							mapCategoryActivity.getgsSelectionMapView().getMainAdapter().getBookAdapters()[mapCategoryActivity.getgsSelectionMapView()
							        .getmJazzy().getCurrentItem()].showDownloadAllPrompt();
						} catch (RuntimeException e) {
						}
					}
				}
			});
		}
	}

	private void setupNotification() {
		notificationIcon = actionBarLayout.findViewById(com.gs.something.R.id.menu_notification);
		// Hidden on the map and scroll category screens, shown on any other screen.
		if ((context instanceof MapCategoryActivity) || (context instanceof ScrollCategoryActivity)) {
			notificationIcon.setVisibility(View.GONE);
		} else {
			notificationIcon.setVisibility(View.VISIBLE);
			if (!(context instanceof ScrollCategoryActivity)) {
			} else {
				setSetUpNotificationUtil(new SetUpNotificationUtil(context, notificationIcon, false));
			}
		}
	}

	/**
	 * The menu_logout view acts as a drawer toggle: a tap closes the drawer if open, otherwise
	 * opens it and runs boardDrawerMenu.executeProcessesOnResume(). It is hidden on
	 * MapCategoryActivity, where no click handler or drawer listener is set.
	 */
	private void setUpLogout() {
		View logoutImage = actionBarLayout.findViewById(R.id.menu_logout);

		if (context instanceof MapCategoryActivity) {
			logoutImage.setVisibility(View.GONE);
		} else {
			logoutImage.setVisibility(View.VISIBLE);
			logoutImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (drawerLayout.isDrawerOpen(drawerRelativeLayout)) {
						drawerLayout.closeDrawer(drawerRelativeLayout);
					} else {
						drawerLayout.openDrawer(drawerRelativeLayout);
						boardDrawerMenu.executeProcessesOnResume();
					}
				}
			});
			// setDrawerListener replaces any listener already set on this drawer; all four
			// callbacks here do nothing.
			drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

				@Override
				public void onDrawerStateChanged(int arg0) {
				}

				@Override
				public void onDrawerSlide(View arg0, float arg1) {
				}

				@Override
				public void onDrawerOpened(View arg0) {
				}

				@Override
				public void onDrawerClosed(View arg0) {
				}
			});
		}
	}

	/**
	 * On a scroll category screen with the drawer open, back closes the drawer; otherwise it acts
	 * as the system back key. If the context is not an Activity, the tap does nothing.
	 */
	private void setupBack() {
		View backButton = actionBarLayout.findViewById(com.gs.something.R.id.menu_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((context instanceof ScrollCategoryActivity) && drawerLayout.isDrawerOpen(drawerRelativeLayout)) {
					drawerLayout.closeDrawer(drawerRelativeLayout);
				} else if (context instanceof Activity) {
					Activity activity = (Activity) context;
					activity.onBackPressed();
				}
			}
		});
	}

	private void setupSettings() {
		setUpMenuDownloadLayout();
		setupNotification();
	}

	/**
	 * setTitleTxt also applies the width-based font size before the title is shown. On the map
	 * screen the logo is hidden and the title or dropdown comes from the chosen category;
	 * elsewhere the dropdown is hidden and either the logo or scrollTitle shows, depending on
	 * LoginLibConstants.SHOW_LOGO.
	 */
	private void setupSpinner() {
		setTitleTxt((TextView) actionBarLayout.findViewById(com.gs.something.R.id.titleTxt));
		setSpinner((Spinner) actionBarLayout.findViewById(R.id.chapterDropDown));
		setTitleImage(actionBarLayout.findViewById(R.id.titleImg));
		if (context instanceof MapCategoryActivity) {
			getTitleImage().setVisibility(View.GONE);
			setActionBarDropDown(itemClicked, getSpinner(), getTitleTxt());
		} else {
			if (LoginLibConstants.SHOW_LOGO) {
				getTitleImage().setVisibility(View.VISIBLE);
				getTitleTxt().setVisibility(View.GONE);
			} else {
				getTitleImage().setVisibility(View.GONE);
				getTitleTxt().setVisibility(View.VISIBLE);
				getTitleTxt().setText(scrollTitle);
			}
			getSpinner().setVisibility(View.GONE);
		}
	}

	/**
	 * SET UP DROP DOWN VALUES
	 * 
	 * @param itemClicked
	 * @param spinner
	 * @param lblSelectBookTitle
	 */
	public void setActionBarDropDown(int itemClicked, Spinner spinner, TextView lblSelectBookTitle) {
		// In the -1 branch only the title text changes; the spinner and label visibility stay as
		// they were.
		if (itemClicked != -1) {
			/*
			 * With no or only one child category, show the title instead of a dropdown
			 */
			if ((categories.get(itemClicked).getChildCategory() == null) || (categories.get(itemClicked).getChildCategory().size() <= 1)) {
				spinner.setVisibility(View.GONE);
				lblSelectBookTitle.setVisibility(View.VISIBLE);;
				lblSelectBookTitle.setText(categories.get(itemClicked).getName());
			} else {
				// One entry per child category, in list order, e.g. three children give three
				// dropdown names.
				dropdownValues = new String[categories.get(itemClicked).getChildCategory().size()];
				int i = 0;
				for (CourseCategory category : categories.get(itemClicked).getChildCategory()) {
					dropdownValues[i] = category.getName();
					i++;
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, android.R.id.text1,
				        dropdownValues);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// No selection listener is attached, and onItemSelected in this class is empty, so
				// choosing an entry only changes the displayed item.
				spinner.setAdapter(adapter);
				spinner.setVisibility(View.VISIBLE);
				lblSelectBookTitle.setVisibility(View.GONE);
			}
		} else {
			lblSelectBookTitle.setText(scrollTitle);
		}
	}

	/**
	 * Turns off the home-as-up arrow that createCustomView enabled, since the layout has its own
	 * back view; returning true lets the menu show.
	 */
	public boolean onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		actionBar.setDisplayHomeAsUpEnabled(false);
		return true;
	}

	/**
	 * Home acts as back, and the cast assumes the context is an Activity. Every item, handled or
	 * not, is reported as consumed.
	 */
	public boolean onOptionsItemSelected(MenuItem item, Context context) {

		if (item.getItemId() == android.R.id.home) {
			((Activity) context).onBackPressed();
		}
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returning false reports that the navigation event was not handled.
		return false;
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int itemPosition, long arg3) {
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	public TextView getTitleTxt() {
		return titleTxt;
	}

	/**
	 * The inch-based size is set only on screens wider than 3 inches, e.g. a 2.7 in phone keeps
	 * the layout's size.
	 */
	public void setTitleTxt(TextView titleTxt) {
		if (widthInch > 3.0f) {
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForTitle);
		}
		this.titleTxt = titleTxt;
	}

	public Spinner getSpinner() {
		return spinner;
	}

	public void setSpinner(Spinner spinner) {
		this.spinner = spinner;
	}

	public View getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(View titleImage) {
		this.titleImage = titleImage;
	}

	public SetUpNotificationUtil getSetUpNotificationUtil() {
		return setUpNotificationUtil;
	}

	public void setSetUpNotificationUtil(SetUpNotificationUtil setUpNotificationUtil) {
		this.setUpNotificationUtil = setUpNotificationUtil;
	}

}
