/*
 * Serializes a book's highlights and notes in one pass with Gson's streaming JsonWriter. The book
 * header comes first, then one object per entry: the geometry and ids every entry shares, then the
 * fields of its subtype. The array and the outer object are closed in the reverse order of
 * opening.
 */
package com.zenrono.reader.utils;

import android.content.Context;

import com.google.gson.stream.JsonWriter;
import com.zenrono.commonlibrary.jsonwrite.HighlightJSONWriteObject;
import com.zenrono.commonlibrary.jsonwrite.JSONWriteObject;
import com.zenrono.commonlibrary.jsonwrite.NotesJSONWriteObject;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class JSONWriterUtil {

	/**
	 * Writes the user objects of one book to jsonFile, replacing what it held:
	 * {"bookId", "currentOpenBookId", "objects": [{type, x, y, w, h, page_id, global_unique_id,
	 * user_id, then color for a highlight, or note_type, text, title, audio_file for a note}]}.
	 */
	public static void writeBookJson(String jsonFile, List<JSONWriteObject> objects, String currentOpenBookId,
			Context context, String bookId) {
		try {
			File file = new File(jsonFile);
			// A bare file name has no parent, and only then is the folder step skipped.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			JsonWriter writer = new JsonWriter(new FileWriter(file));
			writer.beginObject();
			// JsonWriter writes JSON null for a null String, so missing ids still give valid
			// output.
			writer.name("bookId").value(bookId);
			writer.name("currentOpenBookId").value(currentOpenBookId);
			writer.name("objects").beginArray();
			for (JSONWriteObject object : objects) {
				writer.beginObject();
				// The enum constant's name is written, so renaming a constant changes the files
				// produced.
				writer.name("type").value(object.getType().name());
				writer.name("x").value(object.getX());
				writer.name("y").value(object.getY());
				writer.name("w").value(object.getW());
				writer.name("h").value(object.getH());
				writer.name("page_id").value(object.getPage_id());
				writer.name("global_unique_id").value(object.getGlobalUniqueId());
				writer.name("user_id").value(object.getUser_id());
				// Entries of any other subtype get only the common fields.
				if (object instanceof HighlightJSONWriteObject) {
					writer.name("color").value(((HighlightJSONWriteObject) object).getColor());
				} else if (object instanceof NotesJSONWriteObject) {
					NotesJSONWriteObject note = (NotesJSONWriteObject) object;
					writer.name("note_type").value(note.getNoteType());
					writer.name("text").value(note.getText());
					writer.name("title").value(note.getTitle());
					writer.name("audio_file").value(note.getAudioFile());
				}
				writer.endObject();
			}
			writer.endArray();
			writer.endObject();
			// close flushes the buffered text to the file; until then the file may still be empty.
			writer.close();
		} catch (IOException e) {
			// Failures are only logged; the caller gets no sign that the file wasn't written.
			LoginLibUtils.printException(e);
		}
	}
}
