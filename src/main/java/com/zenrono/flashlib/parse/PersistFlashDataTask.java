/*
 * Loads flash-card data from an unzipped book download into the question and response databases,
 * then cleans up and announces that the download is complete. The constructor does all of this
 * work right away, on the thread that creates the task: persistFlashData opens both databases,
 * points the shared static paths in FlashLibConstants at the book's chapter root, parses the JSON,
 * records the result and closes the databases. doInBackground does nothing, so running the task
 * only triggers onPostExecute, which stores a true flag through putApplicaionInfo and sends the
 * completion broadcast.
 */
package com.zenrono.flashlib.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenrono.flashlib.common.FlashLibConstants;
import com.zenrono.flashlib.data.ProjectFlashCard;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.database.ResponseManager;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class PersistFlashDataTask extends AsyncTask<Void, Integer, Void> {
	private QuestionManager questionManager;
	private ResponseManager responseManager;
	private Context context;
	private String appSdCardPath;
	private String unzipedDirectoryName = null;
	List<ProjectFlashCard> projectFlashCards = null;
	private StoreBook storeBook;
	private ArrayList<StoreBook> storeBooks;
	private LoginLibUtils.UserSelection selection;
	private boolean downloadAll;
	private boolean showDownloadCompletePrompt;

	public PersistFlashDataTask(Context context, String appSdCardPath,
			String unzipedDirectoryName, boolean restartApp,
			boolean showPrompt, StoreBook storeBook,
			ArrayList<StoreBook> storeBooks, LoginLibUtils.UserSelection selection,
			boolean downloadAll, boolean showDownloadCompletePrompt) {
		this.context = context;
		this.appSdCardPath = appSdCardPath;
		this.unzipedDirectoryName = unzipedDirectoryName;
		questionManager = new QuestionManager(context);
		responseManager = new ResponseManager(context);
		this.storeBook = storeBook;
		this.storeBooks = storeBooks;
		this.selection = selection;
		this.downloadAll = downloadAll;
		this.showDownloadCompletePrompt = showDownloadCompletePrompt;
		// Runs before execute is ever called, so every field must be assigned above this line;
		// storeBook must be non-null here because persistFlashData reads its book ID.
		persistFlashData();

	}

	private void showDownloadCompletePrompt() {
		// A broadcast goes out only for a single-book download with a known book and the prompt
		// requested; in that case selection must be non-null because getCode is called on it.
		if (!downloadAll && storeBook != null && showDownloadCompletePrompt) {
			Intent intent = new Intent();
			// Receivers must register this exact action string, the package name followed by
			// ".DownladComplete".
			intent.setAction(this.context.getPackageName() + ".DownladComplete");
			intent.putExtra("bookName", storeBook.getName());
			intent.putExtra("storeBook", storeBook);
			intent.putParcelableArrayListExtra("storeBookList", storeBooks);
			intent.putExtra("selection", selection.getCode());
			context.sendBroadcast(intent);
		}
	}

	private void persistFlashData() {
		questionManager.openQuestionDB();
		responseManager.openresponseDB();
		String downloadedFilePath = FileUtils.getRootPathOfChapter(context,
				storeBook.getBookID());
		downloadedFilePath = FileUtils
				.getRootPathOfChapterWithoutZip(downloadedFilePath);
		// The chapter root derived from the book ID replaces the appSdCardPath given to the
		// constructor, and every later path is built from this value.
		appSdCardPath = downloadedFilePath;
		// These static values are shared with the rest of the library, so later readers see the
		// paths of the most recently imported book.
		FlashLibConstants.WEB_IMAGE_PATH = appSdCardPath
				+ "//PROJECT_ID/flashCard";
		FlashLibUtils.putWebPath(context, FlashLibConstants.WEB_IMAGE_PATH);
		FlashLibConstants.SD_CARD = appSdCardPath;
		FlashLibConstants.UNZIPPED_DIR = unzipedDirectoryName;
		boolean newDataPersisted = persistNewZipData();
		FlashLibUtils
				.persistFlashZipFile(context, unzipedDirectoryName, newDataPersisted);
		// The previous directory is deleted only after a successful import, so a failed parse
		// leaves the earlier data in place.
		if (newDataPersisted) {
			removeOldDataFiles();
		}
		questionManager.closeQuestionDB();
		responseManager.closeresponseDB();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Date date = new Date();
		LoginLibUtils.putApplicaionInfo(context, true);
		System.out.println("CHECKVB End  Time " + date.getTime());
		showDownloadCompletePrompt();

	}

	private void removeOldDataFiles() {
		String dirPath = FlashLibUtils.getLastFlashZipFile(context);
		// An empty result means no earlier directory was recorded, so there is nothing to delete.
		if (dirPath.length() > 0) {
			File oldDataFile = new File(dirPath);
			FileUtils.deleteDirectory(oldDataFile);
		}
		// store last unzipped dir
		FlashLibUtils.putLastFlashZipFile(context, appSdCardPath + "/"
				+ unzipedDirectoryName);
	}

	private boolean persistNewZipData() {
		String jsonFilePath;
		boolean success = true;
		FlashJsonParser flashJsonParser = new FlashJsonParser();
		// json/flash/json.txt
		jsonFilePath = appSdCardPath + "//json/flash/json.txt";
		File pathFile = new File(jsonFilePath);
		if (!pathFile.exists()) {
			// json.txt
			jsonFilePath = appSdCardPath + "//json.txt";
		}
		File pathFile1 = new File(jsonFilePath);
		// When neither file exists, the import counts as successful, so the old directory is still
		// removed and replaced.
		if (!pathFile1.exists()) {
			return true;
		}
		try {
			success = flashJsonParser.parseFlashCardJsonData(context,
					jsonFilePath);
			if (success) {
				// The JSON file is deleted only after a successful parse, so a later run finds no
				// file and returns true.
				new File(jsonFilePath).delete();
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

}
