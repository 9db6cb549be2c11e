package com.zenrono.htmllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.weldavio.HTMLListTopicFragment;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.htmllibrary.gs.adapter.VideoContentFragment;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSNugget;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.zenrono.reader.database.HighlightDAO;
import com.zenrono.reader.database.NoteDAO;
import com.zenrono.reader.pdf.ImageActivity;
import com.zenrono.reader.pdf.ImageGalleryActivity;
import com.zenrono.reader.pdf.LocalWebPageLoadActivity;
import com.zenrono.reader.pdf.WebPageLoadActivity;
import com.zenrono.videoserver.LocalVideoActivity;
import com.zenrono.videoserver.LocalVideoGalleryActivity;
import com.zenrono.videoserver.ServerVideoActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The reader as CustomLoadPDFTask opens it: the extras it sends, a chapter unzipped on disk, and
 * a storage handler doing BookRenderingActivity's part (its DAOs) while BookRenderingActivity,
 * reached only through CustomLoadPDFTask's chain, is out of the build.
 */
@RunWith(RobolectricTestRunner.class)
public class HTMLBookActivityTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final List<String> handlerCalls = new ArrayList<String>();
	private final List<GSLessonProgress> progress = new ArrayList<GSLessonProgress>();
	private File root;
	private GSBookContent content;

	@Before
	public void setUp() throws IOException {
		UserLoginData user = new UserLoginData();
		user.setUserName("reader@example.org");
		user.setUserId("9");
		LoginTask.setBookStoreUserLoginData(user, context);
		root = new File(context.getFilesDir(), "books/77");
		new File(root, "images").mkdirs();
		new File(root, "videos").mkdirs();
		FileUtils.setRootPathOfChapter(context, "77", root.getPath() + "_1.zip");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		write(new File(root, "images/fig.png"), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		write(new File(root, "videos/intro.mp4"), new byte[64]);
		CommonUtils.storeBookList = new ArrayList<StoreBook>();
		for (String id : new String[] { "76", "77", "78" }) {
			CommonUtils.storeBookList.add(chapter(id));
		}
		content = new GSBookContent();
		ArrayList<GSLesson> lessons = new ArrayList<GSLesson>();
		lessons.add(lesson(101, "Cells", OpenAction.OPEN_HTML, "<p>Cells are the units of life.</p>"));
		lessons.add(lesson(102, "Tissues", OpenAction.OPEN_HTML, "<p>Tissues are groups of cells.</p>"));
		GSLesson video = lesson(103, "Cells on film", OpenAction.OPEN_VIDEO, "<p>Watch the cell divide.</p>");
		video.setVideoJson("{\"videoList\":[{\"webPath\":\"intro.mp4\",\"img\":\"fig.png\",\"caption\":\"Division\","
				+ "\"type\":\"local\"}]}");
		lessons.add(video);
		content.setLessonList(lessons);
	}

	private static void write(File file, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	private static StoreBook chapter(String id) {
		StoreBook book = new StoreBook();
		book.setBookID(id);
		book.setName("Chapter " + id);
		book.setProjectID("p" + id);
		book.setUserID("9");
		book.setTest(true);
		return book;
	}

	private static GSLesson lesson(int id, String title, OpenAction action, String html) {
		GSLesson lesson = new GSLesson();
		lesson.setLessonId(id);
		lesson.setLessonTitle(title);
		lesson.setChapterId("p77");
		lesson.setSubjectId("s1");
		lesson.setActionType(action);
		GSTopic topic = new GSTopic();
		topic.setTopicId("0");
		topic.setLessonId("" + id);
		topic.setChapterId("p77");
		topic.setContentType(UserSelection.STUDY);
		topic.setTopicContent(html);
		ArrayList<GSNugget> nuggets = new ArrayList<GSNugget>();
		GSNugget nugget = new GSNugget();
		nugget.setType("Fact");
		nugget.setTitle(title);
		nugget.setDescription("About " + title);
		nuggets.add(nugget);
		topic.setgsNugget(nuggets);
		ArrayList<GSTopic> topics = new ArrayList<GSTopic>();
		topics.add(topic);
		lesson.setTopicArray(topics);
		return lesson;
	}

	/** The extras CustomLoadPDFTask sends to the reader. */
	private Intent readerIntent() {
		return new Intent(context, HTMLBookActivity.class).putExtra("bookContent", content)
				.putExtra("current_open_book_book_id", "77").putExtra("selection", UserSelection.STUDY.getCode())
				.putExtra("canPublish", 0).putExtra("storeBook", chapter("77")).putExtra("hasTest", true)
				.putExtra("commonHandler", (Serializable) handler());
	}

	/**
	 * BookRenderingActivity's part: its constructor's screen choices, and its storage calls on
	 * the one-learn tables; the note dialog's save stores the note with a text.
	 */
	private CommonHandler handler() {
		InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY = ImageActivity.class;
		InteractiveObjectConstants.HTML_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY = ImageGalleryActivity.class;
		InteractiveObjectConstants.HTML_ASSESSMENT_INTERACTIVE_OBJECT_ACTIVITY = LocalWebPageLoadActivity.class;
		return (CommonHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CommonHandler.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						handlerCalls.add(name + (args != null && args.length > 1 && args[1] instanceof String
								? " " + args[1] : ""));
						HighlightDAO highlights = new HighlightDAO(context);
						NoteDAO notes = new NoteDAO(context);
						if (name.equals("saveHighlight")) {
							highlights.insert((Highlight) args[0]);
						} else if (name.equals("getAllPageBookHighlights") && args.length == 3) {
							return highlights.getAllPageBookHighlights((String) args[0], (Integer) args[1],
									(Integer) args[2]);
						} else if (name.equals("getNoteByXPath")) {
							return notes.getNoteByXpath((String) args[0], (Integer) args[1], (Integer) args[2],
									(String) args[3]);
						} else if (name.equals("getAllPageBookNotes") && args.length == 3) {
							return notes.getAllPageBookNotes((String) args[0], (Integer) args[1], (Integer) args[2]);
						} else if (name.equals("initiateNoteMaking")) {
							Note note = (Note) args[0];
							note.setNoteStory("Remember the membrane");
							note.setNoteType("text");
							notes.insert(note);
						} else if (name.equals("updateLessonProgress")) {
							progress.add((GSLessonProgress) args[0]);
						}
						return null;
					}
				});
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowWebView page(HTMLBookActivity activity) {
		return shadowOf(activity.currentFragment.getEulaWebView());
	}

	private static HTMLListTopicFragment.LessonBridge bridge(HTMLBookActivity activity) {
		return (HTMLListTopicFragment.LessonBridge) page(activity).getJavascriptInterface("Android");
	}

	private Intent nextStarted() {
		return shadowOf(context).getNextStartedActivity();
	}

	@Test
	public void lessonsAreReadFromTheChapterMovedThroughAndResumedWithProgressAfterTheDelay() throws Exception {
		ActivityController<HTMLBookActivity> controller = Robolectric.buildActivity(HTMLBookActivity.class,
				readerIntent()).setup();
		HTMLBookActivity activity = controller.get();
		ShadowWebView.LoadDataWithBaseURL first = page(activity).getLastLoadDataWithBaseURL();
		assertEquals("file://" + root.getPath() + "/", first.baseUrl);
		assertTrue(first.data.contains("Cells are the units of life."));
		assertTrue(first.data.contains("Tissues &rsaquo;"));
		assertTrue(first.data.contains("Previous chapter"));

		// The page's score and app links go to the stored scores and to the handler.
		bridge(activity).setScore(7);
		assertEquals(7f, context.getSharedPreferences("userScores", 0).getFloat("p77_" + UserSelection.STUDY.getCode(),
				-1), 0f);
		bridge(activity).loadAppLink("{\"link\":\"https://studyhub.example/course/1\"}");
		assertTrue(handlerCalls.contains("loadAppLink"));

		bridge(activity).nextTopic();
		idle();
		String second = page(activity).getLastLoadDataWithBaseURL().data;
		assertTrue(second.contains("Tissues are groups of cells."));
		assertTrue(second.contains("&lsaquo; Cells"));

		ListView drawer = (ListView) activity.findViewById(R.id.topicDrawerList);
		assertEquals(4, drawer.getAdapter().getCount());
		drawer.performItemClick(null, 2, 2);
		idle();
		assertTrue(page(activity).getLastLoadDataWithBaseURL().data.contains("Watch the cell divide."));
		assertTrue(page(activity).getLastLoadDataWithBaseURL().data.contains("Start the test"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.custiomActionBarForVideo).getVisibility());

		// The read timer marks the shown lesson read and the day's study done.
		Thread.sleep(21000);
		idle();
		assertEquals(1, progress.size());
		assertEquals("103", progress.get(0).getLessonId());
		assertEquals(1, progress.get(0).getReadStatus());
		int day = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
		assertTrue(context.getSharedPreferences("taskCompleted", 0).getBoolean("study_" + day, false));
		controller.pause().stop().destroy();

		HTMLBookActivity reopened = Robolectric.buildActivity(HTMLBookActivity.class, readerIntent()).setup().get();
		assertTrue(page(reopened).getLastLoadDataWithBaseURL().data.contains("Watch the cell divide."));
		HTMLBookActivity fromStart = Robolectric
				.buildActivity(HTMLBookActivity.class, readerIntent().putExtra("pageNumber", 0)).setup().get();
		assertTrue(page(fromStart).getLastLoadDataWithBaseURL().data.contains("Cells are the units of life."));
	}

	@Test
	public void highlightsAndNotesAreStoredWithTheirPlaceAndMarkedAgainWhenTheLessonReopens() throws Exception {
		HTMLBookActivity activity = Robolectric.buildActivity(HTMLBookActivity.class, readerIntent()).setup().get();
		bridge(activity).saveHighlight("0|3|9");
		bridge(activity).saveHighlight("0|12|20");
		List<Highlight> stored = new HighlightDAO(context).getAllPageBookHighlights("77", 101, 0);
		assertEquals(2, stored.size());
		assertEquals("0|3|9", stored.get(0).getHtmlData());

		bridge(activity).makeNote("0|21|27");
		bridge(activity).makeNote("0|21|27");
		List<Note> notes = new NoteDAO(context).getAllPageBookNotes("77", 101, 0);
		assertEquals(1, notes.size());
		assertEquals("Remember the membrane", notes.get(0).getNoteStory());
		assertTrue(handlerCalls.contains("noteClicked"));

		bridge(activity).nextTopic();
		idle();
		assertFalse(page(activity).getLastLoadDataWithBaseURL().data.contains("0|3|9"));
		bridge(activity).previousTopic();
		idle();
		String page = page(activity).getLastLoadDataWithBaseURL().data;
		String highlights = page.substring(page.indexOf("zrHighlights = ") + 15, page.indexOf("; var zrNotes"));
		JSONArray marked = new JSONArray(highlights);
		assertEquals(2, marked.length());
		assertEquals("0|12|20", marked.getJSONObject(1).getString("htmlData"));
		assertTrue(page.contains("\"htmlData\":\"0|21|27\""));
	}

	@Test
	public void interactiveObjectsOpenTheirScreens() throws Exception {
		HTMLBookActivity activity = Robolectric.buildActivity(HTMLBookActivity.class, readerIntent()).setup().get();
		HTMLListTopicFragment.LessonBridge bridge = bridge(activity);

		bridge.htmlClicked("http://www.learnsite.example/cells");
		Intent web = nextStarted();
		assertEquals(WebPageLoadActivity.class.getName(), web.getComponent().getClassName());
		WebPageLoadActivity webPage = Robolectric.buildActivity(WebPageLoadActivity.class, web).setup().get();
		assertEquals("http://www.learnsite.example/cells",
				shadowOf((android.webkit.WebView) webPage.findViewById(R.id.webPageView)).getLastLoadedUrl());

		bridge.imageClicked("[{\"image\":\"fig.png\",\"caption\":\"A cell\"}]");
		Intent image = nextStarted();
		assertEquals(root.getPath() + "/images/fig.png", image.getStringExtra("path"));
		assertEquals("Cells", image.getStringExtra("name"));
		ImageActivity imageScreen = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
		assertEquals("Cells", ((TextView) imageScreen.findViewById(R.id.imageTitleTxt)).getText().toString());

		bridge.imageGalleryClicked("[{\"image\":\"fig.png\",\"caption\":\"Membrane\"},{\"image\":\"fig.png\",\"caption\":\"Core\"}]");
		Intent gallery = nextStarted();
		ImageGalleryActivity galleryScreen = Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup()
				.get();
		assertEquals("1 / 2", ((TextView) galleryScreen.findViewById(R.id.galleryCountTxt)).getText().toString());
		assertEquals("Membrane", ((TextView) galleryScreen.findViewById(R.id.galleryCaptionTxt)).getText().toString());

		bridge.playLocalVideo("intro.mp4");
		Intent local = nextStarted();
		assertEquals(LocalVideoActivity.class.getName(), local.getComponent().getClassName());
		assertEquals(root.getPath() + "/videos/intro.mp4", local.getStringExtra("path"));

		bridge.playServerVideo("http://content.example/user_files/9/p77/videos/intro.mp4");
		Intent server = nextStarted();
		ServerVideoActivity serverScreen = Robolectric.buildActivity(ServerVideoActivity.class, server).setup().get();
		assertEquals("http://content.example/user_files/9/p77/videos/intro.mp4",
				shadowOf((VideoView) serverScreen.findViewById(R.id.videoView)).getVideoPath());

		bridge.videoGalleryClicked("[{\"video\":\"intro.mp4\",\"caption\":\"Division\"},{\"video\":\"b.mp4\",\"caption\":\"B\"}]");
		Intent videos = nextStarted();
		assertEquals(LocalVideoGalleryActivity.class.getName(), videos.getComponent().getClassName());
		assertEquals("p77", videos.getStringExtra("projectId"));

		// One full YouTube address goes to the YouTube player; without it a dialog offers the app,
		// and an error the player returns is shown.
		String youtube = "[{\"video\":\"https://youtu.be/abc123\",\"caption\":\"Film\",\"complete\":\"1\"}]";
		bridge.videoGalleryClicked(youtube);
		assertNull(nextStarted());
		assertNotNull(ShadowAlertDialog.getLatestDialog());
		Intent player = YouTubeStandalonePlayer.createVideoIntent(activity, "YOUR_YOUTUBE_API_KEY", "abc123", 0, true,
				false);
		ResolveInfo installed = new ResolveInfo();
		installed.activityInfo = new ActivityInfo();
		installed.activityInfo.packageName = "com.google.android.youtube";
		installed.activityInfo.name = "StandalonePlayerActivity";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(player, installed);
		bridge.videoGalleryClicked(youtube);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("abc123", started.getStringExtra("video_id"));
		shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, new Intent().putExtra(
				"com.google.android.youtube.api.StandalonePlayerActivity.INITIALIZATION_RESULT", "NETWORK_ERROR"));
		assertEquals("There was an error playing the video (NETWORK_ERROR).", ShadowToast.getTextOfLatestToast());

		// The video lesson plays its chapter video in place through the local video server.
		bridge.nextTopic();
		bridge.nextTopic();
		idle();
		HTMLListTopicFragment videoLesson = activity.currentFragment;
		assertEquals(1, videoLesson.getVideoViewPager().getAdapter().getCount());
		VideoContentFragment videoPage = (VideoContentFragment) videoLesson.getVideoViewPager().getmObjs().get(0);
		videoPage.getView().findViewById(R.id.videoPosterLayout).performClick();
		String playing = shadowOf((VideoView) videoPage.getView().findViewById(R.id.videoContentView)).getVideoPath();
		assertTrue(playing, playing.startsWith("http://127.0.0.1:") && playing.endsWith("/videos/intro.mp4"));
		videoPage.onDestroyView();

		// Turned to landscape the videos take the screen; back in portrait the page shows again.
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.onConfigurationChanged(turned);
		assertEquals(View.GONE, videoLesson.getEulaWebView().getVisibility());
		turned.orientation = Configuration.ORIENTATION_PORTRAIT;
		activity.onConfigurationChanged(turned);
		assertEquals(View.VISIBLE, videoLesson.getEulaWebView().getVisibility());
	}

	@Test
	public void theNextAndPreviousChapterAreAskedOfTheHandlerWithTheCourseChapters() {
		HTMLBookActivity activity = Robolectric.buildActivity(HTMLBookActivity.class, readerIntent()).setup().get();
		bridge(activity).nextChapter();
		bridge(activity).previousChapter();
		assertTrue(handlerCalls.contains("onLastPage 77"));
		assertTrue(handlerCalls.contains("onFirstPage 77"));

		// The course's first chapter has no chapter before it.
		CommonUtils.storeBookList.remove(0);
		handlerCalls.clear();
		HTMLBookActivity first = Robolectric.buildActivity(HTMLBookActivity.class, readerIntent()).setup().get();
		bridge(first).previousChapter();
		assertFalse(handlerCalls.contains("onFirstPage 77"));
		assertEquals("First chapter of the book", ShadowToast.getTextOfLatestToast());
	}
}
