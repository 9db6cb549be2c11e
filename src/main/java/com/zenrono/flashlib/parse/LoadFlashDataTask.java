/*
 * Runs in the background to fetch a zip of flash-card data into the app's files directory, extract
 * it into a FlashCardData folder named with the same timestamp, and then open
 * UserPreferenceActivity. The Boolean result is true after a successful extract and false when an
 * exception is caught. It is null when there is no network or when the download, folder creation
 * or extraction fails. The folder name, checksum and ask-user flag reach the activity as intent
 * extras.
 */
package com.zenrono.flashlib.parse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenrono.flashlib.activity.UserPreferenceActivity;
import com.zenrono.flashlib.common.FlashLibConstants;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.database.ResponseManager;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.concurrent.Executor;

public class LoadFlashDataTask extends AsyncTask<Void, Integer, Boolean> {
	private QuestionManager questionManager;
	private ResponseManager responseManager;
	private Context context;
	private boolean isNetworkAvailable;
	private String appSdCardPath;
	private String unzipedDirectoryName = null;
	private boolean askUserForDataPersistence = false;
	private String newCheckSum = null;

	public LoadFlashDataTask(Context context, boolean isNetworkAvailable,
			boolean askUserForDataPersistence, String checkSum) {
		this.context = context;
		this.isNetworkAvailable = isNetworkAvailable;
		// The base path is the internal files directory returned by getFilesDir.
		this.appSdCardPath = context.getFilesDir().getAbsolutePath();
		questionManager = new QuestionManager(context);
		responseManager = new ResponseManager(context);
		this.askUserForDataPersistence = askUserForDataPersistence;
		this.newCheckSum = checkSum;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = null;
		System.out.println("FLASHFLAH-2");
		boolean newZipSuccess = true;
		questionManager.openQuestionDB();
		responseManager.openresponseDB();
		Date date = new Date();
		CustomFileDownloader customFileDownloader = new CustomFileDownloader(
				"FLashCardData");
		// The same timestamp names both the zip and the extraction folder, so each run gets fresh
		// paths that can be matched to each other.
		String zipName = "FlashCardDataJson_" + date.getTime() + ".zip";
		File zipFile = null;
		zipFile = new File(appSdCardPath + "/" + zipName);
		if (!zipFile.exists()) {
			try {
				zipFile.createNewFile();
			} catch (IOException e) {
				// A failed create is only logged, because the downloader opens the file for
				// writing in any case.
				LoginLibUtils.printException(e);
			}
		}
		try {
			if (isNetworkAvailable) {
				File downloadedZipFile = customFileDownloader.downloadFile(
						FlashLibConstants.FLASH_CARD_JSON_API, zipFile);
				if (downloadedZipFile != null) {
					unzipedDirectoryName = "FlashCardData" + date.getTime();
					File unzipedDirectory = new File(appSdCardPath + "/"
							+ unzipedDirectoryName);
					if (unzipedDirectory.exists()
							|| unzipedDirectory.mkdir()) {
						if (ZipExtracter.extract(new FileInputStream(
								downloadedZipFile), appSdCardPath
								+ "/" + unzipedDirectoryName + "/",
								downloadedZipFile.getPath(), context)) {
							// The zip is deleted and the downloaded flag is stored only after
							// extraction succeeds.
							downloadedZipFile.delete();
							LoginLibUtils.putFlashZipDownloaded(context, "-1",
									true);
						} else {
							return result;
						}
					} else {
						return result;
					}
				} else {
					return result;
				}
			} else {
				return result;
			}
		} catch (Exception e) {
			LoginLibUtils.printException(e);
			// A thrown failure gives false rather than null, which is what onPostExecute receives.
			newZipSuccess = false;
		}
		questionManager.closeQuestionDB();
		responseManager.closeresponseDB();

		return newZipSuccess;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Intent intent = new Intent(context, UserPreferenceActivity.class);
		intent.setAction("com.zenrono.flashapp.askNewDataPersistence");
		// result can be null, and unzipedDirectoryName stays null unless a download was extracted,
		// so the activity gets both as they are.
		intent.putExtra("resultFromLoadData", result);
		intent.putExtra("askUserForDataPersistence", askUserForDataPersistence);
		intent.putExtra("newCheckSum", newCheckSum);
		intent.putExtra("appSdCardPath", appSdCardPath);
		intent.putExtra("unzipedDirectoryName", unzipedDirectoryName);
		// Starting an activity from a context that is not an Activity needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private class CustomFileDownloader {
		public CustomFileDownloader(String downloadObject) {
		}

		/**
		 * Returns destFile on success and null on any IOException, including a stream that ends
		 * before the advertised length. A negative content length means the size is unknown, so
		 * reading goes on until end of stream.
		 */
		public File downloadFile(String urlStr, File destFile) {
			try {
				URL u = new URL(urlStr);
				URLConnection conn = u.openConnection();
				int contentLength = conn.getContentLength();
				DataInputStream stream = new DataInputStream(conn.getInputStream());
				byte[] buffer = new byte[8192];
				long total = 0;
				FileOutputStream outputFileStream = new FileOutputStream(
						destFile);
				DataOutputStream fos = new DataOutputStream(outputFileStream);
				try {
					while (contentLength < 0 || total < contentLength) {
						int toRead = buffer.length;
						if (contentLength >= 0) {
							// Reads are capped at the bytes still expected; for example, a length
							// of 20000 is read as at most 8192, 8192 and 3616 bytes.
							toRead = (int) Math.min(buffer.length,
									contentLength - total);
						}
						int read = stream.read(buffer, 0, toRead);
						if (read == -1) {
							break;
						}
						fos.write(buffer, 0, read);
						total += read;
					}
				} finally {
					// The streams are closed even when a read or write throws.
					stream.close();
					fos.flush();
					fos.close();
				}
				if (contentLength >= 0 && total < contentLength) {
					// A short body is turned into an EOFException, which the IOException handler
					// below converts into a null return.
					throw new EOFException();
				}
			} catch (FileNotFoundException e) {
				destFile = null;
				LoginLibUtils.printException(e);
			} catch (IOException e) {
				destFile = null;
				LoginLibUtils.printException(e);
			}
			return destFile;
		}
	}

	class ThreadPerTaskExecutor implements Executor {
		@Override
		public void execute(java.lang.Runnable r) {
			// Each runnable gets its own new thread, with no pooling and no limit.
			new Thread(r).start();
		}
	}
}
