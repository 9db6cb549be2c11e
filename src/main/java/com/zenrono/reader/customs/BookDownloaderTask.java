/*
 * Downloads an encrypted book archive in the background, clearing earlier copies first, then
 * records it in the owned-book tables and starts a load task, while saving the download percentage
 * to shared preferences. The constructor rewrites the download link, and doInBackground deletes
 * old files before handing the link to a CustomFileDownloader. That downloader's callbacks report
 * progress through update and onProgressUpdate, read the cancel flag, and on success call
 * persistBook. Subclasses supply the success and failure hooks; a failure reaches
 * postLocalFailedDownload either through the downloader callback or through the downloadFailed
 * flag checked in onPostExecute. The static getBookData separately loads a book's notes and
 * highlights from its JSON file into the local databases.
 */
package com.zenrono.reader.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.download.FileDownloadHelper;
import com.zenrono.reader.manager.BookManager;
import com.zenrono.reader.manager.HighlightManager;
import com.zenrono.reader.manager.NoteManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public abstract class BookDownloaderTask extends AsyncTask<Void, Integer, Void> {
	protected Context context;
	/**
	 * Download link with the HTML-book endpoint segment swapped for the encrypted one; if it is
	 * null or empty, the task does nothing.
	 */
	private String url;
	/**
	 * Path of the downloaded file with its .zip text removed; postSuccessfulDownload sets it just
	 * before persistBook stores it as the owned book's URI.
	 */
	private String encryptedFilePath;
	protected StoreBook storeBook;
	/**
	 * Handed unchanged to each CustomLoadPDFTask.
	 */
	protected ArrayList<StoreBook> downloadStoreBooks = new ArrayList<StoreBook>();
	protected boolean downloadAll;
	/**
	 * When set, the percentage goes under the version-specific shared-preference key, and success
	 * shows a toast instead of calling postLocalSuccessDownload.
	 */
	protected boolean newVersion;
	/**
	 * Polled by the downloader through verifyDownloadCancel and reset to false in onPostExecute.
	 */
	protected boolean isDownloadCancelled;
	protected LoginLibUtils.UserSelection selectedItem;
	private BookManager bookManager;
	/**
	 * Set by any exception caught in doInBackground and read on the UI thread in onPostExecute.
	 */
	private boolean downloadFailed;

	/**
	 * Returns before setting any other field when the link is null or empty, which leaves context,
	 * storeBook and bookManager null; doInBackground then exits at its own link check. Only the
	 * application context is kept, so the task holds no Activity.
	 */
	public BookDownloaderTask(Context context, StoreBook storeBook,
			boolean newVersion, LoginLibUtils.UserSelection selectedItem,
			boolean downloadAll) {
		this.url = storeBook.getDownloadLink();
		if (this.url == null || url.length() < 1) {
			return;
		}
		this.url = this.url.replace("downloadHTMLBook",
				"downloadEncryptHTMLBook");
		this.context = context.getApplicationContext();
		this.newVersion = newVersion;
		this.storeBook = storeBook;
		this.downloadAll = downloadAll;
		this.selectedItem = selectedItem;
		this.bookManager = new BookManager();
	}

	/**
	 * Publishes marker -1 followed by progress, percentage and max, so onProgressUpdate finds the
	 * percentage at index 2.
	 */
	public void update(int progress, int max, int percentage) {
		publishProgress(-1, progress, percentage, max);
		System.out.println("PER::" + percentage);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (this.url == null || this.url.length() < 1) {
			return null;
		}

		// Marker 0 makes onProgressUpdate reset the stored percentage to 0 before any files are
		// touched.
		publishProgress(0);
		try {

			String zipName = storeBook.getBookID() + ".zip";

			/*
			 * Checking is other version of same book is present or not. If
			 * present then delete the zip file and its content.
			 */

			String downloadedPath = FileUtils.getRootPathOfChapter(context,
					storeBook.getBookID());
			// A stored chapter root path means an earlier copy exists, so its zip and the sibling
			// entries that carry the book ID are removed first.
			if (downloadedPath != null && downloadedPath.length() != 0) {

				File outputFile = new File(Environment.getExternalStorageDirectory()
						+ "/Android/data/" + context.getPackageName() + "/"
						+ zipName);
				if (outputFile.exists()){
					outputFile.delete();
				}
				// Example: a path /a/b/42/x with ID 42 gives the parent /a/b/, and every entry
				// there whose name contains 42 is deleted.
				if (downloadedPath.contains(storeBook.getBookID())) {
					int index = downloadedPath.indexOf(storeBook.getBookID());
					
					String parentPath = downloadedPath.substring(0, index);
					File parentDir = new File(parentPath);
					String[] fileNames = parentDir.list();
					if (fileNames != null) {
						for (int i = 0; i < fileNames.length; i++) {
							if (fileNames[i]
									.contains(storeBook.getBookID())) {
								File bookObject = new File(parentDir, fileNames[i]);
								bookObject.delete();
							}
						}
					}

				}

			}

			/*
			 * Deleting the zip file and its content. If present.
			 */

			File outputFile = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/" + context.getPackageName() + "/"
					+ zipName);

			File tempZipFolder = new File(
					Environment.getExternalStorageDirectory()
							+ "/Android/data/" + context.getPackageName());
						
			// Runs whether or not a chapter path was stored, clearing the zip and every entry in
			// the package folder whose name contains the book ID.
			if (outputFile.exists())
				outputFile.delete();

			String[] fileNames = tempZipFolder.list();
			if (fileNames != null) {
				for (int i = 0; i < fileNames.length; i++) {
					if (fileNames[i].contains(storeBook.getBookID())) {
						File bookFile = new File(tempZipFolder, fileNames[i]);
						bookFile.delete();
					}
				}
			}

			CustomFileDownloader customFileDownloader = new CustomFileDownloader(
					"book");
			// Falls back to 1.0 when the version is null or not numeric, because Double.valueOf
			// then throws.
			Double version = 1.0;
			try {
				version = Double.valueOf(storeBook.getVersion());
			} catch (RuntimeException e) {
				// keep the default version
			} catch (Exception e) {
				// keep the default version
			}
			// The folder is given relative to external storage; progress, cancellation and
			// completion come back through the CustomFileDownloader overrides.
			customFileDownloader.download(url, context, "/Android/data/"
					+ context.getPackageName(), zipName, storeBook.getName(),
					storeBook.getBookID(), newVersion, version);
		} catch (MalformedURLException e) {
			// Exceptions caught here are logged, and postLocalFailedDownload is called for them
			// in onPostExecute.
			LoginLibUtils.printException(e);
			downloadFailed = true;
		} catch (IOException e) {
			LoginLibUtils.printException(e);
			downloadFailed = true;
		} catch (NullPointerException e) {
			LoginLibUtils.printException(e);
			downloadFailed = true;
		} catch (Exception e) {
			LoginLibUtils.printException(e);
			downloadFailed = true;
		}
		return null;
	}

	public abstract void postLocalFailedDownload();

	public abstract void postLocalSuccessDownload();

	public abstract void removeBookFromUtilSharedPref();

	/**
	 * Call {@link LoadPDFTask} to load PDF into book
	 */
	protected void persistBook(LoginLibUtils.UserSelection selectedItem) {
		/*
		 * Inserting the owned book and its meta information in the db
		 */
		bookManager.openOwnedBookMetaDB();
		bookManager.openOwnedBookDB();
		OwnedBook mOwnedBook = new OwnedBook();
		mOwnedBook.setBookId(storeBook.getBookID());
		mOwnedBook.setBookName(storeBook.getName());
		// encryptedFilePath must already be set here, which postSuccessfulDownload does just
		// before calling this method.
		mOwnedBook.setUri(encryptedFilePath);
		mOwnedBook.setVersion(storeBook.getVersion());
		bookManager.insertOwnedBook(mOwnedBook);
		bookManager.insertOwnedBookMeta(storeBook);
		// The tables are closed in the reverse of the order in which they were opened.
		bookManager.closeOwnedBookDB();
		bookManager.closeOwnedBookMetaDB();

		/* execute Load File Task */
		if (Build.VERSION.SDK_INT >= 11) {
			// On API 11 and later the load task goes to the thread-pool executor, so it runs in
			// parallel rather than queuing on the default serial executor.
			CustomLoadPDFTask loadPDFTask = new CustomLoadPDFTask(storeBook,
					downloadStoreBooks, context, selectedItem, downloadAll,
					false);
			loadPDFTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					(Void) null);
		} else {
			new CustomLoadPDFTask(storeBook, downloadStoreBooks, context,
					selectedItem, downloadAll, false).execute();
		}
	}

	/**
	 * Forwards its arguments to LoadPDFTask with two further constructor flags fixed to true.
	 */
	private class CustomLoadPDFTask extends LoadPDFTask {

		public CustomLoadPDFTask(StoreBook storeBook,
				List<StoreBook> downloadStoreBooks, Context context,
				LoginLibUtils.UserSelection selectedItem, boolean downloadAll,
				boolean parseFlash) {
			super(storeBook, downloadStoreBooks, context, selectedItem, true,
					downloadAll, parseFlash, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			super.doInBackground(params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			/*
			 * Insert current downloaded book version number in shared preference
			 */
			LoginLibUtils.insertVersionNumber(context, storeBook);
		}
	}

	/**
	 * Connects the download helper's callbacks to this task: progress goes to update, cancellation
	 * to isDownloadCancelled, and completion to the hooks and persistBook.
	 */
	private class CustomFileDownloader extends FileDownloadHelper {

		public CustomFileDownloader(String objectType) {
			super(objectType);
		}

		@Override
		public void publishDownloadProgress(int maxCount, int count) {
			// Multiplying as a long keeps count*100 from overflowing an int on large files; for
			// example, count 512 of maxCount 2048 gives 25. maxCount must be non-zero.
			update(1, 1, (int) ((count * 100L) / (maxCount)));
		}

		@Override
		public boolean verifyDownloadCancel() {
			return isDownloadCancelled;
		}

		@Override
		public void postFailureDownload() {
			BookDownloaderTask.this.postLocalFailedDownload();
		}

		@Override
		public void postSuccessfulDownload(String downloadFilePath) {
			// Stores the downloaded path as the book's chapter root; the earlier-copy check in
			// doInBackground and getBookData both read it later.
			FileUtils.setRootPathOfChapter(context, storeBook.getBookID(), downloadFilePath);
			try {
				String path = FileUtils.getRootPathOfChapter(context,
						storeBook.getBookID());

				/*
				 * checks whether the downloaded file is empty. If so, delete
				 * it.
				 */
				if (new File(path).length() == 0) {
					// File.length is 0 for both an empty file and a missing one; in either case
					// nothing is persisted and neither success hook runs.
					new File(path).delete();
				} else {
					/*
					 * remove ".zip" from the encrypted file path.
					 */

					encryptedFilePath = path.replaceAll(".zip", "");

					/*
					 * insert the book in the owned book tables for
					 * organising the book in shelf and store
					 */
					persistBook(selectedItem);

					// Example: a path /d/42.zip becomes /d/42 before persistBook runs. A new
					// version only shows a toast, while a first download calls
					// postLocalSuccessDownload.
					if (newVersion) {
						Toast.makeText(
								context,
								"New version of book " + storeBook.getName()
										+ " is downloaded : " + "",
								Toast.LENGTH_SHORT).show();
					} else {
						postLocalSuccessDownload();
					}
				}

			} catch (Exception e) {
				// Any failure after the path is stored is only logged; downloadFailed is left
				// unchanged, so onPostExecute does not report it.
				LoginLibUtils.printException(e);
			}

		}

		@Override
		public void postSuccessfulFailed() {
			// Resets the download reference kept for bookId to 0.
			LoginLibUtils.setDownloadReference(context, bookId, 0);
		}
	}

	/**
	 * Writes the percentage under the regular key for a first download, or under the version key
	 * when newVersion is set.
	 */
	protected void persistsDownloadSharedPrefAttr(int percent) {
		if (!newVersion) {
			CommonUtils.setDownloadPercentInSharedPref(context,
							storeBook.getBookID(), percent);
		} else {
			CommonUtils.setVersionDownloadPercentInSharedPref(
					context, storeBook.getBookID(), percent);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Dispatches on the marker in values[0]: -2 records 100, -1 records the percentage at
		// values[2], 0 resets to 0, and any other marker stores nothing.
		switch (values[0]) {
		case -2:
			persistsDownloadSharedPrefAttr(100);
			break;
		case -1:
			persistsDownloadSharedPrefAttr(values[2]);
			break;
		case 0:
			persistsDownloadSharedPrefAttr(0);
			break;
		}
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Clears the cancel flag once the task completes; the failure hook then runs on the UI
		// thread only if doInBackground caught an exception.
		this.isDownloadCancelled = false;
		if (downloadFailed) {
			postLocalFailedDownload();
		}
	}
	
	/**
	 * Reads the notes and highlights of the book from its JSON file and inserts them in the db.
	 * @param bookID
	 * @param context
	 */
	public static void getBookData(String bookID, Context context) {
		// The stored chapter path, with its zip part removed by getRootPathOfChapterWithoutZip,
		// locates the book's json folder.
		String rootPath = FileUtils.getRootPathOfChapter(context, bookID);
		rootPath = FileUtils.getRootPathOfChapterWithoutZip(rootPath);
		rootPath = rootPath + "/json/JsonFile3.txt";

		try {
			//read text file into a string
			BufferedReader in = new BufferedReader(
					new InputStreamReader(new FileInputStream(
							new File(rootPath))));
			StringBuffer fileData = new StringBuffer("");
			String readLine = "";
			// Lines are joined without separators, which the parser accepts because whitespace
			// between JSON tokens is insignificant.
			while ((readLine = in.readLine()) != null) {
				fileData.append(readLine);

			}
			in.close();
			JSONArray objectArray;
			String chapterData = fileData
					.toString();
			// The text must be an array of arrays of objects; anything else throws JSONException
			// before either database is opened, so existing entries stay.
			objectArray = new JSONArray(chapterData);

			NoteManager noteManager = new NoteManager();
			noteManager.openNoteDB();

			HighlightManager highlightManager = new HighlightManager();
			highlightManager.openHighlightDB();
			try {
			// Existing local notes and highlights for the book are deleted before any insert, so
			// an exception partway through leaves only the entries inserted up to that point.
			noteManager.deleteLocal(bookID);
			highlightManager.deleteLocal(bookID);
			for (int i = 0; i < objectArray.length(); i++) {
				
				JSONArray array = objectArray
						.getJSONArray(i);

				for (int j = 0; j < array.length(); j++) {
					
					// Objects whose type is neither Notes nor Highlight are skipped, and a missing
					// type key throws JSONException.
					JSONObject jsonObject = array.getJSONObject(j);
					/*
					 * setting the attribute value in java object and
					 * inserting it in local table
					 */
					if (jsonObject.getString("type").equalsIgnoreCase("Notes")) {
						Note note = new Note();

						// globalUniqId is read as a double and truncated to an int, and page_id is
						// stored one higher, so page 0 becomes 1.
						note.setGlobalUniqueId((int) jsonObject
								.getDouble("globalUniqId"));
						note.setNoteXCoordinate(new Double(jsonObject
								.getDouble("x")).floatValue());
						note.setNoteYCoordinate(new Double(jsonObject
								.getDouble("y")).floatValue());

						note.setServerDownloaded(1);
						note.setNotePageNumber(jsonObject.getInt("page_id") + 1);

						JSONObject metaObject = jsonObject
								.getJSONObject("metaData");

						note.setNoteStory(metaObject.getString("text"));
						note.setNoteAudio(metaObject.getString("audioFile"));
						note.setNoteType(metaObject.getString("type"));
						note.setNoteBookId(bookID);
						String date = "dummyDate";
						note.setNoteCreateDate(date);
						note.setNoteTopic("s");
						noteManager.insert(note);
					}

					if (jsonObject.getString("type").equalsIgnoreCase(
							"Highlight")) {
						Highlight highlight = new Highlight();

						highlight.setGlobalUniqueId((int) jsonObject
								.getDouble("globalUniqId"));
						highlight.setBeginX(new Double(
								(float) jsonObject.getDouble("x")).floatValue());
						highlight.setBeginY(new Double(
								(float) jsonObject.getDouble("y")).floatValue());
						// The end corner is the start plus the width and height: x 10 with w 50
						// gives endX 60.
						highlight.setEndX(new Double(
								(float) jsonObject.getDouble("x")
										+ (float) jsonObject.getDouble("w"))
								.floatValue());
						highlight.setEndY(new Double(
								(float) jsonObject.getDouble("y")
										+ (float) jsonObject.getDouble("h"))
								.floatValue());
						highlight.setServerDownloaded(1);
						highlight.setPageNumber(jsonObject.getInt("page_id") + 1);
						JSONObject metaObject = jsonObject
								.getJSONObject("metaData");

						// Only purple and blue are matched, case-insensitively; any other colour
						// name becomes green.
						String str = metaObject.getString("color");
						int color;
						if (str.equalsIgnoreCase("purple")) {
							color = CommonUtils.DRAW_COLOR.PURPLE.getColorCode();
						} else if (str.equalsIgnoreCase("blue")) {
							color = CommonUtils.DRAW_COLOR.BLUE.getColorCode();
						} else {
							color = CommonUtils.DRAW_COLOR.GREEN.getColorCode();
						}

						highlight.setColor(color);
						highlight.setBookId(bookID);
						String date = "dummyDate";
						highlight.setCreateDate(date);
						highlightManager.insert(highlight);
					}

				}
			}

			} finally {
				// Both databases are closed even when parsing or an insert throws.
				highlightManager.closeHighlightDB();

				noteManager.closeNoteDB();
			}
		} catch (JSONException e) {
			// Errors are logged and swallowed, so callers cannot tell whether the data loaded.
			LoginLibUtils.printException(e);
			LoginLibUtils.printException(e);
		} catch (FileNotFoundException e) {
			LoginLibUtils.printException(e);
			LoginLibUtils.printException(e);
		} catch (IOException e) {
			LoginLibUtils.printException(e);
			LoginLibUtils.printException(e);
		}

	}
}
