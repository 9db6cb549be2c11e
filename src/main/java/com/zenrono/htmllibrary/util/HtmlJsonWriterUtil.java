/*
 * Serializes lists of notes and highlights to JSON arrays on disk using Gson's streaming
 * JsonWriter. Each object carries an id, a page number under the key lessonId, and the HTML data;
 * the two methods that return strings also write topicId. The void methods open the file in append
 * mode, so every call adds another array after the file's existing content. The string-returning
 * methods instead truncate the file, write one array, then read the whole file back and return it.
 * Write failures are logged and swallowed, so callers never receive an exception.
 */
package com.zenrono.htmllibrary.util;

import android.content.Context;

import com.google.gson.stream.JsonWriter;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class HtmlJsonWriterUtil {

    public static void writeHTMLNoteJson(String file, List<Note> notes,
                                         String folder, Context c) {
        try {
            File f = new File(file);
            // createNewFile creates only the file itself. If the parent directory is missing it
            // throws IOException, which the catch below logs.
            if (!f.exists()) {
                f.createNewFile();
            }
            // The true flag appends, so calling this twice leaves two arrays back to back, such as
            // [..][..], rather than one merged array.
            JsonWriter writer = new JsonWriter(new FileWriter(file, true));

            writer.beginArray();

            // An empty list still writes [] to the file.
            for (Note note : notes) {
                writer.beginObject();
                writer.name("id").value(note.getNoteId());
                writer.name("lessonId").value(note.getNotePageNumber());
                writer.name("htmlData").value(note.getNoteHtmlData());
                writer.endObject();
            }

            writer.endArray();
            writer.close();
        } catch (IOException e) {
            LoginLibUtils.printException(e);
        }
    }


    public static String writeNewHTMLNoteJson(String file, List<Note> notes,
                                              String folder, Context c) {

        try {
            File f = new File(file);
            if (!f.exists()) {
                f.createNewFile();
            }
            // Without the append flag, any earlier content in the file is replaced.
            JsonWriter writer = new JsonWriter(new FileWriter(file));

            writer.beginArray();

            for (Note note : notes) {
                writer.beginObject();
                writer.name("id").value(note.getNoteId());
                writer.name("lessonId").value(note.getNotePageNumber());
                writer.name("topicId").value(note.getTopicId());
                writer.name("htmlData").value(note.getNoteHtmlData());
                writer.endObject();
            }

            writer.endArray();
            writer.close();
        } catch (IOException e) {
            LoginLibUtils.printException(e);
        }

        // Stays empty if the file cannot be opened or read. The read runs even after a failed
        // write and returns whatever the file then holds.
        String jsonNote = "";
        try {
            jsonNote = LoginLibUtils.slurp(new FileInputStream(file), 256);
        } catch (Exception e) {

        }
        return jsonNote;
    }

    public static void writeHTMLHighlightJson(String file,
                                              List<Highlight> notes, String folder, Context c) {

        try {
            File f = new File(file);
            if (!f.exists()) {
                f.createNewFile();
            }
            // Appends just like writeHTMLNoteJson, using the same key names but taking the values
            // from the highlight's own getters.
            JsonWriter writer = new JsonWriter(new FileWriter(file, true));

            writer.beginArray();

            for (Highlight note : notes) {
                writer.beginObject();
                writer.name("id").value(note.getHighlightId());
                writer.name("lessonId").value(note.getPageNumber());
                writer.name("htmlData").value(note.getHtmlData());
                writer.endObject();
            }

            writer.endArray();
            writer.close();
        } catch (IOException e) {
            LoginLibUtils.printException(e);
        }
    }

    public static String writeNewHTMLHighlightJson(String file,
                                                   List<Highlight> notes, String folder, Context c) {

        try {
            File f = new File(file);
            if (!f.exists()) {
                f.createNewFile();
            }
            // Overwritten like the note file, so the returned string holds only this array.
            JsonWriter writer = new JsonWriter(new FileWriter(file));

            writer.beginArray();

            for (Highlight note : notes) {
                writer.beginObject();
                writer.name("id").value(note.getHighlightId());
                writer.name("lessonId").value(note.getPageNumber());
                writer.name("topicId").value(note.getTopicId());
                writer.name("htmlData").value(note.getHtmlData());
                writer.endObject();
            }

            writer.endArray();
            writer.close();
        } catch (IOException e) {
            LoginLibUtils.printException(e);
        }

        // Empty when reading fails, the same as for notes.
        String jsonHighlight = "";
        try {
            jsonHighlight = LoginLibUtils.slurp(new FileInputStream(file), 256);
        } catch (Exception e) {

        }
        return jsonHighlight;
    }
}
