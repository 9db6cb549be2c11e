/*
 * Queues a file download with Android's DownloadManager and reports the outcome through abstract
 * callbacks. download stores the book id, folder, file name and context in fields, enqueues the
 * request and records the returned id through LoginLibUtils. It then registers downloadReceiver
 * for completion broadcasts and schedules a 30-second check for a stalled start. The receiver
 * matches broadcasts against the single stored downloadReference, so a second download call on the
 * same instance replaces the id it waits for. On completion it hands the local file path to
 * postSuccessfulDownload when checkStatus passes; otherwise it shows a toast and calls
 * postFailureDownload and then postSuccessfulFailed.
 */
package com.zenrono.loginlibrary.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.DownloadFailedActivity;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class FileDownloadHelper {

	public static final String TAG = "FileDownloadHelper";
	public String bookId;
	public Context context;
	DownloadManager downloadManager;
	private long downloadReference;
	public String outputFilePath;
	public String outputFileName;

	/**
	 * The argument is not used; fields are filled only by download.
	 */
	public FileDownloadHelper(String downloadObject) {
	}

	public File download(String fileurl, Context context, String folderName,
			String fileName, String downloadName, String bookId,
			boolean newVersion, Double bookVersion)
			throws MalformedURLException, IOException {
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		this.bookId = bookId;
		this.outputFilePath = folderName;
		this.outputFileName = fileName;
		this.context = context;
		Uri Download_Uri = Uri.parse(fileurl);
		DownloadManager.Request request = new DownloadManager.Request(
				Download_Uri);
		request.setTitle(Html.fromHtml(downloadName));
		request.setDescription("Downloading chapter..");
		// The file goes into the public external directory folderName/fileName.
		request.setDestinationInExternalPublicDir("" + folderName, fileName);
		downloadReference = downloadManager.enqueue(request);
		LoginLibUtils.setDownloadReference(context, bookId, downloadReference);

		if (newVersion) {
			// The key joins the id and the version, e.g. bookId "12" with bookVersion 2.0 gives
			// "12_2.0".
			LoginLibUtils.setVersionDownloadReference(context, bookId + "_"
					+ bookVersion, downloadReference);

		}

		context.registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		setTimer(context, downloadReference);
		// Returns null; the path arrives later through postSuccessfulDownload.
		return null;
	}

	private void setTimer(final Context context, final long downloadId) {
		// Each call creates its own Timer; the task runs on that timer's thread 30000 ms after the
		// download is queued.
		Timer t = new Timer();
		t.schedule(new TimerTask() {

			@Override
			public void run() {
				checkIfDownloadStarted(downloadId, context);
			}
		}, 30000L);
	}

	
	private void checkIfDownloadStarted(long referenceId, Context context) {
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
		myDownloadQuery.setFilterById(referenceId);
		Cursor cursor = downloadManager.query(myDownloadQuery);
		// If no row exists for this id, no failure screen is shown.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		int bytes_downloaded = cursor.getInt(cursor
				.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		//if nothing was downloaded after 30 seconds, show the failure screen
		if(bytes_downloaded==0){
			Intent t = new Intent(context,DownloadFailedActivity.class);
			t.addCategory(Intent.CATEGORY_DEFAULT);
			// NEW_TASK is required to start an activity from a context that may not be an
			// Activity, as here on the timer thread.
			t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(t);
		}
	}
	
	protected BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			long referenceId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Completion broadcasts for other downloads are ignored; -1 is used when the intent
			// carries no id.
			if (referenceId == downloadReference) {
				DownloadManager downloadManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					// Unregisters through the stored context, the one registration used, so no
					// later completions reach this helper.
					FileDownloadHelper.this.context.unregisterReceiver(this);
					DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
					myDownloadQuery.setFilterById(referenceId);

					Cursor cursor = downloadManager
							.query(myDownloadQuery);
					if (cursor.moveToFirst()) {
						boolean result = LoginLibUtils.checkStatus(cursor);
						if (result) {
							String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							String downloadedPath = Uri.parse(uriString).getPath();
							postSuccessfulDownload(downloadedPath);
							return;
						}
					}

					// Reached when the row is missing or checkStatus fails; both failure callbacks
					// then run in this order.
					LoginLibUtils.showToastInCenter(context, "Network not found!");
					postFailureDownload();
					postSuccessfulFailed();
				}

			}
		}
	};

	/**
	 * publishDownloadProgress and verifyDownloadCancel are not called from this class.
	 */
	public abstract void publishDownloadProgress(int i, int progress);

	public abstract boolean verifyDownloadCancel();

	public abstract void postSuccessfulDownload(String downloadedPath);

	public abstract void postFailureDownload();

	public abstract void postSuccessfulFailed();

}
