package com.zenrono.reader.gs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.GSChapterProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.database.CommonDAO;

import java.util.ArrayList;

/**
 * Reads and writes the chapter_progress table, one row per chapter, user and content type code.
 * Each method opens the database on demand when mDb is null.
 */
public class GSChapterProgressDAO extends CommonDAO{
	
	public GSChapterProgressDAO(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Inserts a chapter progress which has user_id, chapter_id, subject_id and
	 * prorgess in this order
	 * 
	 * @param gsChapterProgress
	 *            which includes user id, chapter id, subject id and progress of the chapter
	 * @return long ID (primary key) of the row inserted, 0 if a row already
	 *         exists, -1 if the progress is null
	 */
	public long insert(GSChapterProgress gsChapterProgress) 
	{
		if (mDb == null)
		{
			open();
		}
		long value = -1;
		if (gsChapterProgress == null)
		{
			value = -1;
		}
		else
		{
			// A row counts as existing when chapter id, user id and type code all match. Subject
			// id plays no part in this check.
			GSChapterProgress chapterProgress = getChapterProgress(gsChapterProgress.getChapterId(),gsChapterProgress.getUserId(),gsChapterProgress.getContentType().getCode());
			if(chapterProgress != null)
			{
				value = 0;
			}
			else
			{
				ContentValues args = new ContentValues();
				args.put(GSChapterProgressModelConstants.CHAPTER_PROGRESS_CHAPTER_ID, gsChapterProgress.getChapterId());
				args.put(GSChapterProgressModelConstants.CHAPTER_PROGRESS_SUBJECT_ID,  gsChapterProgress.getSubjectId());
				args.put(GSChapterProgressModelConstants.CHAPTER_PROGRESS_USER_ID, gsChapterProgress.getUserId());
				args.put(GSChapterProgressModelConstants.CHAPTER_PROGRESS_TYPE,gsChapterProgress.getContentType().getCode());
				args.put(GSChapterProgressModelConstants.CHAPTER_PROGRESS_PROGRESS,gsChapterProgress.getProgress());
				value = mDb.insert(GSChapterProgressModelConstants.TABLE_CHAPTER_PROGRESS, null, args);
			}
		}
		return value;
	}

	/**
	 * Deletes the chapter progress
	 * 
	 * @param _chapter_progress_info
	 *            which includes user id, chapter id, subject id and progress
	 * @return boolean which is true if deleted else false
	 */
	public boolean delete(GSChapterProgress _chapter_progress_info) 
	{
		boolean b = true;
		if (_chapter_progress_info != null) 
		{
			if (mDb == null)
			{
				open();
			}
			// Only chapter id and user id are matched, so rows of every content type for that
			// chapter are removed.
			final int count = mDb.delete(
					GSChapterProgressModelConstants.TABLE_CHAPTER_PROGRESS,
					GSChapterProgressModelConstants.CHAPTER_PROGRESS_CHAPTER_ID
							+ " = ? and " + GSChapterProgressModelConstants.CHAPTER_PROGRESS_USER_ID + " = ? ",
					new String[] { _chapter_progress_info.getChapterId(), _chapter_progress_info.getUserId() });
			if (count <= 0) {
				b = false;
			}
		} 
		else 
		{
			b = false;
		}
		return b;
	}
	
	/**
	 * Update the progress of the chapter which includes 
	 * user id, chapter id, subject id and progress of the chapter;
	 * inserts a new row when none exists yet
	 * @param gsChapterProgress the chapter progress to store
	 */
	
	public void updateChapterProgress(GSChapterProgress gsChapterProgress)
	{
		// The argument must not be null, because it is dereferenced before any check.
		if (mDb == null) {
			open();
		}
		/**
		 * Build the key/value pairs of the chapter progress row
		 */
		ContentValues args = new ContentValues();
		args.put(GSChapterProgressModelConstants.CHAPTER_PROGRESS_CHAPTER_ID, gsChapterProgress.getChapterId());
		args.put(GSChapterProgressModelConstants.CHAPTER_PROGRESS_SUBJECT_ID,  gsChapterProgress.getSubjectId());
		args.put(GSChapterProgressModelConstants.CHAPTER_PROGRESS_USER_ID, gsChapterProgress.getUserId());
		args.put(GSChapterProgressModelConstants.CHAPTER_PROGRESS_TYPE,gsChapterProgress.getContentType().getCode());
		args.put(GSChapterProgressModelConstants.CHAPTER_PROGRESS_PROGRESS,gsChapterProgress.getProgress());
		
		// When no row matches, insert() repeats this lookup and the args built above go unused.
		// The update path writes all of them, subject id included.
		GSChapterProgress chapterProgress = getChapterProgress(gsChapterProgress.getChapterId(),gsChapterProgress.getUserId(),gsChapterProgress.getContentType().getCode());
		String whereClause = "",whereArgs[];
		if(chapterProgress == null) {
			insert(gsChapterProgress);
		}
		else
		{
			// The update key is the same as the lookup key: chapter id, type code and user id.
			whereClause = GSChapterProgressModelConstants.CHAPTER_PROGRESS_CHAPTER_ID + " = ? and " +GSChapterProgressModelConstants.CHAPTER_PROGRESS_TYPE+ " = ? and " + GSChapterProgressModelConstants.CHAPTER_PROGRESS_USER_ID+" = ? " ;
			// The type code is bound as text. The integer affinity of the type column makes it
			// compare equal to the stored number.
			whereArgs = new String[] { gsChapterProgress.getChapterId(),gsChapterProgress.getContentType().getCode()+"", gsChapterProgress.getUserId() };
			mDb.update(GSChapterProgressModelConstants.TABLE_CHAPTER_PROGRESS, args, whereClause,whereArgs);
		}
	}
	
	/**
	 * Returns all the chapter progress details of the user for a subject
	 * 
	 * @param subject_id
	 * @param _user_id
	 * @param selection
	 * @return ArrayList<GSChapterProgress>
	 */
	public ArrayList<GSChapterProgress> getAllChapterProgress(String subject_id, String _user_id, int selection) {
		if (mDb == null) {
			open();
		}
		String group_by = null;
		String order_by = null;
		String having = null;
		// Matches user id, type code and subject id. Rows come back in no set order because
		// order_by is null.
		Cursor cursor = mDb
				.query(GSChapterProgressModelConstants.TABLE_CHAPTER_PROGRESS,
						GSChapterProgressModelConstants.CHAPTER_PROGRESS_ALL_COLUMNS,
						GSChapterProgressModelConstants.CHAPTER_PROGRESS_USER_ID
								+ " = ? and " + GSChapterProgressModelConstants.CHAPTER_PROGRESS_TYPE + " = ? and " +GSChapterProgressModelConstants.CHAPTER_PROGRESS_SUBJECT_ID+ " = ? ", new String[] { _user_id, selection+"",subject_id }, group_by,
						having, order_by);
		ArrayList<GSChapterProgress> arrUserProgressInfo = new ArrayList<GSChapterProgress>();
		try {
			if (cursor != null) 
			{
				while (cursor.moveToNext()) 
				{
					GSChapterProgress chapterProgress = cursorTogsChapterProgress(cursor);
					arrUserProgressInfo.add(chapterProgress);
				}
			}
		} 
		finally 
		{
			cursor.close();
		}
		return arrUserProgressInfo;
	}
	
	/**
	 * Returns the chapter progress details of the user
	 * 
	 * @param _chapter_id
	 * @param _user_id
	 * @param selection
	 * @return GSChapterProgress
	 */
	
	public GSChapterProgress getChapterProgress(String _chapter_id,String _user_id,int selection)
	{
		if (mDb == null)
		{
			open();
		}
		String group_by = null; String order_by = null;String having = null;
		
		// insert() keeps at most one row per user, type and chapter, so only the first match is
		// read.
		Cursor cursor = mDb.query(GSChapterProgressModelConstants.TABLE_CHAPTER_PROGRESS,GSChapterProgressModelConstants.CHAPTER_PROGRESS_ALL_COLUMNS,
				GSChapterProgressModelConstants.CHAPTER_PROGRESS_USER_ID + " = ? and " + 
				GSChapterProgressModelConstants.CHAPTER_PROGRESS_TYPE + " = ? and " +GSChapterProgressModelConstants.CHAPTER_PROGRESS_CHAPTER_ID+ " = ? ", 
				new String[] { _user_id,selection+"", _chapter_id }, 
				group_by, having, order_by);
		
		GSChapterProgress chapterProgress = null;
		if ((cursor != null) && (cursor.moveToFirst()))
		{
			chapterProgress = cursorTogsChapterProgress(cursor);
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return chapterProgress;
	}
	/**
	 * Averages the stored progress of every chapter row of the subject and scales it by 100, and
	 * the cast truncates. For example, progress 1, 0 and 1 over three rows gives 2 * 100 / 3 = 66.
	 * With no rows the result is 0, which avoids dividing by zero.
	 */
	public int getProgress(String subject_id,String userId,int selection)
	{
		int total = 0;
		int progress = 0;
		
		ArrayList<GSChapterProgress> arrProgressof = getAllChapterProgress(subject_id,userId,selection);
		for(GSChapterProgress chapterProgress : arrProgressof)
		{
			progress = progress + chapterProgress.getProgress();
			total++;
		}
		if(total > 0)
			progress = (int)(progress*100.0F/total);
		else
			progress = 0;
		return progress;
	}
	
	/**
	 * Converts the cursor to GSChapterProgress
	 * @param cursor
	 * @return GSChapterProgress
	 */
	private GSChapterProgress cursorTogsChapterProgress(Cursor cursor){
		// Columns are looked up by name, so the order of CHAPTER_PROGRESS_ALL_COLUMNS does not
		// matter, but every column read here must be in it.
		GSChapterProgress chapterProgress =  new GSChapterProgress();
		chapterProgress.setChapterId(cursor.getString(cursor.getColumnIndex(GSChapterProgressModelConstants.CHAPTER_PROGRESS_CHAPTER_ID)));
		chapterProgress.setSubjectId(cursor.getString(cursor.getColumnIndex(GSChapterProgressModelConstants.CHAPTER_PROGRESS_SUBJECT_ID)));
		chapterProgress.setProgressId(cursor.getInt(cursor.getColumnIndex(GSChapterProgressModelConstants.CHAPTER_PROGRESS_ID)));
		// The type is written from getContentType().getCode() and read back through
		// UserSelection.getValue.
		chapterProgress.setContentType(LoginLibUtils.UserSelection.getValue(cursor.getInt(cursor.getColumnIndex(GSChapterProgressModelConstants.CHAPTER_PROGRESS_TYPE))));
		chapterProgress.setProgress(cursor.getInt(cursor.getColumnIndex(GSChapterProgressModelConstants.CHAPTER_PROGRESS_PROGRESS)));
		chapterProgress.setUserId(cursor.getString(cursor.getColumnIndex(GSChapterProgressModelConstants.CHAPTER_PROGRESS_USER_ID)));
		return chapterProgress;
	}
}
