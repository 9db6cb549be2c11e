/*
 * Tests HTMLBookActivity on a chapter built in setUp rather than downloaded. setUp provides a
 * signed-in user, a chapter folder under the app's files holding one image and one video, three
 * store books, and a GSBookContent of three lessons whose last one is a video lesson. readerIntent
 * carries these in as the reader's extras. The tests drive the page through the JavaScript object
 * registered as "Android" on the current fragment's WebView, then check the screens it starts
 * through the application's queue, or the activity's queue for the player started for a result.
 */
package com.zenrono.htmllibrary;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.weldavio.HTMLListTopicFragment;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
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
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.videoserver.LocalVideoActivity;
import com.zenrono.videoserver.LocalVideoGalleryActivity;
import com.zenrono.videoserver.ServerVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The reader's video and image objects, on a chapter with a video lesson (the sample course has
 * none): the extras CustomLoadPDFTask sends, the chapter unzipped on disk, BookRenderingActivity
 * as the storage handler. ChapterReaderTest opens the sample course's chapters the whole way.
 */
@RunWith(RobolectricTestRunner.class)
public class HTMLBookActivityTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private File root;
	private GSBookContent content;

	@Before
	public void setUp() throws IOException {
		UserLoginData user = new UserLoginData();
		user.setUserName("reader@example.org");
		user.setUserId("9");
		LoginTask.setBookStoreUserLoginData(user, context);
		// The chapter's folder; the tests expect local video paths under it, such as
		// root/videos/intro.mp4.
		root = new File(context.getFilesDir(), "books/77");
		new File(root, "images").mkdirs();
		new File(root, "videos").mkdirs();
		// Registers id "77" with the folder's path plus "_1.zip", yet the tests expect paths under
		// root itself.
		FileUtils.setRootPathOfChapter(context, "77", root.getPath() + "_1.zip");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The files only need to exist and hold some bytes; nothing decodes them.
		write(new File(root, "images/fig.png"), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		write(new File(root, "videos/intro.mp4"), new byte[64]);
		// Chapter 77 sits between 76 and 78 in the shared static store list.
		CommonUtils.storeBookList = new ArrayList<StoreBook>();
		for (String id : new String[] { "76", "77", "78" }) {
			CommonUtils.storeBookList.add(chapter(id));
		}
		content = new GSBookContent();
		ArrayList<GSLesson> lessons = new ArrayList<GSLesson>();
		lessons.add(lesson(101, "Cells", OpenAction.OPEN_HTML, "<p>Cells are the units of life.</p>"));
		lessons.add(lesson(102, "Tissues", OpenAction.OPEN_HTML, "<p>Tissues are groups of cells.</p>"));
		GSLesson video = lesson(103, "Cells on film", OpenAction.OPEN_VIDEO, "<p>Watch the cell divide.</p>");
		// One local video whose file and poster image are the files written above.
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

	/**
	 * Every chapter belongs to user 9, has project id "p" plus its id, and has a test.
	 */
	private static StoreBook chapter(String id) {
		StoreBook book = new StoreBook();
		book.setBookID(id);
		book.setName("Chapter " + id);
		book.setProjectID("p" + id);
		book.setUserID("9");
		book.setTest(true);
		return book;
	}

	/**
	 * Each lesson has a single topic "0" of STUDY content holding the given HTML and one Fact
	 * nugget titled after the lesson.
	 */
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
		// The extras carry the content, the chapter "77" in STUDY mode, and a
		// BookRenderingActivity as the handler.
		return new Intent(context, HTMLBookActivity.class).putExtra("bookContent", content)
				.putExtra("current_open_book_book_id", "77").putExtra("selection", UserSelection.STUDY.getCode())
				.putExtra("canPublish", 0).putExtra("storeBook", chapter("77")).putExtra("hasTest", true)
				.putExtra("commonHandler", new BookRenderingActivity(context));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowWebView page(HTMLBookActivity activity) {
		return shadowOf(activity.currentFragment.getEulaWebView());
	}

	private static HTMLListTopicFragment.LessonBridge bridge(HTMLBookActivity activity) {
		// The bridge the page's script calls, found under the name "Android".
		return (HTMLListTopicFragment.LessonBridge) page(activity).getJavascriptInterface("Android");
	}

	private Intent nextStarted() {
		return shadowOf(context).getNextStartedActivity();
	}

	@Test
	public void aReaderStartedWithoutContentSaysSoAndCloses() throws Exception {
		Intent intent = readerIntent();
		// Without bookContent the reader shows its error toast and finishes.
		intent.removeExtra("bookContent");
		HTMLBookActivity activity = Robolectric.buildActivity(HTMLBookActivity.class, intent).setup().get();
		assertEquals("Unable to load content. Please try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void videoObjectsAndTheVideoLessonPlayTheirVideos() throws Exception {
		HTMLBookActivity activity = Robolectric.buildActivity(HTMLBookActivity.class, readerIntent()).setup().get();
		HTMLListTopicFragment.LessonBridge bridge = bridge(activity);

		// A bare file name resolves inside the chapter's videos folder.
		bridge.playLocalVideo("intro.mp4");
		Intent local = nextStarted();
		assertEquals(LocalVideoActivity.class.getName(), local.getComponent().getClassName());
		assertEquals(root.getPath() + "/videos/intro.mp4", local.getStringExtra("path"));

		bridge.playServerVideo("http://content.example/user_files/9/p77/videos/intro.mp4");
		Intent server = nextStarted();
		ServerVideoActivity serverScreen = Robolectric.buildActivity(ServerVideoActivity.class, server).setup().get();
		assertEquals("http://content.example/user_files/9/p77/videos/intro.mp4",
				shadowOf((VideoView) serverScreen.findViewById(R.id.videoView)).getVideoPath());

		// The first entry exists on disk and plays from there. "b.mp4" does not, so it plays from
		// the chapter's web address, which includes the user id.
		bridge.videoGalleryClicked("[{\"video\":\"intro.mp4\",\"caption\":\"Division\"},{\"video\":\"b.mp4\",\"caption\":\"B\"}]");
		Intent videos = nextStarted();
		assertEquals(LocalVideoGalleryActivity.class.getName(), videos.getComponent().getClassName());
		assertEquals("p77", videos.getStringExtra("projectId"));
		// The gallery plays the chapter's own copy, else the video's web address, one after the other.
		LocalVideoGalleryActivity videoScreen = Robolectric.buildActivity(LocalVideoGalleryActivity.class, videos)
				.setup().get();
		VideoView galleryVideo = (VideoView) videoScreen.findViewById(R.id.videoView);
		assertEquals("1/2", ((TextView) videoScreen.findViewById(R.id.statusTxt)).getText().toString());
		assertEquals(root.getPath() + "/videos/intro.mp4", shadowOf(galleryVideo).getVideoPath());
		videoScreen.findViewById(R.id.nextVideoBtn).performClick();
		assertEquals("2/2", ((TextView) videoScreen.findViewById(R.id.statusTxt)).getText().toString());
		assertEquals("http://content.example/user_files/" + videos.getStringExtra("userId") + "/p77/videos/b.mp4",
				shadowOf(galleryVideo).getVideoURIString());

		// One full YouTube address goes to the YouTube player; without it a dialog offers the app,
		// and an error the player returns is shown.
		String youtube = "[{\"video\":\"https://youtu.be/abc123\",\"caption\":\"Film\",\"complete\":\"1\"}]";
		bridge.videoGalleryClicked(youtube);
		// With nothing that can resolve the player intent, nothing starts and a dialog appears.
		assertNull(nextStarted());
		assertNotNull(ShadowAlertDialog.getLatestDialog());
		// Builds the intent the player sends, so the package manager can be told that an installed
		// app resolves it.
		Intent player = YouTubeStandalonePlayer.createVideoIntent(activity, "YOUR_YOUTUBE_API_KEY", "abc123", 0, true,
				false);
		ResolveInfo installed = new ResolveInfo();
		installed.activityInfo = new ActivityInfo();
		installed.activityInfo.packageName = "com.google.android.youtube";
		installed.activityInfo.name = "StandalonePlayerActivity";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(player, installed);
		bridge.videoGalleryClicked(youtube);
		// The player is started from the activity for a result, so it is read from the activity's
		// queue.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("abc123", started.getStringExtra("video_id"));
		// A cancelled result carrying the player's NETWORK_ERROR initialisation result is turned
		// into the toast checked below.
		shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, new Intent().putExtra(
				"com.google.android.youtube.api.StandalonePlayerActivity.INITIALIZATION_RESULT", "NETWORK_ERROR"));
		assertEquals("There was an error playing the video (NETWORK_ERROR).", ShadowToast.getTextOfLatestToast());

		// The video lesson plays its chapter video in place through the local video server.
		bridge.nextTopic();
		// Two moves from the first lesson reach the third, the video lesson.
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
		// Rotation is delivered straight to the activity; the page's WebView hides in landscape
		// and shows again in portrait.
		activity.onConfigurationChanged(turned);
		assertEquals(View.GONE, videoLesson.getEulaWebView().getVisibility());
		turned.orientation = Configuration.ORIENTATION_PORTRAIT;
		activity.onConfigurationChanged(turned);
		assertEquals(View.VISIBLE, videoLesson.getEulaWebView().getVisibility());
	}

}
