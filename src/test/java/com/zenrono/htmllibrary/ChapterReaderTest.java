/*
 * Runs the HTML reader end to end under Robolectric, with chapter zips fetched over HTTP from the
 * rule's server. open() calls BookRenderingActivity.loadBook for a chapter in the list built in
 * setUp. It then polls until the background load starts the reader from the host activity, and
 * builds HTMLBookActivity from a parcelled copy of that intent. The tests act through the page's
 * "Android" JavaScript bridge and then check the shown HTML, the stored highlights, notes and
 * progress, toasts, dialogs and started screens. The controller field holds the last reader so
 * that tests can destroy it before opening another.
 */
package com.zenrono.htmllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.weldavio.HTMLListTopicFragment;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.HighlightDAO;
import com.zenrono.reader.database.NoteDAO;
import com.zenrono.reader.gs.database.GSLessonProgressDAO;
import com.zenrono.reader.gs.view.MulitpleTestViewDialog;
import com.zenrono.reader.pdf.ImageActivity;
import com.zenrono.reader.pdf.ImageGalleryActivity;
import com.zenrono.reader.pdf.WebPageLoadActivity;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The reader as the chapter list opens it: BookRenderingActivity.loadBook runs CustomLoadPDFTask on a
 * sample-course chapter fetched from the backend stand-in (unzipped, its lessons decoded from the app's
 * content encoding), which starts HTMLBookActivity with BookRenderingActivity as its storage handler.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterReaderTest {

	/**
	 * The user name the progress lookup is keyed by; it must match the user stored in setUp.
	 */
	private static final String USER = "reader@example.org";

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	/**
	 * The application object is cast to the app's own class so that its getgsLessonProgressDAO
	 * accessor can be used.
	 */
	private final ZenroNoApplication context = (ZenroNoApplication) RuntimeEnvironment.getApplication();
	/**
	 * A bare Activity acts as the chapter list; loadBook starts the reader from it.
	 */
	private Activity chapterList;
	/**
	 * The last reader built by reader(); tests tear it down with pause, stop and destroy before
	 * reopening.
	 */
	private ActivityController<HTMLBookActivity> controller;
	/**
	 * The course's chapters in list order; loadBook takes a position in this list, and next and
	 * previous chapter move through it.
	 */
	private final ArrayList<StoreBook> chapters = new ArrayList<StoreBook>();

	@Before
	public void setUp() {
		// The chapter zips are written to external storage, which must count as mounted for the
		// app to use it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserLoginData user = new UserLoginData();
		user.setUserName(USER);
		user.setUserId("9");
		// The user must be logged in before a chapter opens; the user id "9" matches the chapters'
		// user id.
		LoginTask.setBookStoreUserLoginData(user, context);
		// setup() makes the host a resumed activity, so it can start the reader.
		chapterList = Robolectric.buildActivity(Activity.class).setup().get();
		chapters.add(chapter("9001", "Numbers", "numbers.pdf"));
		chapters.add(chapter("9002", "Fractions", "fractions.pdf"));
	}

	/** A chapter as the course's metadata describes it, shown to the user. */
	private static StoreBook chapter(String id, String name, String pdf) {
		// Both the book id and the project id are the chapter id; parent group 5101 and version 1
		// are the same for every chapter.
		StoreBook book = new StoreBook();
		book.setBookID(id);
		book.setProjectID(id);
		book.setParentGroupId("5101");
		book.setName(name);
		book.setVersion("1");
		book.setProjectPDF(pdf);
		book.setUserID("9");
		book.setStudy(true);
		book.setStudyAction(OpenAction.OPEN_HTML);
		book.setShow(true);
		// Only chapter 9001 has tests, so only its drawer shows a test row.
		book.setTest(id.equals("9001"));
		book.setContainMultipleTest(id.equals("9001"));
		book.setTestAction(OpenAction.OPEN_TEST);
		return book;
	}

	/**
	 * Fetches the chapter's zip from the stand-in where the chapter download leaves it
	 * (Android/data/<package>/<bookId>.zip, recorded as the chapter's root path).
	 */
	private void download(String bookId) throws Exception {
		// The version in the path matches the chapter's version "1"; any status other than 200
		// fails before a file is written.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://courses.example/project/project/downloadEncryptHTMLBook/" + bookId + "/version-1")
				.openConnection();
		assertEquals(200, connection.getResponseCode());
		// The zip goes under Android/data/<package>/ on external storage, next to the other
		// chapters' zips, which the chapter-move test relies on.
		File zip = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + context.getPackageName() + "/" + bookId + ".zip");
		zip.getParentFile().mkdirs();
		copy(connection.getInputStream(), new FileOutputStream(zip));
		// Recording the zip as the chapter's root path is what lets loadBook find and unzip it.
		FileUtils.setRootPathOfChapter(context, bookId, zip.getPath());
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream, and 0 only for an empty buffer, so the loop
		// ends at the end of the data.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for CustomLoadPDFTask (a thread-pool task) to start the next screen from the host. */
	private static Intent started(Activity host) throws InterruptedException {
		// Polls for up to 30 seconds, idling the main looper each round so that the task's posted
		// startActivity can run; it returns null on timeout, and reader() then fails on the null
		// intent.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			idle();
			Intent intent = shadowOf(host).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** Opens the chapter from the chapter list and the reader it starts, its extras passed as the system does. */
	private HTMLBookActivity open(int position, boolean fromStart) throws Exception {
		// The arguments select the chapter by its position and the STUDY selection; fromStart true
		// opens the first lesson instead of the last one read.
		new BookRenderingActivity(chapterList).loadBook(chapters, position, chapterList, false, fromStart,
				UserSelection.STUDY, false, 0);
		return reader(started(chapterList));
	}

	private HTMLBookActivity reader(Intent intent) {
		assertEquals(HTMLBookActivity.class.getName(), intent.getComponent().getClassName());
		// Writing the intent to a Parcel and reading it back turns its extras into parcelled
		// values, as the system does between activities, so an extra that cannot be parcelled
		// fails here.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent passed = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		controller = Robolectric.buildActivity(HTMLBookActivity.class, passed).setup();
		return controller.get();
	}

	private static ShadowWebView page(HTMLBookActivity reader) {
		// currentFragment is the fragment showing the lesson; its WebView shadow keeps the last
		// HTML loaded and the registered JavaScript interfaces.
		return shadowOf(reader.currentFragment.getEulaWebView());
	}

	private static String shown(HTMLBookActivity reader) {
		return page(reader).getLastLoadDataWithBaseURL().data;
	}

	private static HTMLListTopicFragment.LessonBridge bridge(HTMLBookActivity reader) {
		// The bridge is the object registered under the name "Android", so its methods are called
		// as the page's script calls them.
		return (HTMLListTopicFragment.LessonBridge) page(reader).getJavascriptInterface("Android");
	}

	private File root(String bookId) {
		// The chapter's root path is its zip path; stripping the zip part gives the folder it was
		// unzipped into.
		return new File(FileUtils.getRootPathOfChapterWithoutZip(FileUtils.getRootPathOfChapter(context, bookId)));
	}

	@Test
	public void aChapterOpensItsLessonsFromTheChapterFilesAndResumesWithProgressAfterTheDelay() throws Exception {
		download("9001");
		HTMLBookActivity reader = open(0, false);
		assertTrue(new File(root("9001"), "images/numbers.svg").exists());
		// The encoded lesson JSON is deleted once it has been decoded into the database.
		assertFalse(new File(root("9001"), "json/study/json.txt").exists());
		String first = shown(reader);
		assertTrue(first, first.contains("A number tells how many things there are."));
		// Image sources in the lesson are rewritten to file URLs under the unzipped chapter
		// folder.
		assertTrue(first, first.contains("src=\"file://" + root("9001").getPath() + "/images/numbers.svg\""));
		assertTrue(first.contains("Even and odd &rsaquo;"));
		ListView drawer = (ListView) reader.findViewById(R.id.topicDrawerList);
		// The drawer has three rows: two lessons and the test row that chapter 9001 has.
		assertEquals(3, drawer.getAdapter().getCount());

		bridge(reader).setScore(7);
		// The score is stored as a float under "<book id>_<selection code>", here "9001_" followed
		// by the STUDY code.
		assertEquals(7f, context.getSharedPreferences("userScores", 0).getFloat("9001_" + UserSelection.STUDY.getCode(),
				-1), 0f);

		// Position 1 is the second lesson, whose text is asserted next.
		drawer.performItemClick(null, 1, 1);
		idle();
		String second = shown(reader);
		assertTrue(second.contains("An even number splits into two equal parts"));
		assertTrue(second.contains("An odd number leaves one over"));

		// The lesson counts as read only after a delay measured in real time, so the test sleeps
		// 21 seconds before idling the looper.
		Thread.sleep(21000);
		idle();
		GSLessonProgressDAO progress = context.getgsLessonProgressDAO();
		progress.open();
		// Lesson "2" is the lesson opened from the drawer; its progress is keyed by lesson, user
		// name and selection code.
		GSLessonProgress read = progress.getLessonProgress("2", USER, UserSelection.STUDY.getCode());
		progress.close();
		assertNotNull(read);
		assertEquals(1, read.getReadStatus());
		// The daily study flag is keyed by day of year, so "study_" followed by today's day number
		// must be true.
		int day = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
		assertTrue(context.getSharedPreferences("taskCompleted", 0).getBoolean("study_" + day, false));
		controller.pause().stop().destroy();

		// Opened again, the lessons come from the database and the reader resumes where it was left.
		HTMLBookActivity again = open(0, false);
		// Reopening with fromStart false shows the second lesson, the one left, and not the first.
		assertTrue(shown(again).contains("An even number splits into two equal parts"));
	}

	/** The note dialog of BookRenderingActivity, as the reader opened it: its text typed, then closed. */
	private static Dialog noteDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog must already be showing when the bridge call returns.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void writeAndClose(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.noteEditText)).setText(text);
		dialog.findViewById(R.id.noteCloseBtn).performClick();
		// The close button's saving is checked only after the main looper runs.
		idle();
	}

	@Test
	public void aHighlightAndANoteAreStoredThroughTheNoteDialogAndShownWhenTheLessonReopens() throws Exception {
		download("9001");
		HTMLBookActivity reader = open(0, false);
		// The selection is passed as a "0|3|9" string and stored unchanged as the highlight's HTML
		// data, for book 9001, page 1 and topic 0.
		bridge(reader).saveHighlight("0|3|9");
		List<Highlight> highlights = new HighlightDAO(context).getAllPageBookHighlights("9001", 1, 0);
		assertEquals(1, highlights.size());
		assertEquals("0|3|9", highlights.get(0).getHtmlData());

		bridge(reader).makeNote("0|21|27");
		// A note is stored only when the dialog closes, with its text and the same selection
		// string.
		writeAndClose(noteDialog(), "Zero is a number too");
		NoteDAO notes = new NoteDAO(context);
		List<Note> stored = notes.getAllPageBookNotes("9001", 1, 0);
		assertEquals(1, stored.size());
		assertEquals("Zero is a number too", stored.get(0).getNoteStory());
		assertEquals("0|21|27", stored.get(0).getNoteHtmlData());

		// The same place opens the stored note again, with its text, and keeps one note.
		bridge(reader).makeNote("0|21|27");
		Dialog again = noteDialog();
		EditText text = (EditText) again.findViewById(R.id.noteEditText);
		assertEquals("Zero is a number too", text.getText().toString());
		writeAndClose(again, "Zero is even");
		stored = notes.getAllPageBookNotes("9001", 1, 0);
		assertEquals(1, stored.size());
		assertEquals("Zero is even", stored.get(0).getNoteStory());

		// Moving to the next lesson and back reloads lesson 0, whose page then embeds the stored
		// highlight and note as JSON.
		bridge(reader).nextTopic();
		idle();
		bridge(reader).previousTopic();
		idle();
		String page = shown(reader);
		assertTrue(page, page.contains("\"htmlData\":\"0|3|9\""));
		assertTrue(page, page.contains("\"htmlData\":\"0|21|27\""));
		// The highlight file is rewritten on each load, so every load returns one JSON array.
		reader.getAllHighlightsForTopic(0, 0);
		// The first call writes the highlight file; the second must still return a single array
		// starting "[{" with no "][" join.
		String json = reader.getAllHighlightsForTopic(0, 0);
		assertTrue(json, json.startsWith("[{") && !json.contains("]["));
	}

	@Test
	public void afterALogoutTheNextUserDoesNotSeeTheFormerUsersHighlights() throws Exception {
		download("9001");
		// A highlight is stored for the first user before the logout.
		bridge(open(0, false)).saveHighlight("0|3|9");
		controller.pause().stop().destroy();
		LoginLibUtils.logout(context);
		// The logout starts the app's first screen from the chapter-list activity.
		assertNotNull(shadowOf(chapterList).getNextStartedActivity()); // back to the start of the app
		UserLoginData other = new UserLoginData();
		other.setUserName("other@example.org");
		other.setUserId("10");
		LoginTask.setBookStoreUserLoginData(other, context);
		// The chapter opens again for the second user, and the page must not embed the first
		// user's highlight.
		String page = shown(open(0, false));
		assertTrue(page, page.contains("A number tells how many things there are."));
		assertFalse(page, page.contains("\"htmlData\":\"0|3|9\""));
	}

	@Test
	public void theNoteDialogStoresNoEmptyNoteAndDeletesAStoredOne() throws Exception {
		download("9001");
		HTMLBookActivity reader = open(0, false);
		NoteDAO notes = new NoteDAO(context);
		bridge(reader).makeNote("0|1|4");
		// Text of only spaces counts as empty, so nothing is stored.
		writeAndClose(noteDialog(), "  ");
		assertEquals(0, notes.getAllPageBookNotes("9001", 1, 0).size());

		bridge(reader).makeNote("0|1|4");
		writeAndClose(noteDialog(), "Count");
		assertEquals(1, notes.getAllPageBookNotes("9001", 1, 0).size());
		bridge(reader).makeNote("0|1|4");
		Dialog note = noteDialog();
		// Delete asks for confirmation first; the note is removed only on the positive button, and
		// the note dialog then closes.
		note.findViewById(R.id.noteDeleteBtn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure want to delete the note?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(note.isShowing());
		assertEquals(0, notes.getAllPageBookNotes("9001", 1, 0).size());
	}

	@Test
	public void theLessonsInteractiveObjectsOpenTheScreensTheHandlerNames() throws Exception {
		download("9001");
		HTMLBookActivity reader = open(0, false);
		// The argument is a JSON array of image and caption; the image name is resolved under the
		// chapter's images folder.
		bridge(reader).imageClicked("[{\"image\":\"numbers.svg\",\"caption\":\"Numbers\"}]");
		Intent image = shadowOf(reader).getNextStartedActivity();
		assertEquals(new File(root("9001"), "images/numbers.svg").getPath(), image.getStringExtra("path"));
		ImageActivity imageScreen = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
		// The image screen's title shows "What is a number", not the caption passed in.
		assertEquals("What is a number", ((TextView) imageScreen.findViewById(R.id.imageTitleTxt)).getText().toString());

		bridge(reader).imageGalleryClicked("[{\"image\":\"numbers.svg\",\"caption\":\"One\"},{\"image\":\"numbers.svg\",\"caption\":\"Two\"}]");
		Intent gallery = shadowOf(reader).getNextStartedActivity();
		ImageGalleryActivity galleryScreen = Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup().get();
		// The gallery opens on the first of two images, showing "1 / 2" and the first caption.
		assertEquals("1 / 2", ((TextView) galleryScreen.findViewById(R.id.galleryCountTxt)).getText().toString());
		assertEquals("One", ((TextView) galleryScreen.findViewById(R.id.galleryCaptionTxt)).getText().toString());

		bridge(reader).htmlClicked("http://www.learnsite.example/numbers");
		Intent web = shadowOf(reader).getNextStartedActivity();
		// A plain web link opens WebPageLoadActivity, which loads the same URL.
		WebPageLoadActivity webPage = Robolectric.buildActivity(WebPageLoadActivity.class, web).setup().get();
		assertEquals("http://www.learnsite.example/numbers",
				shadowOf((WebView) webPage.findViewById(R.id.webPageView)).getLastLoadedUrl());
	}

	@Test
	public void theNextAndPreviousChapterOpenFromTheReaderWhenOnTheDevice() throws Exception {
		download("9001");
		download("9002");
		HTMLBookActivity first = open(0, false);
		// The next lesson is opened first; the chapter move is then made from that lesson.
		bridge(first).nextTopic();
		idle();
		bridge(first).nextChapter();
		// The next chapter is opened from the reader itself; the reader's intent names the book
		// under "current_open_book_book_id".
		HTMLBookActivity second = reader(started(first));
		assertEquals("9002", second.getIntent().getStringExtra("current_open_book_book_id"));
		assertTrue(shown(second).contains("One half is one of two equal parts."));

		// Back to the chapter before, from its start.
		bridge(second).previousChapter();
		HTMLBookActivity back = reader(started(second));
		// Going back opens chapter 9001 at its first lesson.
		assertTrue(shown(back).contains("A number tells how many things there are."));
	}

	@Test
	public void aChapterMoveWaitsForARunningDownloadAndStopsAtTheEndsOfTheCourse() throws Exception {
		download("9001");
		HTMLBookActivity reader = open(0, false);
		// The next chapter is not on the device: nothing opens.
		bridge(reader).nextChapter();
		assertNull(shadowOf(reader).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
		// It is being unzipped: the reader asks to wait.
		File zip = new File(new File(FileUtils.getRootPathOfChapter(context, "9001")).getParent(), "9002.zip");
		FileUtils.setRootPathOfChapter(context, "9002", zip.getPath());
		ZipExtracter.setZipExtractionStatusForFile(context, zip.getPath(), true);
		bridge(reader).nextChapter();
		assertEquals("Please wait, the book is being downloaded.", ShadowToast.getTextOfLatestToast());
		bridge(reader).previousChapter();
		// Moving back from the first chapter in the list shows a toast and opens nothing.
		assertEquals("First chapter of the book", ShadowToast.getTextOfLatestToast());

		// With 9002 removed, 9001 is both the first and the last chapter in the list.
		chapters.remove(1);
		HTMLBookActivity last = open(0, false);
		bridge(last).nextChapter();
		assertEquals("Last chapter of the book", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(last).getNextStartedActivity());
	}

	@Test
	public void theLessonDecoderKeepsCharactersSplitAcrossItsReadsAndNoStaleBytes() throws Exception {
		// The chapter is written by hand in the same layout the download uses: the encoded JSON
		// under 9005/json/study beside a 9005.zip root path, with no zip file written.
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName());
		File study = new File(folder, "9005/json/study/json.txt");
		study.getParentFile().mkdirs();
		String head = "[{\"lessonId\":1,\"lessonTitle\":\"Accents\",\"showType\":\"html\",\"topicArr\":[{\"html\":\"<p>";
		StringBuilder lesson = new StringBuilder(head);
		// The head is all ASCII, so padding it to 99 characters also makes it 99 bytes.
		while (lesson.length() < 99) {
			lesson.append('x');
		}
		// "é" takes bytes 99 and 100: the decoder's first read ends inside it.
		lesson.append("\u00e9t\u00e9 \u2014 na\u00efve</p>\"}]}]");
		byte[] plain = lesson.toString().getBytes("UTF-8");
		byte[] encoded = new byte[plain.length];
		for (int i = 0; i < plain.length; i++) {
			encoded[i] = (byte) (plain[i] ^ 0x40);
		}
		FileOutputStream out = new FileOutputStream(study);
		out.write(encoded);
		out.close();
		FileUtils.setRootPathOfChapter(context, "9005", new File(folder, "9005.zip").getPath());
		chapters.add(chapter("9005", "Accents", "accents.pdf"));

		// Position 2 is chapter 9005, added after the two from setUp; fromStart true opens its
		// first lesson.
		HTMLBookActivity reader = open(2, true);
		String page = shown(reader);
		// The lesson's HTML shows in full, closed by the reader's "</div>", with no leftover bytes
		// from an earlier read.
		assertTrue(page, page.contains("x\u00e9t\u00e9 \u2014 na\u00efve</p></div>"));
	}

	@Test
	public void aChapterWithoutLessonsForTheSelectionOpensNoReader() throws Exception {
		// Chapter 9003's zip has no study lessons, so loadBook reports it as unable to open.
		download("9003");
		chapters.add(chapter("9003", "Number quiz", "quiz.pdf"));
		new BookRenderingActivity(chapterList).loadBook(chapters, 2, chapterList, false, false, UserSelection.STUDY,
				false, 0);
		String unable = "Unable to open chapter? Please long press on chapter to re-download.";
		// Polls for up to 30 seconds until the toast appears, idling the looper so the task's
		// result is delivered.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& !unable.equals(ShadowToast.getTextOfLatestToast());) {
			idle();
			Thread.sleep(10);
		}
		assertEquals(unable, ShadowToast.getTextOfLatestToast());
		// The chapter list starts no reader in this case.
		assertNull(shadowOf(chapterList).getNextStartedActivity());
	}

	@Test
	public void aLessonsAppLinkOpensTheChapterLessonItNamesAndOtherLinksInTheBrowser() throws Exception {
		download("9001");
		HTMLBookActivity reader = open(0, false);
		// The link names course 5001, chapter 9001 and lesson 1; it opens a reader showing the
		// second lesson's text.
		bridge(reader).loadAppLink("https://studyhub.example/course/5001/chapter/9001/lesson/1");
		HTMLBookActivity linked = reader(started(reader));
		assertTrue(shown(linked).contains("An even number splits into two equal parts"));

		// The link's action is kept: the second time it is not asked of the server.
		bridge(linked).loadAppLink("https://studyhub.example/course/5001/chapter/9001/lesson/1");
		assertNotNull(started(linked));
		int asked = 0;
		// Counts the requests the server received to the deep-linking path; only one means the
		// second open used the kept action.
		for (String request : backend.server().requests()) {
			asked += request.contains("/mobile/home/deepLinking") ? 1 : 0;
		}
		assertEquals(1, asked);

		bridge(linked).loadAppLink("http://www.learnsite.example/numbers");
		// A link outside the app's link form goes to the browser as an ACTION_VIEW intent for the
		// same URL.
		Intent browser = started(linked);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.learnsite.example/numbers", browser.getDataString());

		// A chapter the course lacks: the server's message, and nothing opens.
		bridge(linked).loadAppLink("https://studyhub.example/course/5001/chapter/9999");
		// The server's reply arrives in the background, so the test polls until a toast appears.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& ShadowToast.getLatestToast() == null;) {
			idle();
			Thread.sleep(10);
		}
		assertEquals("This chapter is not in the course.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(linked).getNextStartedActivity());
	}

	@Test
	public void theDrawersTestRowLoadsTheChaptersTestsIntoTheirChooser() throws Exception {
		download("9001");
		HTMLBookActivity reader = open(0, false);
		ListView drawer = (ListView) reader.findViewById(R.id.topicDrawerList);
		// Row 2 is the test row, and clicking its view loads chapter 9001's tests in the
		// background.
		drawer.getAdapter().getView(2, null, drawer).performClick();
		// Polls for up to 30 seconds until the tests are loaded and their chooser dialog is the
		// latest dialog.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& !(ShadowDialog.getLatestDialog() instanceof MulitpleTestViewDialog);) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(ShadowDialog.getLatestDialog() instanceof MulitpleTestViewDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
