/*
 * Writes and reads lesson topic rows in the book_content table through the mDb handle inherited
 * from CommonDAO. Most public methods open the database lazily when mDb is null, but the
 * two-argument delete does not, so it relies on an earlier call having opened it. Every query
 * passes its cursor to getTopicList, which turns each row into a GSTopic with cursorToBook and
 * closes the cursor.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.gs.data.GSTopic;

import java.util.ArrayList;
import java.util.List;

public class BookContentDAO  extends CommonDAO
{	
	public BookContentDAO(Context ctx){
		super(ctx);
	}
	
	/**
	 * Returns the new row id, or -1 when gsTopic is null or SQLite rejects the insert.
	 * getContentType() must be non-null because its code is stored in the integer content_type
	 * column.
	 */
	public long insert(GSTopic gsTopic){
		long rowId = -1;
		if(mDb == null){
			open();
		}
		if(gsTopic == null){
			return rowId;
		}
		ContentValues cv = new ContentValues();
		cv.put(BookContentModelConstants.BOOK_CHAPTER_ID, gsTopic.getChapterId());
		cv.put(BookContentModelConstants.BOOK_CONTENT, gsTopic.getTopicContent());
		cv.put(BookContentModelConstants.BOOK_CONTENT_TYPE, gsTopic.getContentType().getCode());
		cv.put(BookContentModelConstants.BOOK_LESSON_ID, gsTopic.getLessonId());
		cv.put(BookContentModelConstants.BOOK_SUBJECT_ID, gsTopic.getSubjectId());
		cv.put(BookContentModelConstants.BOOK_TOPIC_ID, gsTopic.getTopicId());
		cv.put(BookContentModelConstants.BOOK_USER_ID, gsTopic.getUserId());
		
		
		rowId = mDb.insert(BookContentModelConstants.TABLE_BOOK, null, cv);
		return rowId;
	}
	
	/**
	 * Chapter and subject IDs are strings on GSTopic but must parse as integers here, or
	 * NumberFormatException is thrown. Every row for that chapter and subject is removed, not only
	 * this topic.
	 */
	public boolean delete(GSTopic gsTopic){
		if(mDb == null){
			open();
		}
		String Book_id = gsTopic.getChapterId();
		String subjectId = gsTopic.getSubjectId();
		return delete(Integer.parseInt(Book_id),Integer.parseInt(subjectId));
	}
	
	/**
	 * Returns true when at least one row was deleted; it does not open the database itself.
	 */
	public boolean delete(int chapterId,int subjectId){
		return mDb.delete(BookContentModelConstants.TABLE_BOOK, BookContentModelConstants.BOOK_CHAPTER_ID + "=" + 
										chapterId + " AND " + BookContentModelConstants.BOOK_SUBJECT_ID + "=" +
										subjectId, null) > 0;
	}	
	
	/**
	 * Returns all topics for one chapter within a subject, or an empty list when none match.
	 */
	public List<GSTopic> getBookTopicsById(int chapterId,int subjectId){
		if(mDb == null){
			open();
		}
		Cursor c = mDb.query(BookContentModelConstants.TABLE_BOOK, 
						BookContentModelConstants.BOOK_ALL_COLUMNS, 
						BookContentModelConstants.BOOK_CHAPTER_ID + " = '" + chapterId + "' AND " + 
						BookContentModelConstants.BOOK_SUBJECT_ID + " = '" + subjectId+ "'",
						null, null, null, null);
		return getTopicList(c);
	}

	/**
	 * Same filter as getBookTopicsById, narrowed further to a single lesson.
	 */
	public List<GSTopic> getLessonTopicsById(int chapterId,int subjectId,int lessonId){
		if(mDb == null){
			open();
		}
		Cursor c = mDb.query(BookContentModelConstants.TABLE_BOOK, 
						BookContentModelConstants.BOOK_ALL_COLUMNS, 
						BookContentModelConstants.BOOK_CHAPTER_ID + " = '" + chapterId + "' AND " + 
						BookContentModelConstants.BOOK_SUBJECT_ID + " = '" + subjectId+ "' AND " + 
						BookContentModelConstants.BOOK_LESSON_ID + " = '" + lessonId+ "'",
						null, null, null, null);
		return getTopicList(c);
	}
	
	/**
	 * Matches on subject only, so topics from every chapter of the subject are returned.
	 */
	public List<GSTopic> getSubjectTopicsById(int subjectId){
		if(mDb == null){
			open();
		}
		Cursor c = mDb.query(BookContentModelConstants.TABLE_BOOK, 
						BookContentModelConstants.BOOK_ALL_COLUMNS, 
						BookContentModelConstants.BOOK_SUBJECT_ID + " = '" + subjectId+ "'",
						null, null, null, null);
		
		
		return getTopicList(c);
	}
	
	/**
	 * On an empty cursor, moveToFirst finds no row and isAfterLast is already true, so the list
	 * stays empty; the cursor is always closed before returning.
	 */
	private List<GSTopic> getTopicList(Cursor c){
		List<GSTopic> gsTopics = new ArrayList<GSTopic>();
		if(c != null){
			c.moveToFirst();
			while(!c.isAfterLast()){
				GSTopic book = cursorToBook(c);
				gsTopics.add(book);
				c.moveToNext();
			}
		}			
		c.close();
		return gsTopics;
	}
	
	/**
	 * Public twin of getTopicList for cursors built by callers; it closes the cursor it is given,
	 * so the caller must not use that cursor afterwards.
	 */
	public List<GSTopic> getTopicListForSubject(Cursor c){
		List<GSTopic> gsTopics = new ArrayList<GSTopic>();
		if(c != null){
			c.moveToFirst();
			while(!c.isAfterLast()){
				GSTopic book = cursorToBook(c);
				gsTopics.add(book);
				c.moveToNext();
			}
		}			
		c.close();
		return gsTopics;
	}
	
	/**
	 * Looks columns up by name, so the order of BOOK_ALL_COLUMNS does not matter here. _id is not
	 * copied, and the stored content_type code is turned back into a UserSelection through
	 * getValue.
	 */
	private GSTopic cursorToBook(Cursor cursor) {
		GSTopic gsTopic = new GSTopic();
		gsTopic.setChapterId(cursor.getString(cursor.getColumnIndex(BookContentModelConstants.BOOK_CHAPTER_ID)));
		gsTopic.setContentType(LoginLibUtils.UserSelection.getValue(cursor.getInt(cursor.getColumnIndex(BookContentModelConstants.BOOK_CONTENT_TYPE))));
		gsTopic.setLessonId(cursor.getString(cursor.getColumnIndex(BookContentModelConstants.BOOK_LESSON_ID)));
		gsTopic.setSubjectId(cursor.getString(cursor.getColumnIndex(BookContentModelConstants.BOOK_SUBJECT_ID)));
		gsTopic.setTopicContent(cursor.getString(cursor.getColumnIndex(BookContentModelConstants.BOOK_CONTENT)));
		gsTopic.setTopicId(cursor.getString(cursor.getColumnIndex(BookContentModelConstants.BOOK_TOPIC_ID)));
		gsTopic.setUserId(cursor.getString(cursor.getColumnIndex(BookContentModelConstants.BOOK_USER_ID)));
		return gsTopic;
	}
	
}
