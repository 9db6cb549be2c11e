/*
 * Drives the chapter list of a course module under Robolectric through static helpers that the
 * other category tests also use. chapterList opens the course home, taps a module row and launches
 * the MapCategoryActivity it started. tap, fetch and download then walk a chapter through the
 * download request, its completion by SystemDownloads, the download popup and the reader. The
 * helpers share one piece of state, the count of receivers registered for
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE. fetch waits for that count to rise, which shows the
 * app has queued a new download, so every download helper relies on it being reset between
 * downloads.
 */
package com.zenrono.reader.category;

import static com.zenrono.reader.category.ScrollCategoryActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.zenrono.android.coursestore.R;
import com.zenrono.bookstore.Screens;
import com.zenrono.bookstore.payment.PaymentDialog;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.htmllibrary.TestInstructionActivity;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.reader.customs.LegacyStorageDownloadRequest;
import com.zenrono.reader.customs.SystemDownloads;
import com.zenrono.reader.gs.view.ChapterCategoryView;
import com.zenrono.reader.gs.view.MulitpleTestViewDialog;
import com.zenrono.reader.receiver.DownloadCompleteActivity;
import com.zenrono.reader.utils.DownloadUtils;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.CourseEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The chapter list of the sample course's first module, as the course home opens it, and a free
 * chapter's way from the stand-in through DownloadManager, the unzip and the download popup into
 * the reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageDownloadRequest.class)
