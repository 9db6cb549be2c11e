/*
 * Loads flash-card data from files whose bytes are XOR-encoded. toByteArray writes a decoded copy
 * next to the source, and the public parsers read that copy. parseTopics turns a JSON array of
 * topic objects into FlashTopic rows. parseFlashCardJsonData streams an array of project objects
 * through readJsonStream into the question table. readJsonStream creates and opens the managers
 * kept in the fields, and removeQuestionAndResponse depends on them, so it can only run during
 * that pass.
 */
package com.zenrono.flashlib.parse;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.google.gson.stream.JsonReader;
import com.zenrono.flashlib.data.FlashTopic;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.FlashTopicManager;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.database.ResponseManager;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashJsonParser {
	private QuestionManager questionManager;
	private ResponseManager responseManager;

	/**
	 * Returns true only when readJsonStream reads the whole array. Exceptions while reading the
	 * copy are logged and give false, but an IOException from making the copy propagates. A
	 * missing path is first created as an empty file, so both the decoded and the plain beginArray
	 * attempts fail and the result is false.
	 */
	public boolean parseFlashCardJsonData(Context context, String jsonFilePath)
			throws JSONException, IOException {
		boolean success = false;
		if (!new File(jsonFilePath).exists()) {
			new File(jsonFilePath).createNewFile();
		}
		String tempPath = toByteArray(new File(jsonFilePath));
		File tempPathFile = new File(tempPath);
		try {
			InputStream inputStream = new FileInputStream(tempPathFile);
			// The original path is passed along so readJsonStream can reparse it as plain JSON if
			// the decoded copy is not an array.
			success = readJsonStream(inputStream, context, jsonFilePath);
			tempPathFile.delete();
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}

		return success;
	}

	/**
	 * Every array element is inserted as a FlashTopic, even one with none of the three keys;
	 * absent keys stay unset. Any exception, including a top-level object instead of an array, is
	 * logged and returns false, and topics inserted before the failure remain.
	 */
	public boolean parseTopics(Context context, File jsonFilePath)
			throws FileNotFoundException, IOException {
		boolean success = false;
		String tempPath = toByteArray(jsonFilePath);
		FlashTopicManager topicManager = new FlashTopicManager(context);
		JSONArray jsonObjectArray;
		File tempPathFile = new File(tempPath);
		try {
			String result = LoginLibUtils.slurp(
					new FileInputStream(tempPathFile), 100);
			jsonObjectArray = new JSONArray(result);
			JSONObject topicObject;
			FlashTopic flashTopic;
			for (int i = 0; i < jsonObjectArray.length(); i++) {
				topicObject = jsonObjectArray.getJSONObject(i);
				flashTopic = new FlashTopic();
				if (topicObject.has("topicId")) {
					flashTopic.setTopicId(topicObject.getString("topicId"));
				}
				if (topicObject.has("projectId")) {
					flashTopic.setProjectId(topicObject.getString("projectId"));
				}
				if (topicObject.has("topicName")) {
					flashTopic
							.setTopicName(topicObject.getString("topicName"));
				}
				topicManager.insert(flashTopic);
			}
			tempPathFile.delete();
			success = true;
		} catch (Exception e) {
			LoginLibUtils.printException(e);
			return success;
		}
		return success;
	}

	// Writes a decoded copy of the file to "<path>.temp" and returns that path
	private static String toByteArray(File file) throws FileNotFoundException,
			IOException {
		int rc = 0;
		int len = 0;
		int pos = 0;
		byte[] b1;
		String returnString = null;
		// The loop ends when pos, the count of bytes actually read, reaches this length; for
		// example, a 250-byte file read in full chunks takes passes of 100, 100 and 50 bytes.
		int filesize = (int) file.length();
		b1 = new byte[100];

		InputStream in = new FileInputStream(file);
		String path = file.getPath() + ".temp";
		File normalFile = new File(path);
		normalFile.createNewFile();
		// Each decoded byte is written as one ISO-8859-1 char, so the file holds exactly the decoded
		// bytes whatever chunk a UTF-8 character is split across; only the bytes read are written.
		java.io.Writer fw = new java.io.OutputStreamWriter(new java.io.FileOutputStream(normalFile), "ISO-8859-1");
		while (pos < filesize) {
			len = in.read(b1);
			rc = len;
			// copyOf trims the buffer to the bytes read in this pass, so leftover bytes from an
			// earlier, longer chunk are never decoded or written.
			returnString = decrypt(java.util.Arrays.copyOf(b1, len));
			pos = pos + rc;
			fw.write(returnString);
		}
		fw.close();
		in.close();
		return path;
	}

	// XORs every byte with 64 in place
	private static String decrypt(byte[] buffer) {
		String encr = "";

		for (int j = 0; j < buffer.length; j = j + 1) {
			int k = buffer[j];
			k = k ^ 64;
			buffer[j] = (byte) k;
			// ISO-8859-1 turns each byte 0-255 into one char of the same value, which matches the
			// ISO-8859-1 writer in toByteArray so no byte is rejected or merged.
			encr = new String(buffer, java.nio.charset.StandardCharsets.ISO_8859_1);
		}
		return encr;
	}

	/**
	 * Expects an array of objects, each with a numeric projectId and a data array of question
	 * objects; other keys are skipped. SQLite or runtime errors during an insert close the reader
	 * and return false, keeping earlier inserts. Malformed JSON outside a question field throws to
	 * the caller.
	 */
	public boolean readJsonStream(InputStream in, Context context,
			String jsonFilePath) throws Exception {
		boolean success = false;
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		questionManager = new QuestionManager(context);
		responseManager = new ResponseManager(context);
		questionManager.openQuestionDB();
		responseManager.openresponseDB();
		boolean newData = true;

		// If the decoded stream does not start with an array, the original file is reopened, so
		// unencoded input still parses.
		try {
			reader.beginArray();
		} catch (Exception e) {
			LoginLibUtils.printException(e);
			InputStream fileIn = new FileInputStream(jsonFilePath);
			reader = new JsonReader(new InputStreamReader(fileIn, "UTF-8"));
			reader.beginArray();
		}

		while (reader.hasNext()) {
			reader.beginObject();
			// projectId resets to 0 for every object, so the key must come before data. If data
			// comes first, that object's questions are saved under project 0.
			int projectId = 0;
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("projectId")) {
					projectId = reader.nextInt();
					// newData lets only the first projectId in the whole array clear old rows. For
					// projects 3 then 5, the old questions and responses of 3 are deleted, while
					// those of 5 stay beside the new ones.
					if (newData) {
						removeQuestionAndResponse(projectId);
					}
					newData = false;
				} else if (name.equalsIgnoreCase("data")) {
					reader.beginArray();
					while (reader.hasNext()) {
						reader.beginObject();
						Question question = new Question();
						while (reader.hasNext()) {
							// A null, object or array value for a known key makes nextString
							// throw. The catch skips that value, so the rest of the question
							// object still parses.
							try {
								String jsonQuestion = reader.nextName();
								if (jsonQuestion.equalsIgnoreCase("question")) {
									String questionText = reader.nextString();
									question.setQuestionStory(questionText);
								} else if (jsonQuestion
										.equalsIgnoreCase("answer")) {
									String questionText = reader.nextString();
									question.setAnswer(questionText);
								} else if (jsonQuestion
										.equalsIgnoreCase("review")) {
									question.setReview(reader.nextString());
								} else if (jsonQuestion
										.equalsIgnoreCase("company")) {
									question.setCompany(reader.nextString());
								} else if (jsonQuestion
										.equalsIgnoreCase("questionId")) {
									question.setqId(reader.nextString());
								} else if (jsonQuestion
										.equalsIgnoreCase("qTemplate")) {
									question.setQuestionTemplate(reader
											.nextString());
								} else if (jsonQuestion
										.equalsIgnoreCase("aTemplate")) {
									question.setAnswerTemplate(reader
											.nextString());
								}else if (jsonQuestion
										.equalsIgnoreCase("topicId")) {
									question.setTopicId(reader
											.nextString());
								}
								else
									reader.skipValue();
							} catch (Exception e) {
								reader.skipValue();
							}
						}
						if(question.getTopicId()==null || question.getTopicId().length()==0)
							question.setTopicId("0");
						question.setIsQuestionSeen(0);
						question.setProjectId(projectId);
						try {
							// Only questions with both question and answer text are inserted; the
							// others are dropped without notice.
							if (question.getQuestionStory() != null
									&& question.getAnswer() != null) {
								questionManager.insert(question);
								
							}
						} catch (SQLiteException sqlde) {
							LoginLibUtils.printException(sqlde);
							reader.close();
							return success;
						} catch (RuntimeException rt) {
							LoginLibUtils.printException(rt);
							reader.close();
							return success;
						}
						reader.endObject();
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}

			}
			reader.endObject();
		}
		reader.endArray();
		reader.close();
		success = true;
		return success;
	}

	/**
	 * Both fields are null on a fresh instance, so this relies on readJsonStream having created
	 * and opened the managers.
	 */
	private void removeQuestionAndResponse(int currentProjectId) {
		questionManager.delete(currentProjectId);
		responseManager.delete(currentProjectId);
	}

}
