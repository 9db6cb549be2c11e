/*
 * Turns a daily test's JSON text into a TestTO: it writes the text to a temporary file under the
 * app's external storage folder, then streams it back with Gson's JsonReader. The top-level object
 * supplies the test id, total time, total marks and question count, and the questions array fills
 * the test's question list one TestQuestionTO at a time. Keys are matched ignoring case, and
 * unknown keys are skipped. Any exception stops parsing and is only logged, so the caller gets
 * whatever was filled in before it.
 */
package com.zenrono.android.starterkit.util;

import android.content.Context;
import android.os.Environment;

import com.google.gson.stream.JsonReader;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_TYPE;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DailyTestParserUtil {

	public static TestTO parseTestJsonUtil(Context context, String result,
			TestTO test) {
		String downloadedFilePath = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + context.getPackageName() + "/";
		String dailyTestFile = downloadedFilePath + "/dailyTesttemp.txt";
		File tempFile = new File(dailyTestFile);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		try {
			tempFile.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(dailyTestFile));
			bufferedWriter.write(result);
		} catch (IOException e) {
			LoginLibUtils.printException(e);
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					LoginLibUtils.printException(e);
				}
			}
		}
		// The list is replaced, so questions from an earlier parse into the same test object are
		// dropped.
		test.setQuestionList(new ArrayList<TestQuestionTO>());
		// NaN means no positive marks have been read yet, so the first question is never compared
		// against a previous one.
		double prevQuestionMarks = Double.NaN;
		try {
			InputStream inputStream = new FileInputStream(tempFile);
			JsonReader reader = new JsonReader(new InputStreamReader(
					inputStream, "UTF-8"));
			// Lenient mode lets the reader accept JSON that strict parsing would reject.
			reader.setLenient(true);
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("questions")) {
					reader.beginArray();
					while (reader.hasNext()) {
						TestQuestionTO question = new TestQuestionTO();
						// The question is added before its fields are read, so one cut short by a
						// parse error still stays in the list.
						test.getQuestionList().add(question);

						reader.beginObject();
						while (reader.hasNext()) {
							String questionParam = reader.nextName();
							if (questionParam
									.equalsIgnoreCase("questionInstruction")) {
								question.setQuestionInstruction(reader
										.nextString());
							} else if (questionParam.equalsIgnoreCase("questionText")) {
								question.setQuestionTxt(reader.nextString());
							} else if (questionParam.equalsIgnoreCase("positiveMarks")) {
								try {
									// nextString also accepts a numeric JSON value as text. A null
									// or nested value throws IllegalStateException and is skipped,
									// which leaves the field unset.
									question.setPositiveMarks(Double
											.parseDouble(reader.nextString()));
									// Clears equalMarks as soon as a question's marks differ from
									// the one before; for example, marks 2, 2, 3 turn it false at
									// the third. Nothing here sets it back to true, so its
									// starting value comes from the caller.
									if (!Double.isNaN(prevQuestionMarks)
											&& prevQuestionMarks != question
											.getPositiveMarks()) {
										if (test.isEqualMarks()) {
											test.setEqualMarks(false);
										}
									}
									prevQuestionMarks = question
											.getPositiveMarks();
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									reader.skipValue();
									e.printStackTrace();
								}
							} else if (questionParam.equalsIgnoreCase("negativeMarks")) {
								try {
									question.setNegativeMarks(Double
											.parseDouble(reader.nextString()));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									reader.skipValue();
									e.printStackTrace();
								}
							} else if (questionParam.equalsIgnoreCase("type")) {
								try {
									String type = reader.nextString();
									// The codes SC, MC and Fill map to the three types; any other
									// code, or a value that is not text, becomes SCQ.
									if (type.equalsIgnoreCase("SC")) {
										question.setType(QUESTION_TYPE.SCQ);
									} else if (type.equalsIgnoreCase("MC")) {
										question.setType(QUESTION_TYPE.MCQ);
									} else if (type.equalsIgnoreCase("Fill")) {
										question.setType(QUESTION_TYPE.FILL);
									} else {
										question.setType(QUESTION_TYPE.SCQ);
									}
								} catch (IllegalStateException e) {
									reader.skipValue();
									question.setType(QUESTION_TYPE.SCQ);
								}
							} else if (questionParam.equalsIgnoreCase("matchStr")) {
								question.setMatchStr(reader.nextString());
							} else if (questionParam.equalsIgnoreCase("options")) {
								reader.beginArray();
								// Index of the latest option read. Each isAnswer of yes records
								// that index, so answers hold zero-based option positions; for
								// example, options A, B, C with B marked gives "1". This relies on
								// option coming before isAnswer inside each object; otherwise the
								// recorded index is off by one and starts at -1.
								int i = -1;
								question.setOptions(new ArrayList<String>());
								question.setAnswers(new ArrayList<String>());
								while (reader.hasNext()) {
									reader.beginObject();
									while (reader.hasNext()) {
										String option = reader.nextName();
										if (option.equalsIgnoreCase("option")) {
											i++;
											question.getOptions().add(
													reader.nextString());
										} else if (option
												.equalsIgnoreCase("isAnswer")) {
											String answer = reader.nextString();
											if (answer.equalsIgnoreCase("yes")) {
												question.getAnswers()
														.add(i + "");
											}
										} else {
											reader.skipValue();
										}
									}
									reader.endObject();
								}
								reader.endArray();
							} else if (questionParam.equalsIgnoreCase("solution")) {
								question.setSolution(reader.nextString());
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
					}
					reader.endArray();
				} else if (name.equalsIgnoreCase("testId")) {
					// Numeric id, marks and question count are read as ints and stored as text,
					// while totalTime stays an int.
					test.setTestId(reader.nextInt() + "");
				} else if (name.equalsIgnoreCase("totalTime")) {
					test.setTotalTime(reader.nextInt());
				} else if (name.equalsIgnoreCase("totalMarks")) {
					test.setTotalMarks(reader.nextInt() + "");
				} else if (name.equalsIgnoreCase("totQues")) {
					test.setTotalQues(reader.nextInt() + "");
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			LoginLibUtils.printException(e);

		}
		// Removes the temporary file whether or not parsing succeeded.
		new File(dailyTestFile).delete();
		return test;

	}
}
