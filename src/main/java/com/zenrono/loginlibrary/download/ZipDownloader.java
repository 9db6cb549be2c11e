/*
 * Download helper that, once a download succeeds, unpacks a zip from the app's external data
 * folder on an AsyncTask; the downloaded path itself is not used. extract(Context) reads the file
 * -1.zip in that folder and hands it to ZipExtracter, and a stored flag makes it run until one
 * extraction succeeds. A failed download resets the stored download reference for the book to 0.
 * The separate synchronized extract(InputStream, ...) unpacks a stream entry by entry, rejecting
 * entries that resolve outside the destination.
 */
package com.zenrono.loginlibrary.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDownloader extends FileDownloadHelper {

	public ZipDownloader(String object) {
		super(object);
	}

	@Override
	public void publishDownloadProgress(int i, int progress) {
	}

	@Override
	public boolean verifyDownloadCancel() {
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void postSuccessfulDownload(String path) {
		// From Honeycomb on, executeOnExecutor with the thread pool lets extraction run in
		// parallel with other tasks; older versions fall back to execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new LocalZipExtracter().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			new LocalZipExtracter().execute(new Void[0]);
	}

	private class LocalZipExtracter extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// context is the field set by download, so that call must already have happened.
			extract(context);
			return null;
		}

	}

	public static void extract(Context context) {
		try {
			// Once the flag is set, later calls do nothing; a failed extraction leaves it false,
			// so the next call tries again.
			if (!LoginLibUtils.isDownloadedZipExtracted(context)) {
				String path = Environment.getExternalStorageDirectory()
						+ "/Android/data/"
						+ context.getPackageName() + "/" + -1 + ".zip";
				InputStream myInput = new FileInputStream(new File(path));
				if (ZipExtracter.extract(myInput,
						Environment.getExternalStorageDirectory()
								+ "/Android/data/"
								+ context.getPackageName()
								+ "/", "" + -1, context)) {
					LoginLibUtils.putIsDownloadedZipExtracted(context, true);
				}
			}
		} catch (FileNotFoundException e) {
			// A missing zip only gets logged; the flag stays false.
			LoginLibUtils.printException(e);
		}
	}

	@Override
	public void postFailureDownload() {
	}

	@Override
	public void postSuccessfulFailed() {
		LoginLibUtils.setDownloadReference(context, bookId, 0);
	}

	/**
	 * Static synchronized, so two calls lock the class and never extract at the same time.
	 */
	public synchronized static boolean extract(InputStream in,
			String destination, String inputfile) {
		Log.i(TAG, "ZIP EXTRACTION STARTED");

		boolean succussFlag;
		try {
			int BUFFER = 4096;
			String strEntry; // name of this file entry
			BufferedOutputStream dest = null; // output stream for current file entry
			ZipEntry entry; // current zip entry
			ZipInputStream zipinputstream = new ZipInputStream(in);
			// Canonical paths resolve "..", e.g. destination "/d/out/" with entry "../x" gives
			// "/d/x", which fails the prefix check and aborts the whole extraction with false.
			String basePath = new File(destination).getCanonicalPath();
			while ((entry = zipinputstream.getNextEntry()) != null) {
				// destination needs a trailing separator: "/d/out" plus "a.txt" gives
				// "/d/outa.txt", which also fails the check.
				strEntry = destination + entry.getName(); // get the name of
															// this file entry
				File newfile = new File(strEntry); // create a file of this
													// entry
				String entryPath = newfile.getCanonicalPath();
				if (!entryPath.equals(basePath)
						&& !entryPath.startsWith(basePath.endsWith(File.separator)
								? basePath : basePath + File.separator)) {
					throw new IOException("Zip entry outside of target folder: "
							+ entry.getName());
				}
				if (newfile.exists()) { // if the file already exists
					newfile.delete(); // delete it
				}
				if (!entry.isDirectory()) { // if its not a directory( it is a
											// file! )
					if (!newfile.getParentFile().exists()) { // if its parent
															 // folder does not
															 // exists
						newfile.getParentFile().mkdirs(); // then create folder
														  // first
					}
					Log.i(TAG, "EXTRACTING FILE : " + newfile.toString());

					FileOutputStream fos = new FileOutputStream(strEntry);
					dest = new BufferedOutputStream(fos, BUFFER);
					int count;
					byte data[] = new byte[BUFFER];
					// read and write till last byte
					while ((count = zipinputstream.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
					fos.close();
				} else {
					newfile.mkdirs();
				}
				zipinputstream.closeEntry();
			}
			zipinputstream.close();
			Log.i(TAG, "ZIP EXTRACTIN SUCCESSFULLY DONE");
			succussFlag = true;
		} catch (IOException e) {
			LoginLibUtils.printException(e);
			Log.i(TAG, "PROBLEM OCCURED WHILE ZIP EXTRACTION");
			succussFlag = false;
		}

		Log.i(TAG, "ZIP EXTRACTION ENDED WITH STATUS : " + succussFlag);
		return succussFlag;
	}
}
