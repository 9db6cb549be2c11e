/*
 * Both checks look at their sources in a fixed order: first the DownloadManager entry whose id the
 * download code stored in preferences, then either the chapter's zip path, unzip flag and files,
 * or the stored and offered version numbers. A running download always wins. The chapter's own
 * download is keyed by the book id, an update by the book id with the version appended.
 */
package com.zenrono.reader.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.File;

/**
 * Tells whether a chapter is on the device, is being downloaded or unzipped, or must be
 * downloaded. Reads what the download code stores: the DownloadManager references
 * (LoginLibUtils.setDownloadReference, preferences "downloadReference"), the chapter's zip path
 * (FileUtils), the unzip flags (ZipExtracter) and the downloaded version
 * (LoginLibUtils.insertVersionNumber, preferences "bookVersions").
 */
public class DownloadUtils
{
	public enum DOWNLOAD_STATUS
	{
		SUCCESSFUL, RUNNING, NOT_DOWNLOADED
	}

	/**
	 * SUCCESSFUL when the chapter's zip or its unzipped folder is on the device, RUNNING while it
	 * is being downloaded or unzipped, NOT_DOWNLOADED otherwise.
	 */
	public static DOWNLOAD_STATUS checkIfBookNeedToBeDownloaded(StoreBook storeBook, Context context,
			LoginLibUtils.UserSelection selection)
	{
		String bookId = storeBook.getBookID();
		// Checked before the files, so a chapter still downloading counts as RUNNING even when a
		// path or file is already present.
		if (isDownloadRunning(context, bookId))
		{
			return DOWNLOAD_STATUS.RUNNING;
		}
		String zipPath = FileUtils.getRootPathOfChapter(context, bookId);
		// No path stored for the book means it was never downloaded.
		if (zipPath == null || zipPath.length() == 0)
		{
			return DOWNLOAD_STATUS.NOT_DOWNLOADED;
		}
		// A zip still being unpacked counts as in progress even though the zip file already
		// exists.
		if (ZipExtracter.getZipExtrationStatusForFile(context, zipPath))
		{
			return DOWNLOAD_STATUS.RUNNING;
		}
		// Either the zip itself or the unzipped folder derived from its path counts as present.
		if (new File(zipPath).exists() || new File(FileUtils.getRootPathOfChapterWithoutZip(zipPath)).exists())
		{
			return DOWNLOAD_STATUS.SUCCESSFUL;
		}
		return DOWNLOAD_STATUS.NOT_DOWNLOADED;
	}

	/**
	 * For a chapter on the device: NOT_DOWNLOADED when the store offers a newer version than the
	 * one downloaded, RUNNING while that version is being downloaded, SUCCESSFUL otherwise.
	 */
	public static DOWNLOAD_STATUS checkNewVersionNeedToBeDownloaded(StoreBook storeBook, Context context,
			LoginLibUtils.UserSelection selection)
	{
		String bookId = storeBook.getBookID();
		// The key is the id, an underscore and the version as a Double: book 42 at version "2"
		// gives "42_2.0", and a null version gives "42_1.0".
		if (isDownloadRunning(context, bookId + "_" + toVersion(storeBook.getVersion())))
		{
			return DOWNLOAD_STATUS.RUNNING;
		}
		String downloadedVersion = context.getApplicationContext()
				.getSharedPreferences("bookVersions", Context.MODE_PRIVATE).getString(bookId, null);
		// Without both versions nothing can be compared, so the chapter on the device is kept.
		if (downloadedVersion == null || storeBook.getVersion() == null)
		{
			return DOWNLOAD_STATUS.SUCCESSFUL;
		}
		// Compared as numbers: an offered "1.10" is 1.1, below a downloaded "1.2", so no update;
		// unparsable values both become 1.0 and tie.
		if (toVersion(storeBook.getVersion()) > toVersion(downloadedVersion))
		{
			return DOWNLOAD_STATUS.NOT_DOWNLOADED;
		}
		return DOWNLOAD_STATUS.SUCCESSFUL;
	}

	/**
	 * The version as the download code keys it: a number, 1.0 when it is none.
	 */
	private static Double toVersion(String version)
	{
		try
		{
			return Double.valueOf(version);
		}
		catch (RuntimeException e)
		{
			// Catches the NullPointerException of a null version and the NumberFormatException of
			// text that isn't a number.
			return 1.0;
		}
	}

	/**
	 * True while the DownloadManager download stored under key is pending, running or paused.
	 */
	private static boolean isDownloadRunning(Context context, String key)
	{
		long reference = context.getApplicationContext()
				.getSharedPreferences("downloadReference", Context.MODE_PRIVATE).getLong(key, 0);
		// 0 is the getLong default, meaning no reference was stored under this key.
		if (reference == 0)
		{
			return false;
		}
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(reference);
		Cursor cursor = downloadManager.query(query);
		if (cursor == null)
		{
			return false;
		}
		try
		{
			if (cursor.moveToFirst())
			{
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				// Finished states, successful or failed, fall through to false.
				return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
						|| status == DownloadManager.STATUS_PAUSED;
			}
			// A reference DownloadManager no longer knows counts as not running.
			return false;
		}
		finally
		{
			cursor.close();
		}
	}
}
