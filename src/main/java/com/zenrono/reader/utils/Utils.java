/*
 * Turns a downloaded book's lesson JSON for one user selection into lessons and topics. Parsing is
 * streaming, and each topic is written to the topic database the moment it is read. After a
 * successful parse the source file is deleted and one lesson-progress row per lesson is recorded,
 * so later calls load content from the database instead. The class also restarts the launcher and
 * acts on a pending push notification. Several methods use the static CONTEXT, which only the
 * constructor sets, so an instance must be created before calling them.
 */
package com.zenrono.reader.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenrono.android.referrer.ReferralUtil;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.CompleteVideoContentData;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSNugget;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.loginlibrary.gs.data.VideoContentData;
import com.zenrono.loginlibrary.login.LoginTo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.category.HandleOpenHTMLPushNotification;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;
import com.zenrono.reader.gs.manager.GSTopicManager;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Set only by the constructor and shared by every static method that uses it; it stays null
	 * until some instance has been created.
	 */
	private static Context CONTEXT;
	public static final String TAG = "ReaderAppUtils";
	public static HashMap<String, Integer> subjectDrawableMap = new HashMap<>();

	public Utils(Context context) {
		CONTEXT = context;
	}

	public static void syncContent() {
		// The broadcast goes out before the launcher starts so that receivers of CLOSE_ALL can
		// close their screens. NEW_TASK lets startActivity run from a non-activity context, and
		// CLEAR_TOP drops any screens above an existing launcher.
		Intent intent = new Intent("CLOSE_ALL");
		CONTEXT.sendBroadcast(intent);
		Intent intentN = new Intent(CONTEXT, ReaderAppLauncherActivity.class);
		intentN.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		CONTEXT.startActivity(intentN);
	}

	/**
	 * Writes the nuggets as one JSON array of {type, title, description} objects, replacing the
	 * file's contents, then reads the file back so the returned string matches what is stored. Any
	 * failure returns an empty string.
	 */
	public static String writeNuggetsJson(String jsonFile, List<GSNugget> nuggets, Context context) {
		JsonWriter writer;
		try {
			File file = new File(jsonFile);
			file.createNewFile(); // if file already exists will do nothing
			writer = new JsonWriter(new FileWriter(jsonFile));
			writer.beginArray();
			for (GSNugget nugget : nuggets) {
				writer.beginObject();
				writer.name("type").value(nugget.getType());
				writer.name("title").value(nugget.getTitle());
				writer.name("description").value(nugget.getDescription());
				writer.endObject();
			}
			writer.endArray();
			writer.close();
			try {
				return LoginLibUtils.slurp(new FileInputStream(jsonFile), 256);
			} catch (final FileNotFoundException e) {
				LoginLibUtils.printException(e);
			}
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
		return "";
	}

	/**
	 * Parses the lesson json, storing each topic in the database as soon as it is read.
	 */
	public static ArrayList<GSLesson> readJsonStream(InputStream in, StoreBook storeBook,
			LoginLibUtils.UserSelection selectedItem, Context context, String userId) throws IOException {

		// Lenient mode lets the reader accept JSON that strict parsing would reject.
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		ArrayList<GSLesson> messages = new ArrayList<GSLesson>();
		reader.setLenient(true);
		reader.beginArray();
		// True only for the very first topic inserted from the whole stream, across all lessons,
		// and false for every later insert.
		boolean newdata = true;
		while (reader.hasNext()) {

			reader.beginObject();
			GSLesson gsLesson = new GSLesson();
			// Setting chapterId and subjectId
			gsLesson.setChapterId(storeBook.getProjectID());
			gsLesson.setSubjectId(storeBook.getParentGroupId());

			// The lesson is added to the result before its fields are read; the setters below fill
			// it in place.
			messages.add(gsLesson);
			while (reader.hasNext()) {
				String name = reader.nextName();
				// Keys match without regard to case, and unknown keys are skipped with skipValue
				// so the reader stays aligned on the next name.
				if (name.equalsIgnoreCase("lessonId")) {
					gsLesson.setLessonId(reader.nextInt());
				} else if (name.equalsIgnoreCase("lessonTitle")) {
					String lessonTitle = reader.nextString();
					if (lessonTitle.contains("&nbsp;")) {
						lessonTitle = lessonTitle.replace("&nbsp;", "");
					}
					gsLesson.setLessonTitle(lessonTitle);
				} else if (name.equalsIgnoreCase("showType")) {
					String action = reader.nextString();
					// Once a lesson is OPEN_VIDEO, any later showType is ignored. Its value has
					// already been consumed by nextString above, so the continue leaves the reader
					// positioned correctly.
					if (gsLesson.getActionType() != null
							&& gsLesson.getActionType() == StoreBook.OpenAction.OPEN_VIDEO) {
						continue;
					}
					// Only "html" is matched with contains, so "htmlPage" also gives OPEN_HTML.
					// The other values must match exactly, and any unrecognised value falls back
					// to OPEN_HTML.
					if (action.contains("html")) {
						gsLesson.setActionType(StoreBook.OpenAction.OPEN_HTML);
					} else if (action.equalsIgnoreCase("flashCard")) {
						gsLesson.setActionType(StoreBook.OpenAction.OPEN_FLASH_CARD);
					} else if (action.equalsIgnoreCase("mcq")) {
						gsLesson.setActionType(StoreBook.OpenAction.OPEN_TEST);
					} else if (action.equalsIgnoreCase("videoArrOnly")) {
						gsLesson.setActionType(StoreBook.OpenAction.OPEN_VIDEO_ONLY);
					} else if (action.equalsIgnoreCase("videoArr")) {
						gsLesson.setActionType(StoreBook.OpenAction.OPEN_VIDEO);
					} else {
						gsLesson.setActionType(StoreBook.OpenAction.OPEN_HTML);
					}
				} else if (name.equalsIgnoreCase("testType")) {
					String testTypeString = reader.nextString();
					if (testTypeString.equalsIgnoreCase("html")) {
						gsLesson.setTestType(StoreBook.TestType.HTML);
					} else if (testTypeString.equalsIgnoreCase("flashCard")) {
						gsLesson.setTestType(StoreBook.TestType.FLASH_CARD);
					} else if (testTypeString.equalsIgnoreCase("showAnswer")) {
						gsLesson.setTestType(StoreBook.TestType.SHOW_ANSWER);
					} else {
						gsLesson.setTestType(StoreBook.TestType.NONE);
					}
				} else if (name.equalsIgnoreCase("videoArr")) {
					// The entries are gathered into a CompleteVideoContentData and kept on the
					// lesson as a Gson string. Each topic parsed afterwards copies that string.
					reader.beginArray();
					// Video json contains an array named videoList
					CompleteVideoContentData completeVideoContentData = new CompleteVideoContentData();
					completeVideoContentData.setVideoList(new ArrayList<VideoContentData>());

					while (reader.hasNext()) {
						reader.beginObject();
						VideoContentData videoContentData = new VideoContentData();
						completeVideoContentData.getVideoList().add(videoContentData);
						while (reader.hasNext()) {
							String tag = reader.nextName();
							if (tag.equalsIgnoreCase("img")) {
								videoContentData.setImg(reader.nextString());
							} else if (tag.equalsIgnoreCase("video")) {
								videoContentData.setWebPath(reader.nextString());
							} else if (tag.equalsIgnoreCase("cation")) {
								videoContentData.setCaption(reader.nextString());
							} else if (tag.equalsIgnoreCase("type")) {
								videoContentData.setType(reader.nextString());
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
					}
					reader.endArray();
					// A new Gson instance is made for each videoArr entry; the resulting string is
					// the only form in which the video list is kept.
					Gson gson = new Gson();
					String jsonString = gson.toJson(completeVideoContentData, CompleteVideoContentData.class);
					gsLesson.setVideoJson(jsonString);
				} else if (name.equalsIgnoreCase("topicArr")) {
					// Topics copy lessonId, lessonTitle, action type, test type and video JSON
					// from the lesson as it stands when topicArr is reached. If those keys come
					// after topicArr in the object, the stored topics get the defaults instead
					// (OPEN_NONE, TestType.NONE, no video JSON).
					reader.beginArray();
					ArrayList<GSTopic> topicList = new ArrayList<>();
					gsLesson.setTopicArray(topicList);
					int i = 0;

					while (reader.hasNext()) {

						reader.beginObject();
						GSTopic gsTopic = new GSTopic();
						// The topic id is the topic's zero-based position within its lesson: the
						// first topic is "0" and the third is "2".
						gsTopic.setTopicId(i + "");
						i++;
						gsTopic.setChapterId(storeBook.getProjectID());
						gsTopic.setContentType(selectedItem);
						gsTopic.setSubjectId(storeBook.getParentGroupId());
						gsTopic.setLessonId(gsLesson.getLessonId() + "");

						topicList.add(gsTopic);

						ArrayList<GSNugget> gsNuggets = new ArrayList<GSNugget>();
						gsTopic.setLessonTitle(gsLesson.getLessonTitle());
						gsTopic.setgsNugget(gsNuggets);

						while (reader.hasNext()) {
							String topicJSONname = reader.nextName();

							if (topicJSONname.equalsIgnoreCase("html")) {
								gsTopic.setTopicContent(reader.nextString());
							} else if (topicJSONname.equalsIgnoreCase("nuggets")) {
								reader.beginArray();
								while (reader.hasNext()) {
									reader.beginObject();
									GSNugget gsNugget = new GSNugget();
									gsNuggets.add(gsNugget);
									while (reader.hasNext()) {
										String nuggetJSONname = reader.nextName();
										if (nuggetJSONname.equalsIgnoreCase("type")) {
											gsNugget.setType(reader.nextString());
										} else if (nuggetJSONname.equalsIgnoreCase("title")) {
											gsNugget.setTitle(reader.nextString());
										} else if (nuggetJSONname.equalsIgnoreCase("description")) {
											gsNugget.setDescription(reader.nextString());
										} else {
											reader.skipValue();
										}
									}
									reader.endObject();
								}
								reader.endArray();
							} else {
								reader.skipValue();
							}
						}

						// The file path depends only on the book id, for example
						// <external>/Android/data/<package>/<bookId>nuggets.txt. Every topic with
						// nuggets therefore rewrites the same file, and the JSON that lasts is the
						// copy kept on the topic.
						if (gsNuggets.size() > 0) {// write the nuggets as json to a
													// file and keep the json
													// on the topic
							String path = Environment.getExternalStorageDirectory() + "/Android/data/"
									+ context.getPackageName() + "/" + storeBook.getBookID() + "nuggets.txt";
							String json = writeNuggetsJson(path, gsNuggets, context);
							gsTopic.setNuggetsJSON(json);
						}

						// The topic object is closed before the database insert, so all of its
						// nuggets and content have been read by then.
						reader.endObject();

						// Inserting here and clearing the html afterwards
						GSTopicManager manager = new GSTopicManager();
						// A manager is opened and closed for every topic, so no database handle
						// stays open across the rest of the parse.
						manager.opengsTopicDAO();
						gsTopic.setActionType(gsLesson.getActionType());
						gsTopic.setVideoJson(gsLesson.getVideoJson());
						gsTopic.setTestType(gsLesson.getTestType());

						if (gsTopic.getActionType() == null) {
							gsTopic.setActionType(StoreBook.OpenAction.OPEN_NONE);
						}

						if (gsTopic.getTestType() == null) {
							gsTopic.setTestType(StoreBook.TestType.NONE);
						}

						// Missing or empty content is stored as a single space, so the database
						// never receives null or "" for a topic.
						if (gsTopic.getTopicContent() == null || gsTopic.getTopicContent().length() == 0) {
							gsTopic.setTopicContent(" ");
						}

						manager.insert(gsTopic, newdata);

						newdata = false;
						manager.closeMeritnatonTopicDAO();
						// After the insert the database holds the HTML. Clearing it here keeps
						// large topic content out of the lesson list held in memory.
						gsTopic.setTopicContent(null);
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
		return messages;

	}

	/**
	 * Chooses the JSON file by selection: STUDY uses json/study, REVISE uses json/revise, and any
	 * other value uses json/test. The file is decoded into a .temp copy and parsed. Exceptions
	 * during parsing are printed, and a GSBookContent with no lesson list set is returned.
	 */
	@SuppressWarnings("static-access")
	public static GSBookContent parseBookContent(Context context, StoreBook storeBook,
			LoginLibUtils.UserSelection selectedItem) throws IOException, JSONException {
		UserLoginData loginData = LoginTask.getBookStoreUserLoginData(context);
		String downloadedFilePath = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());
		downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
		String path = "";
		if (selectedItem == LoginLibUtils.UserSelection.STUDY) {
			path = downloadedFilePath + "/json/study/" + "json.txt";
		} else if (selectedItem == LoginLibUtils.UserSelection.REVISE) {
			path = downloadedFilePath + "/json/revise/" + "json.txt";
		} else {
			path = downloadedFilePath + "/json/test/" + "json.txt";
		}

		File pathFile = new File(path);
		GSBookContent gsBookContent;
		// A successful parse deletes this file, so later calls take this branch and build the
		// content from topics already stored in the database.
		if (!pathFile.exists()) {
			gsBookContent = new GSBookContent();
			GSTopicManager manager = new GSTopicManager();
			manager.opengsTopicDAO();
			gsBookContent = manager.getBookContent(storeBook.getProjectID(), selectedItem);
			manager.closeMeritnatonTopicDAO();
			return gsBookContent;

		}
		// Returns the path of the decoded copy, not its bytes; the stream parse below reads that
		// copy.
		String tempPath = toByteArray(pathFile);
		gsBookContent = new GSBookContent();
		try {
			File tempPathFile = new File(tempPath);
			ArrayList<GSLesson> lessons = readJsonStream(new FileInputStream(tempPathFile), storeBook, selectedItem,
					context, loginData.getUserName());
			// The decoded copy is removed as soon as parsing ends. The source is deleted only when
			// at least one lesson was read, so an empty result leaves the file there for another
			// try.
			tempPathFile.delete();
			if (lessons != null && lessons.size() > 0)
				pathFile.delete();
			gsBookContent.setLessonList(lessons);

			// Inserting version number
			try {
				// The persistence steps have their own try, so if they fail the parsed lessons are
				// still returned.
				LoginLibUtils.insertVersionNumber(CONTEXT, storeBook);
				persistBook(lessons, storeBook.getBookID(), selectedItem);
				LoginLibUtils.persistBook(CONTEXT, storeBook.getBookID(), true, selectedItem);
			} catch (Exception e) {
				LoginLibUtils.printException(e);
			}
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
		return gsBookContent;
	}

	/**
	 * Reads the book content from its json file, or from the database if the file is not there
	 */
	@SuppressWarnings("static-access")
	public static GSBookContent parseNormalBookContent(Context context, StoreBook storeBook,
			LoginLibUtils.UserSelection selectedItem) throws IOException, JSONException {
		// Follows the same path choice and database fallback as parseBookContent. Here the file is
		// read directly as UTF-8 with no decoding step, and the version number is inserted last
		// instead of first.
		String downloadedFilePath = FileUtils.getRootPathOfChapter(context, storeBook.getBookID());
		downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
		String path = "";
		if (selectedItem == LoginLibUtils.UserSelection.STUDY) {
			path = downloadedFilePath + "/json/study/" + "json.txt";
		} else if (selectedItem == LoginLibUtils.UserSelection.REVISE) {
			path = downloadedFilePath + "/json/revise/" + "json.txt";
		} else {
			path = downloadedFilePath + "/json/test/" + "json.txt";
		}

		File pathFile = new File(path);
		GSBookContent gsBookContent;
		if (!pathFile.exists()) {
			gsBookContent = new GSBookContent();
			GSTopicManager manager = new GSTopicManager();
			manager.opengsTopicDAO();
			gsBookContent = manager.getBookContent(storeBook.getProjectID(), selectedItem);
			manager.closeMeritnatonTopicDAO();
			return gsBookContent;
		}
		gsBookContent = new GSBookContent();
		// Login data is fetched only when a file has to be parsed.
		UserLoginData loginData = LoginTask.getBookStoreUserLoginData(context);
		try {
			ArrayList<GSLesson> lessons = readJsonStream(new FileInputStream(pathFile), storeBook, selectedItem,
					context, loginData.getUserName());
			// As in parseBookContent, the file is kept when the parse yields no lessons, so the
			// next call tries the file again.
			if (lessons != null && lessons.size() > 0)
				pathFile.delete();
			gsBookContent.setLessonList(lessons);
			try {
				persistBook(lessons, storeBook.getBookID(), selectedItem);
				LoginLibUtils.persistBook(CONTEXT, storeBook.getBookID(), true, selectedItem);
				LoginLibUtils.insertVersionNumber(CONTEXT, storeBook);
			} catch (Exception e) {
				LoginLibUtils.printException(e);
			}
		} catch (Exception e) {

		}
		return gsBookContent;
	}

	/**
	 * Decodes the file into a sibling ".temp" file and returns that file's path
	 */
	private static String toByteArray(File file) throws FileNotFoundException, IOException {
		// Reads 100-byte chunks until the byte count reaches the file length. For a 250-byte file
		// the reads return 100, 100 and 50. copyOf trims the last chunk to its 50 bytes, so bytes
		// left in the buffer from the previous chunk are not written.
		int length = (int) file.length();
		byte[] array = new byte[100];
		InputStream in = new FileInputStream(file);
		int offset = 0;
		// The decoded copy sits next to the source, for example json/study/json.txt becomes
		// json/study/json.txt.temp.
		String path = file.getPath() + ".temp";
		File normalFile = new File(path);
		normalFile.createNewFile();
		// Each decoded byte is written as one ISO-8859-1 char, so the file holds exactly the decoded
		// bytes whatever chunk a UTF-8 character is split across; only the bytes read are written.
		java.io.Writer fw = new java.io.OutputStreamWriter(new java.io.FileOutputStream(normalFile), "ISO-8859-1");
		while (offset < length) {
			int read = in.read(array);
			offset += read;
			fw.write(decrypt(java.util.Arrays.copyOf(array, read)));
		}
		fw.close();
		in.close();
		return path;
	}

	/**
	 * XORs every byte with 0x40 in place and returns the bytes as ISO-8859-1 chars, one per byte
	 */
	private static String decrypt(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= 0x40;
		}
		String encr = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);

		return encr;
	}

	/**
	 * Store all lessonIds in database with readStatus 0
	 * 
	 * @param gsLessons
	 * @param bookId
	 */
	public static void persistBook(ArrayList<GSLesson> gsLessons, String bookId, LoginLibUtils.UserSelection selection) {

		// Uses the static CONTEXT, which must be set by the constructor. Every progress row
		// carries the username from the stored user data.
		LoginTo merinationLoginResult = LoginLibUtils.getUserData(CONTEXT);

		GSLessonProgressManager lessonProgressManager = new GSLessonProgressManager();

		lessonProgressManager.openGSLessonProgressDB();

		// Writes one progress row per lesson with read status 0, in list order, then marks the
		// book as persisted for this selection.
		for (GSLesson lesson : gsLessons) {
			GSLessonProgress lessonProgress = new GSLessonProgress();
			lessonProgress.setChapterId(lesson.getChapterId());
			lessonProgress.setLessonId(lesson.getLessonId() + "");
			lessonProgress.setReadStatus(0);
			lessonProgress.setSubjectId(lesson.getSubjectId());
			lessonProgress.setUserId(merinationLoginResult.getUsername());
			lessonProgress.setContentType(selection);
			lessonProgressManager.insert(lessonProgress);
		}

		lessonProgressManager.closeGSLessonProgressDB();

		LoginLibUtils.persistBook(CONTEXT, bookId, true, selection);
	}

	/**
	 * Returns -1 if push notification is not available 1 if push notification is available
	 */
	public static String checkForNotifications(Context context, ArrayList<CourseCategory> categoryList) {
		// Checks in order: "shareApp" shares a link, "referApp" generates a referral link, and
		// anything else opens the notification's action class. Each of these returns "1". "-1"
		// comes back when there is no notification or the class cannot be loaded.
		PushNotificationInfo info = PushNotificationUtil.getPushNotificationInfo(context);
		if (info != null) {
			if (info.getActionType().equalsIgnoreCase("shareApp")) {
				String json = info.getJson();
				try {

					JSONObject jsonObject = new JSONObject(json);
					String subject = "StudyDeck App";
					String groupId = "";
					// groupId is optional and is appended to the share link; without it the link
					// ends in a bare slash.
					if (jsonObject.has("groupId"))
						groupId = jsonObject.getString("groupId");
					boolean openFacebook = false;
					// Only an onlyFb value of "1" uses shareText. A missing key or any other value
					// uses shareViaGmailFBWA.
					if (jsonObject.has("onlyFb") && jsonObject.getString("onlyFb").equalsIgnoreCase("1"))
						openFacebook = true;

					String text = "http://studydeck.example/shareapp/" + groupId;
					if (!openFacebook) {
						LoginLibUtils.shareViaGmailFBWA(context, subject, text, "Share Via");
					} else {
						LoginLibUtils.shareText(context, subject, text);
					}
				} catch (Exception e) {
					// If the JSON cannot be parsed, the fixed link without a group id is shared
					// through shareViaGmailFBWA, and the method still returns "1".
					LoginLibUtils.shareViaGmailFBWA(context, "StudyDeck App", "http://studydeck.example/shareapp",
							"Share Via");
				}

				return "1";
			}
			if (info.getActionType().equalsIgnoreCase("referApp")) {
				ReferralUtil.generateReferalLink(context);
				return "1";
			}
			String actionClass = info.getActionClass();
			try {
				// The action class is loaded by name. The "" + turns a null name into the string
				// "null", which fails with ClassNotFoundException and leads to "-1".
				Intent intent = new Intent(context, Class.forName("" + actionClass));
				intent.putExtra("pushNotificationJson", info.getJson());

				// This one class name is handled in-process by HandleOpenHTMLPushNotification, and
				// the built intent is not started. Every other class is started through the
				// intent, which carries the notification JSON as pushNotificationJson.
				if (info.getActionClass()
						.equalsIgnoreCase("com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity")) {
					LoginLibConstants.HOME_ACTIVITY = "testing";
					HandleOpenHTMLPushNotification notification = new HandleOpenHTMLPushNotification(info.getJson(),
							context);
					notification.handleNotification();
					return "1";

				} else {
					context.startActivity(intent);
					return "1";
				}

			} catch (ClassNotFoundException e) {
				LoginLibUtils.printException(e);
			}
		}
		return "-1";

	}

}
