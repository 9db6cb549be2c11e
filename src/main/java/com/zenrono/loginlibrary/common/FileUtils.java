/*
 * Maps each book id to its chapter zip path in a private preferences file and derives the unzipped
 * folder from that path; it also removes a folder tree.
 */
package com.zenrono.loginlibrary.common;

import java.io.File;

import android.content.Context;

/**
 * Where the downloaded chapters lie: the zip path of each chapter is stored when its download
 * ends, and the unzipped folder is that path without ".zip" and the version suffix.
 */
public class FileUtils {

	private static final String CHAPTER_PATHS = "chapterRootPath";

	/**
	 * The path of the chapter's downloaded zip, "" when it was never downloaded.
	 */
	public static String getRootPathOfChapter(Context context, String bookId) {
		// Returns the empty string for a book whose path was never stored.
		return context.getApplicationContext().getSharedPreferences(CHAPTER_PATHS, Context.MODE_PRIVATE)
				.getString(bookId, "");
	}

	public static void setRootPathOfChapter(Context context, String bookId, String path) {
		context.getApplicationContext().getSharedPreferences(CHAPTER_PATHS, Context.MODE_PRIVATE).edit()
				.putString(bookId, path).commit();
	}

	/**
	 * The unzipped folder of a chapter zip: ".../books/123_4.zip" gives ".../books/123".
	 */
	public static String getRootPathOfChapterWithoutZip(String zipPath) {
		if (zipPath == null) {
			return null;
		}
		String path = zipPath.endsWith(".zip") ? zipPath.substring(0, zipPath.length() - 4) : zipPath;
		// An underscore counts only in the last path part and only when digits and dots follow it:
		// my_book.zip stays my_book, while 123_4.1.zip gives 123.
		int nameStart = path.lastIndexOf('/') + 1;
		int versionStart = path.lastIndexOf('_');
		if (versionStart > nameStart && path.substring(versionStart + 1).matches("[0-9.]+")) {
			path = path.substring(0, versionStart);
		}
		return path;
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void deleteDirectory(File directory) {
		// Files are removed before their folder because File.delete cannot remove a non-empty
		// directory; listFiles gives null for a plain file.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		directory.delete();
	}
}
