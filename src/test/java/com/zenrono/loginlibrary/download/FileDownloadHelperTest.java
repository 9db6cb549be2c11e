/*
 * Drives FileDownloadHelper through a subclass that records each result callback in a per-test
 * list, then checks that list, the file on disk and the DownloadManager shadow. Each download is
 * queued, SystemDownloads.completeAll completes it, and idling the main looper delivers the
 * callbacks. Assertions therefore run only after all three steps.
 */
package com.zenrono.loginlibrary.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;

import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.reader.customs.LegacyStorageDownloadRequest;
import com.zenrono.reader.customs.SystemDownloads;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A chapter fetched through DownloadManager from the stand-in lands on disk and unzips into the
 * layout the reader reads; a failed download reports its failure once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageDownloadRequest.class)
public class FileDownloadHelperTest {

	private static final String CHAPTERS = "http://courses.example/project/project/downloadEncryptHTMLBook/";

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test instance for each test method, so every test starts with an empty
	 * list.
	 */
	private final List<String> calls = new ArrayList<String>();

	private class Helper extends FileDownloadHelper {
		Helper() {
			super("book");
		}

		@Override
		public void publishDownloadProgress(int i, int progress) {
		}

		@Override
		public boolean verifyDownloadCancel() {
			// Never cancels, so each download runs to success or failure.
			return false;
		}

		@Override
		public void postSuccessfulDownload(String downloadedPath) {
			calls.add("success " + downloadedPath);
		}

		@Override
		public void postFailureDownload() {
			calls.add("failure");
		}

		@Override
		public void postSuccessfulFailed() {
			calls.add("cleared");
		}
	}

	private void download(String bookId) throws Exception {
		// The URL ends in the book id and version, and the file is named after the book id inside
		// the app's data folder, as the success test checks.
		new Helper().download(CHAPTERS + bookId + "/version-1", context, "/Android/data/" + context.getPackageName(),
				bookId + ".zip", "Chapter", bookId, false, 1.0);
		SystemDownloads.completeAll(context);
		// The helper's callbacks are posted to the main thread; idling runs them so calls is
		// filled before the asserts.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void freeChapterIsFetchedToDiskAndUnzipsIntoTheReadersLayout() throws Exception {
		download("9001");
		assertEquals(1, calls.size());
		// Strips the "success " prefix to leave the path the helper reported.
		String zipPath = calls.get(0).substring("success ".length());
		assertTrue(zipPath.endsWith("/Android/data/" + context.getPackageName() + "/9001.zip"));
		assertTrue(new File(zipPath).length() > 0);

		String folder = new File(zipPath).getParent();
		// Extracting beside the zip creates a folder named by the book id, with images, pdf and
		// json subfolders.
		assertTrue(ZipExtracter.extract(new FileInputStream(zipPath), folder, zipPath, context));
		File chapter = new File(folder, "9001");
		assertTrue(new File(chapter, "images/numbers.svg").exists());
		assertTrue(new File(chapter, "pdf/numbers.pdf").exists());
		assertTrue(new File(chapter, "json/flash/json.txt").exists());
		// The lesson JSON comes in the app's content encoding: "[" XOR 0x40.
		FileInputStream study = new FileInputStream(new File(chapter, "json/study/json.txt"));
		assertEquals('[' ^ 0x40, study.read());
		study.close();
	}

	@Test
	public void failedDownloadReportsOneFailureAndClearsTheReference() throws Exception {
		// a chapter the course lacks: the server answers 404
		download("9999");
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one request was queued, so the failure was not retried.
		assertEquals(1, Shadows.shadowOf(downloadManager).getRequestCount());
		// The failure callback comes before the cleared one, and each runs once.
		assertEquals("[failure, cleared]", calls.toString());
		assertEquals("Network not found!", ShadowToast.getTextOfLatestToast());
	}
}