public class MapCategoryActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	/**
	 * Baseline of download-complete receivers at the last check; chapterList sets it and fetch
	 * raises it after each download.
	 */
	private static int listened;

	/** The chapter list of the module at this row of the course home. */
	static MapCategoryActivity chapterList(int module) throws Exception {
		// Taken before any tap, so a later rise can only come from a download this test started.
		listened = downloadsListenedTo();
		// With external storage mounted, chapters are saved there, which the zip path check in the
		// first test relies on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ScrollCategoryActivity home = Screens.open(ScrollCategoryActivity.class, ScrollCategoryActivityTest.openCourse());
		ListView modules = (ListView) home.findViewById(R.id.scrollListView);
		// Module n sits at adapter row n + 1, so module 0 is row 1; clicking its row layout starts
		// MapCategoryActivity, whose intent is launched next.
		modules.getAdapter().getView(module + 1, null, modules).findViewById(R.id.bookRowLayout).performClick();
		return Screens.open(MapCategoryActivity.class, Screens.nextStarted(MapCategoryActivity.class));
	}

	static ListView chapters(MapCategoryActivity activity) {
		ChapterCategoryView view = activity.getgsSelectionMapView();
		// Each tab is a page of the pager holding its own ListView, and only the current page is
		// returned, so switching tabs changes the list every helper reads.
		return (ListView) view.getmJazzy().getChildAt(view.getmJazzy().getCurrentItem());
	}

	static View row(MapCategoryActivity activity, int position) {
		ListView list = chapters(activity);
		// Builds a fresh row view on each call, so its status text shows the chapter's current
		// state.
		return list.getAdapter().getView(position, null, list);
	}

	static void tap(MapCategoryActivity activity, int position) {
		ListView list = chapters(activity);
		shadowOf(list).performItemClick(position);
	}

	static int downloadsListenedTo() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			count += wrapper.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) ? 1 : 0;
		}
		return count;
	}

	/** Once the app listens for its new download, the system's download service fetches it. */
	static void fetch(MapCategoryActivity activity) throws Exception {
		// Waits until a new download-complete receiver appears, then requires exactly one pending
		// download to complete. After the idle it raises the baseline so the next fetch waits for
		// another download.
		Screens.waitFor("the download request", () -> downloadsListenedTo() > listened);
		assertEquals(1, SystemDownloads.completeAll(activity));
		Screens.idle();
		listened = downloadsListenedTo();
	}

	/** Taps the chapter, lets the system's download service fetch it, and says Yes to the popup. */
	static ActivityController<DownloadCompleteActivity> download(MapCategoryActivity activity, int position)
			throws Exception {
		// Read before the tap because the popup title quotes the chapter name.
		String name = text(row(activity, position), R.id.chapterNameTxt);
		tap(activity, position);
		fetch(activity);
		// The popup is built from the intent the app started after the download; its dialog is
		// checked and accepted.
		ActivityController<DownloadCompleteActivity> popup = Robolectric.buildActivity(DownloadCompleteActivity.class,
				Screens.nextStarted(DownloadCompleteActivity.class)).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("'" + name + "' has been downloaded.", text(dialog.findViewById(android.R.id.content), R.id.titleTxt));
		dialog.findViewById(R.id.yesBtn).performClick();
		return popup;
	}

	static Intent downloadAndOpen(MapCategoryActivity activity, int position) throws Exception {
		ActivityController<DownloadCompleteActivity> popup = download(activity, position);
		Intent reader = Screens.nextStarted(HTMLBookActivity.class);
		// the reader comes to the front
		popup.pause();
		return reader;
	}

	@Test
	public void freeChapterIsDownloadedUnzippedAndOpensInTheReader() throws Exception {
		MapCategoryActivity activity = chapterList(0);
		// The first module holds two chapters: a free one ready to download and a paid one locked
		// for this unpaid user.
		assertEquals(2, chapters(activity).getAdapter().getCount());
		assertEquals("Numbers", text(row(activity, 0), R.id.chapterNameTxt));
		assertEquals("Download", text(row(activity, 0), R.id.chapterStatusTxt));
		assertEquals("Locked", text(row(activity, 1), R.id.chapterStatusTxt));

		Intent reader = downloadAndOpen(activity, 0);
		assertEquals("9001", reader.getStringExtra("current_open_book_book_id"));
		GSBookContent content = (GSBookContent) reader.getSerializableExtra("bookContent");
		// The reader receives the parsed chapter content, which has two lessons here.
		assertEquals(2, content.getLessonList().size());
		String zip = FileUtils.getRootPathOfChapter(activity, "9001");
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName()
				+ "/9001.zip").getPath(), zip);
		// The unzipped folder is derived from the zip path, and the pdf and images must be inside
		// it.
		File chapter = new File(FileUtils.getRootPathOfChapterWithoutZip(zip));
		assertTrue(new File(chapter, "pdf/numbers.pdf").exists());
		assertTrue(new File(chapter, "images/numbers.svg").exists());
		// A newly built row now shows the chapter as on the device.
		assertEquals("Open", text(row(activity, 0), R.id.chapterStatusTxt));
	}

	@Test
	public void paidChapterIsDownloadedForAPaidUser() throws Exception {
		// Set before the list opens so that the list loads the paid state.
		backend.server().area(CourseEndpoints.class).setPaid("ann@mail.example", 5001, true);
		MapCategoryActivity activity = chapterList(0);
		assertEquals("Download", text(row(activity, 1), R.id.chapterStatusTxt));
		assertEquals("9002", downloadAndOpen(activity, 1).getStringExtra("current_open_book_book_id"));
	}

	@Test
	public void lockedChapterOffersThePaymentAndOneNotDownloadedWhileOfflineTheNetworkSettings() throws Exception {
		MapCategoryActivity activity = chapterList(0);
		tap(activity, 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentDialog);

		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be restored at the end.
		NetworkInfo online = network.getActiveNetworkInfo();
		Screens.setOffline();
		// Chapter 0 is not downloaded yet, so offline the tap prompts for network settings instead
		// of queuing a download.
		tap(activity, 0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Book not downloaded!", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// Nothing was queued while offline.
		assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE))
				.getRequestCount());
		shadowOf(network).setActiveNetworkInfo(online);
	}

	@Test
	public void outdatedChapterOffersTheNewVersionOpensTheCopyOnNoAndDownloadsItOnYes() throws Exception {
		// Version 1 of the chapter is on the device before the server's version becomes "2".
		downloadAndOpen(chapterList(0), 0);
		backend.server().area(CourseEndpoints.class).setVersion("9001", "2");
		// A new chapter list is opened so it loads the new version from the server.
		MapCategoryActivity activity = chapterList(0);
		tap(activity, 0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version of the chapter is available", shadowOf(prompt).getTitle().toString());
		// No keeps the old copy and opens it in the reader.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("9001", Screens.nextStarted(HTMLBookActivity.class).getStringExtra("current_open_book_book_id"));

		tap(activity, 0);
		// Yes queues the new version, which is fetched like any other download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		fetch(activity);
		Screens.waitFor("the new version's toast",
				() -> "New version of book Numbers is downloaded : ".equals(ShadowToast.getTextOfLatestToast()));
		// The completion screen is started for this download as well.
		Screens.nextStarted(DownloadCompleteActivity.class);
		StoreBook numbers = (StoreBook) chapters(activity).getAdapter().getItem(0);
		// Polls until the stored version matches the server's, reported as SUCCESSFUL for the
		// study selection, so the last tap opens the reader without a prompt.
		Screens.waitFor("the new version recorded", () -> DownloadUtils.checkNewVersionNeedToBeDownloaded(numbers,
				activity, UserSelection.STUDY) == DownloadUtils.DOWNLOAD_STATUS.SUCCESSFUL);
		tap(activity, 0);
		Screens.nextStarted(HTMLBookActivity.class);
	}

	@Test
	public void testTabOfAChapterWithSeveralTestsOffersTheLessonChooser() throws Exception {
		MapCategoryActivity activity = chapterList(0);
		ChapterCategoryView view = activity.getgsSelectionMapView();
		// The test tab moves the pager to page 1, so the helpers now act on the test list.
		view.findViewById(R.id.testTabTxt).performClick();
		assertEquals(1, view.getmJazzy().getCurrentItem());
		ActivityController<DownloadCompleteActivity> popup = download(activity, 0);
		// A chapter with several tests shows a chooser of its tests after the download instead of
		// opening the reader.
		Screens.waitFor("the lesson chooser", () -> ShadowDialog.getLatestDialog() instanceof MulitpleTestViewDialog);
		popup.pause();
		ListView lessons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.topicListView);
		assertEquals(2, lessons.getAdapter().getCount());
		View test = lessons.getAdapter().getView(0, null, lessons);
		assertEquals("Numbers test", text(test, R.id.chapterNameTxt));
		test.performClick();
		Intent instructions = Screens.nextStarted(TestInstructionActivity.class);
		assertEquals("9001", instructions.getStringExtra("current_open_book_book_id"));
		// the chapter's owner, whose user_files hold its videos
		assertEquals("301", instructions.getStringExtra("userId"));
	}

	@Test
	public void downloadAllFetchesTheChaptersInTurnUpToTheLockedOne() throws Exception {
		MapCategoryActivity activity = chapterList(0);
		View actionBar = activity.getSupportActionBar().getCustomView();
		assertEquals("Basics", text(actionBar, R.id.titleTxt));
		// The action bar's download-all button asks for confirmation first.
		actionBar.findViewById(R.id.menu_downloadLayout).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to download all chapters of the book?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only one download is fetched: chapters are queued in turn, and the second one is locked,
		// so it raises the payment offer instead.
		fetch(activity);
		Screens.waitFor("the locked chapter's payment offer", () -> ShadowDialog.getLatestDialog() instanceof PaymentDialog);
		Screens.waitFor("the first chapter on the device", () -> "Open".equals(text(row(activity, 0), R.id.chapterStatusTxt)));
	}

	@Test
	public void longPressOnAChapterOnTheDeviceOffersToDownloadItAgain() throws Exception {
		MapCategoryActivity activity = chapterList(0);
		downloadAndOpen(activity, 0);
		ListView list = chapters(activity);
		// Calls the long-click listener directly for row 0, since the shadow list offers only
		// plain item clicks here.
		list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0), 0, 0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download the chapter again?", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting queues the chapter again, and once it is fetched the row shows Open again.
		fetch(activity);
		Screens.waitFor("the chapter on the device again",
				() -> "Open".equals(text(row(activity, 0), R.id.chapterStatusTxt)));
	}
}
