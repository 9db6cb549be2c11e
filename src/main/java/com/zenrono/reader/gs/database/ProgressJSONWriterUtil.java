/*
 * Writes a list of lesson progress rows to a JSON array file in the app's folder under external
 * storage, one object per row holding the chapter, lesson and subject ids, a content type and the
 * read status. The single method creates the folder, streams the array with Gson's JsonWriter, and
 * logs and swallows any IOException.
 */
package com.zenrono.reader.gs.database;

import android.content.Context;
import android.os.Environment;

import com.google.gson.stream.JsonWriter;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Writes the lesson progress that is not yet sent to the server as JSON, in the shape the server
 * reports completion details (project_id, topic_id, group_id, type) plus the read status.
 */
public class ProgressJSONWriterUtil {

	public static final String PROGRESS_FILE_NAME = "progressJson.txt";

	public ProgressJSONWriterUtil() {
	}

	/**
	 * Overwrites Android/data/<package>/progressJson.txt with the given rows.
	 */
	public void writeProgressJson(List<GSLessonProgress> lessonProgresses, Context context) {
		File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName());
		// The boolean result of mkdirs is ignored; if the folder cannot be created, the FileWriter
		// below throws the IOException instead.
		folder.mkdirs();
		try {
			// FileWriter without an append flag truncates the file, so each call replaces the
			// previous contents; an empty list writes [].
			JsonWriter writer = new JsonWriter(new FileWriter(new File(folder, PROGRESS_FILE_NAME)));
			writer.beginArray();
			for (GSLessonProgress progress : lessonProgresses) {
				writer.beginObject();
				writer.name("project_id").value(progress.getChapterId());
				writer.name("topic_id").value(progress.getLessonId());
				writer.name("group_id").value(progress.getSubjectId());
				// A null content type is written as "study"; any other value is its enum constant
				// name, lower-cased with the default locale.
				writer.name("type").value(progress.getContentType() == null ? "study"
						: progress.getContentType().name().toLowerCase());
				writer.name("read_status").value(progress.getReadStatus());
				writer.endObject();
			}
			writer.endArray();
			// Closing flushes the buffered JSON text to the file.
			writer.close();
		} catch (IOException e) {
			LoginLibUtils.printException(e);
		}
	}
}
