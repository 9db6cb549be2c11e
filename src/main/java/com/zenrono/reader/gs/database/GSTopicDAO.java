/*
 * Stores and reads rows of the topic table through the inherited mDb handle, opening it lazily
 * whenever it is null. insert replaces rows by deleting matches first, and it stores the topic
 * content Base64-encoded with every byte XORed with 0x40. getGSTopic reverses both steps when
 * reading a topic back. getBookContent builds the lesson list for a chapter and content type in
 * three stages: a distinct query yields the lessons, each lesson runs a second query for its
 * topics (nuggets parsed from JSON, content left null), and each lesson's read status is looked up
 * in the lesson progress database under the current user name.
 */
package com.zenrono.reader.gs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.data.StoreBook.TestType;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSNugget;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.reader.database.CommonDAO;
import com.zenrono.reader.gs.manager.GSLessonProgressManager;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSTopicDAO extends CommonDAO{

	/**
	 * Bookstore login data; getAllLessons reloads it before every listing, so progress lookups use
	 * whoever is logged in at that moment.
	 */
	private UserLoginData loginData;

	public GSTopicDAO(Context ctx) {
		super(ctx);
		loginData = LoginTask.getBookStoreUserLoginData(ctx);
	}
	
	
	/**
	 * Inserts a new topic row, replacing any existing row for the same topic.
	 * If isFirstInsert is set, all topics of the chapter with the same
	 * content type are deleted first.
	 * 
	 * @return Row Id of the row inserted into the database, or -1 if gsTopic is null.
	 */
	public long insert (GSTopic gsTopic, boolean isFirstInsert){
		
		// if data is invalid
		if (gsTopic == null){
			// A null topic writes nothing. Every other input is dereferenced without checks:
			// content type, action type, test type and topic content must all be non-null.
			return -1;
		}
		
		// if the database is not open
		if (mDb == null){
			open();
		}
		
		// initializes all the values for the converter bean
		ContentValues contentValues = new ContentValues();

		contentValues.put(GSTopicModelConstants.TOPIC_CHAPTER_ID, gsTopic.getChapterId());
		contentValues.put(GSTopicModelConstants.TOPIC_LESSON_ID, gsTopic.getLessonId());
		contentValues.put(GSTopicModelConstants.TOPIC_SUBJECT_ID, gsTopic.getSubjectId());
		contentValues.put(GSTopicModelConstants.TOPIC_TOPIC_ID, gsTopic.getTopicId());
		contentValues.put(GSTopicModelConstants.TOPIC_LESSON_TITLE, gsTopic.getLessonTitle());
		contentValues.put(GSTopicModelConstants.TOPIC_TYPE, gsTopic.getContentType().getCode());
		contentValues.put(GSTopicModelConstants.TOPIC_VIDEO_JSON, gsTopic.getVideoJson());
		contentValues.put(GSTopicModelConstants.TOPIC_ACTION_TYPE, gsTopic.getActionType().getCode());
		contentValues.put(GSTopicModelConstants.TOPIC_TEST_TYPE, gsTopic.getTestType().getCode());
		// The content is Base64-encoded first and then masked, so the column never holds the plain
		// text; getDecryptedText undoes the two steps in reverse order.
		contentValues.put(GSTopicModelConstants.TOPIC_CONTENT, getEncryptedText(gsTopic.getTopicContent()));
		contentValues.put(GSTopicModelConstants.TOPIC_NUGGETS, gsTopic.getNuggetsJSON());
		
		// The deletes run after the values are built and before the insert. A first insert clears
		// every topic of the chapter with this content type. Later inserts only replace the row
		// with the same chapter, lesson, topic and type. Without the second delete, repeated
		// inserts would leave duplicate rows, since the table has no unique key on these columns.
		if (isFirstInsert){
			deleteAllTopics(gsTopic.getChapterId(), gsTopic.getContentType().getCode());
		}
		delete(gsTopic, gsTopic.getContentType().getCode());
		
		// Returns the new _id, or -1 from SQLiteDatabase.insert when the row cannot be written,
		// for example when a not-null column such as chapter id gets null.
		return mDb.insert(GSTopicModelConstants.TABLE_TOPIC, null, contentValues);
	}
	
	/**
	 * Deletes all topics of the given chapter with the given content type
	 * @param chapterId
	 * @param contentType
	 * @return true if any row was deleted
	 */
	public boolean deleteAllTopics(String chapterId, int contentType)
	{
		if (mDb == null) {
			open();
		}
		boolean deleted = false;
		// A null chapter id skips the delete and returns false.
		if ( chapterId != null) {
			// The content type code is bound as a string. TOPIC_TYPE is declared text, so a code
			// of 2 is stored as "2" and matches the bound "2".
			int rowCount = mDb.delete(GSTopicModelConstants.TABLE_TOPIC, GSTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and "
					+ GSTopicModelConstants.TOPIC_TYPE + " = ? ",
					new String[] { chapterId, "" +contentType});
			deleted = (rowCount > 0)?true:false;
		}
		return deleted;
	}
	
	/**
	 * Deletes the given topic with the given content type
	 * @param gsTopic
	 * @param contentType
	 * @return true if any row was deleted
	 */
	public boolean delete(GSTopic gsTopic, int contentType)
	{
		if (mDb == null) {
			open();
		}
		boolean deleted = false;
		if ( gsTopic != null) {
			// Rows are matched on all four key columns, so the same topic id under another lesson,
			// chapter or content type is kept.
			int rowCount = mDb.delete(GSTopicModelConstants.TABLE_TOPIC, GSTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and "
					+ GSTopicModelConstants.TOPIC_LESSON_ID + " = ? and "
					+ GSTopicModelConstants.TOPIC_TOPIC_ID + " = ? and "
					+ GSTopicModelConstants.TOPIC_TYPE + " = ? ",
					new String[] { gsTopic.getChapterId(), gsTopic.getLessonId(), gsTopic.getTopicId(), ""+contentType});
			deleted = (rowCount > 0)?true:false;
		}
		return deleted;
	}
	
	
	/**
	 * Returns GSTopic given a bean reference which has 
	 * topic, lesson, chapter and content type set.
	 * @param gsTopic
	 * @return the filled bean, or null if no row matches
	 */
	public GSTopic getGSTopic(GSTopic gsTopic)
	{
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query(GSTopicModelConstants.TABLE_TOPIC, GSTopicModelConstants.TOPIC_ALL_COLUMNS, GSTopicModelConstants.TOPIC_TOPIC_ID + " = ? and "
				+ GSTopicModelConstants.TOPIC_LESSON_ID + " = ? and " + GSTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and "
				+ GSTopicModelConstants.TOPIC_TYPE + " = ? ", new String[] { gsTopic.getTopicId(), ""+gsTopic.getLessonId(), gsTopic.getChapterId(), "" +gsTopic.getContentType().getCode()}, null, null,null);
		try {
			// Only the first matching row is used, even if several exist.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
				// The caller's bean is filled in place and returned. Fields not read here (content
				// type, lesson title, nuggets, video JSON) keep whatever the caller set.
				return cursorToGSTopic(cursor,gsTopic);
			} else {
				return null;
			}
		} finally {
			// Closed in finally, so the cursor is released on both the found and the not-found
			// path.
			cursor.close();
		}
	}
	
	/**
	 * This function gives all the lessons of the given chapter
	 * for the selected content type.
	 * 
	 * @param chapterId
	 * @param selectedItem
	 * @return
	 */
	public GSBookContent getBookContent(String chapterId, UserSelection selectedItem) {
		GSBookContent gsBookContent = new GSBookContent();
		gsBookContent.setLessonList(getAllLessons(chapterId, selectedItem));
		return gsBookContent;
	}
	
	/**
	 * The distinct query gives one lesson per distinct combination of these columns. Topics of one
	 * lesson collapse into one lesson only while they share subject, action type, test type, video
	 * JSON and title; otherwise the lesson appears once per differing combination.
	 */
	private  ArrayList<GSLesson> getAllLessons(String chapterId, UserSelection selectedItem){
		ArrayList<GSLesson> gsLessonList = new ArrayList<GSLesson>();
		String[] TOPIC_COLUMNS = {GSTopicModelConstants.TOPIC_CHAPTER_ID, GSTopicModelConstants.TOPIC_LESSON_ID, GSTopicModelConstants.TOPIC_SUBJECT_ID
				, GSTopicModelConstants.TOPIC_ACTION_TYPE, GSTopicModelConstants.TOPIC_TEST_TYPE, GSTopicModelConstants.TOPIC_VIDEO_JSON
				, GSTopicModelConstants.TOPIC_LESSON_TITLE};
		
		Cursor cursor = mDb.query(true, GSTopicModelConstants.TABLE_TOPIC, TOPIC_COLUMNS, GSTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and " +
				GSTopicModelConstants.TOPIC_TYPE + " = ? ", new String[] { chapterId, "" +selectedItem.getCode()}, null, null,
				GSTopicModelConstants.TOPIC_ID, null);
		GSLesson tempLesson = null;
		// Reloaded here so the read status set below belongs to the user logged in now, not at
		// construction time.
		loginData = LoginTask.getBookStoreUserLoginData(mCtx);
		while(cursor.moveToNext()){
			tempLesson = cursorTogsLesson(cursor, selectedItem);
			// Each lesson opens and closes the progress database once, so a chapter with n lessons
			// costs n progress lookups plus n topic queries.
			setProgress(tempLesson,loginData.getUserName(), selectedItem);
			gsLessonList.add(tempLesson);
		}
		cursor.close();
		return gsLessonList;
	}
	
	/**
	 * Counts distinct lesson ids for the chapter and content type. For example, topics in lessons
	 * 1, 1 and 2 give a count of 2, because the DISTINCT query returns one row per lesson id.
	 */
	public int getLessonCount(String chapterId, int contentType) {
		String[] TOPIC_COLUMNS = {GSTopicModelConstants.TOPIC_LESSON_ID};
		
		Cursor cursor = mDb.query(true, GSTopicModelConstants.TABLE_TOPIC, TOPIC_COLUMNS, GSTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and " +
				GSTopicModelConstants.TOPIC_TYPE + " = ? ", new String[] { chapterId, ""+contentType}, null, null,
				GSTopicModelConstants.TOPIC_ID, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * Copies the stored read status onto the lesson. When no progress row exists for this lesson
	 * id, user and type, the lesson keeps its default status. Both paths close the progress
	 * database before returning.
	 */
	private static void setProgress(GSLesson gsLesson, String userId, UserSelection selection) {
		GSLessonProgressManager gsLessonProgressManager = new GSLessonProgressManager();
		gsLessonProgressManager.openGSLessonProgressDB();
		GSLessonProgress lessonProgress = gsLessonProgressManager.getLessonProgress(""+gsLesson.getLessonId(), userId, selection.getCode());
		if(lessonProgress == null){
			gsLessonProgressManager.closeGSLessonProgressDB();
			return;
		}
		gsLesson.setReadStatus(lessonProgress.getReadStatus());
		gsLessonProgressManager.closeGSLessonProgressDB();
	}
	
	/**
	 * this function converts cursor to GSLesson
	 * 
	 * @param cursor
	 * @return
	 */
	private GSLesson cursorTogsLesson(Cursor cursor, UserSelection selectedItem){
		GSLesson lesson = new GSLesson();
		
		lesson.setChapterId(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_CHAPTER_ID)));
		// Lesson ids must be numeric text. The column is text but GSLesson takes an int, so a
		// value such as "L1" throws NumberFormatException out of getAllLessons.
		lesson.setLessonId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_LESSON_ID))));
		lesson.setSubjectId(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_SUBJECT_ID)));
		lesson.setLessonTitle(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_LESSON_TITLE)));
		lesson.setActionType(OpenAction.getValue(cursor.getInt(cursor
				.getColumnIndex(GSTopicModelConstants.TOPIC_ACTION_TYPE))));
		lesson.setTestType(TestType.getValue(cursor.getInt(cursor
				.getColumnIndex(GSTopicModelConstants.TOPIC_TEST_TYPE))));
		lesson.setVideoJson(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_VIDEO_JSON)));
		
		// The lesson id is turned back into text for the topic query. A stored "07" parses to 7
		// and becomes "7", which no longer matches the stored "07".
		lesson.setTopicArray(getAllTopicsForLesson(lesson.getLessonId()+"", lesson.getChapterId(), selectedItem));
		return lesson;
	}
	
	private ArrayList<GSTopic> getAllTopicsForLesson(String lessonId, String chapterId, UserSelection selectedItem) {
		ArrayList<GSTopic> gsLessonList = new ArrayList<GSTopic>();
		if (mDb == null) {
			open();
		}
		String[] TOPIC_COLUMNS = {GSTopicModelConstants.TOPIC_CHAPTER_ID, GSTopicModelConstants.TOPIC_TOPIC_ID, GSTopicModelConstants.TOPIC_LESSON_ID
				, GSTopicModelConstants.TOPIC_NUGGETS, GSTopicModelConstants.TOPIC_SUBJECT_ID, GSTopicModelConstants.TOPIC_ACTION_TYPE, GSTopicModelConstants.TOPIC_TEST_TYPE};
		// Topics come back in _id order, which is insertion order because _id autoincrements. The
		// content column is left out of the projection, so these beans never carry decoded text.
		Cursor cursor = mDb.query(GSTopicModelConstants.TABLE_TOPIC, TOPIC_COLUMNS, GSTopicModelConstants.TOPIC_LESSON_ID
				+ " = ? and " + GSTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and "
				+ GSTopicModelConstants.TOPIC_TYPE + " = ? ", new String[] { lessonId+"", chapterId, ""+selectedItem.getCode() }, null, null,
				GSTopicModelConstants.TOPIC_ID);
		while (cursor.moveToNext()) {
			gsLessonList.add(cursorToGSTopicWithoutContent(cursor, selectedItem));
		}
		cursor.close();
		return gsLessonList;
	}
	/**
	 * This function converts Cursor to GSTopic Bean without the topic content
	 * 
	 * @param cursor
	 * @return
	 */
	private GSTopic cursorToGSTopicWithoutContent(Cursor cursor, UserSelection selectedItem){
		GSTopic gsTopic=new GSTopic();
		gsTopic.setChapterId(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_CHAPTER_ID)));
		gsTopic.setLessonId(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_LESSON_ID)));
		gsTopic.setSubjectId(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_SUBJECT_ID)));
		gsTopic.setTopicId(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_TOPIC_ID)));
		gsTopic.setActionType(OpenAction.getValue(cursor.getInt(cursor
				.getColumnIndex(GSTopicModelConstants.TOPIC_ACTION_TYPE))));
		gsTopic.setTestType(TestType.getValue(cursor.getInt(cursor
				.getColumnIndex(GSTopicModelConstants.TOPIC_TEST_TYPE))));
		String nuggetsString = cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_NUGGETS));
		JSONArray nuggetArray;
		try {
			// Strings of four characters or fewer, such as "[]", give an empty nugget list without
			// parsing. Longer text must be a JSON array; if parsing fails, the error is only
			// logged and the nugget list is not set.
			if(nuggetsString != null && nuggetsString.length() > 4) {
				nuggetArray = new JSONArray(nuggetsString);
				parseTopic(nuggetArray, gsTopic);
			} else {
				gsTopic.setgsNugget(new ArrayList<GSNugget>());
			}
		} catch (JSONException exception) {
			LoginLibUtils.printException(exception);
		}
		// The content type comes from the caller's selection, not from the row; they agree because
		// the query filtered on that code.
		gsTopic.setContentType(selectedItem);
		gsTopic.setTopicContent(null);
		return gsTopic;
	}

	private static void parseTopic(JSONArray nuggetArray, GSTopic gsTopic) {
		try {
			ArrayList<GSNugget> gsNuggets = new ArrayList<GSNugget>();
			// The list is attached before it is filled. If an element lacks "type", "title" or
			// "description", the topic keeps the nuggets parsed before that element.
			gsTopic.setgsNugget(gsNuggets);
			for (int i = 0; i < nuggetArray.length(); i++) {
				GSNugget gsNugget = new GSNugget();
				JSONObject nuggetObject = (JSONObject) nuggetArray.get(i);
				gsNugget.setType(nuggetObject.getString("type"));
				gsNugget.setTitle(nuggetObject.getString("title"));
				gsNugget.setDescription(nuggetObject.getString("description"));
				gsNuggets.add(gsNugget);
			}
		} catch (JSONException exception) {
			LoginLibUtils.printException(exception);
		}
	}
	
	/**
	 * This function fills the given GSTopic Bean from the Cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private GSTopic cursorToGSTopic(Cursor cursor, GSTopic gsTopic){
		gsTopic.setChapterId(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_CHAPTER_ID)));
		gsTopic.setLessonId(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_LESSON_ID)));
		gsTopic.setSubjectId(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_SUBJECT_ID)));
		gsTopic.setTopicId(cursor.getString(cursor.getColumnIndex(GSTopicModelConstants.TOPIC_TOPIC_ID)));
		// A null content column yields an empty string from getDecryptedText, not null.
		gsTopic.setTopicContent(getDecryptedText(cursor.getString(cursor
				.getColumnIndex(GSTopicModelConstants.TOPIC_CONTENT))));
		gsTopic.setActionType(OpenAction.getValue(cursor.getInt(cursor
				.getColumnIndex(GSTopicModelConstants.TOPIC_ACTION_TYPE))));
		gsTopic.setTestType(TestType.getValue(cursor.getInt(cursor
				.getColumnIndex(GSTopicModelConstants.TOPIC_TEST_TYPE))));
		return gsTopic;
	}
	
	/**
	 * This function XORs each byte with 0x40 in place,
	 * undoing the obfuscation of the stored text.
	 * 
	 * @param string
	 * @return
	 */
	private byte[] decryptToBytes(byte[] string){
		// XOR with 0x40 is its own inverse: 0x53 becomes 0x13 and then 0x53 again, so one loop
		// both applies and removes the mask. The array is changed in place and returned.
		for (int i = 0; i < string.length; i++) {
			string[i] ^= 0x40;
		}
		return string;
	}
	
	/**
	 * This function gets the decrypted text from encrypted input
	 * 
	 * @param string
	 * @return
	 */
	private String getDecryptedText(String string){
		String result="";
		if (string != null) {
			// Reverses getEncryptedText by unmasking the bytes and then Base64-decoding them. Both
			// getBytes and new String use the platform default charset.
			byte[] base64No = decryptToBytes(string.getBytes());
			result = new String(Base64.decode(base64No, Base64.DEFAULT));
		}
		return result;
	}
	
	/**
	 * Base64-encodes the text and XORs it with the 0x40 key.
	 * 
	 * @param string
	 * @return
	 */
	private String getEncryptedText(String string){
		// Example: "Hi" encodes to "SGk=" followed by the newline that Base64.DEFAULT appends.
		// Masking maps each byte to another byte below 0x80 ('k' 0x6B becomes '+' 0x2B), so the
		// text survives the String round trip in any ASCII-compatible default charset. A null
		// string throws NullPointerException.
		return decrypt(Base64.encode(string.getBytes(), Base64.DEFAULT));
	}
	
	/**
	 * This function flips the value of Base64 encoded text
	 * 
	 * @param bytes
	 * @return
	 */
	private String decrypt(byte[] bytes) {
		// Applies the same XOR as decryptToBytes to the Base64 bytes, in place, then builds the
		// string that is stored.
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= 0x40;
		}
		String encr = new String(bytes,Charset.defaultCharset());
		return encr;
	}
}
