/*
 * Stores per-lesson reading progress in the lesson_progress table, records whether each row has
 * been sent, and rolls lesson progress up into a chapter percentage. updateLessonProgress is the
 * central path: it writes a lesson row only when its read status rises, inserting when no row
 * matched, hands that lesson's unsent rows to ProgressJSONWriterUtil, computes the chapter
 * percentage from summed read statuses over the chapter's lesson count, and stores it through
 * GSChapterProgressDAO. insertAll sends a batch down that same path marked as sent, and
 * setSentStatusDone marks uploaded rows as sent. Most methods open the inherited handle when mDb
 * is null; setSentStatusDone does not.
 */
package com.zenrono.reader.gs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.GSChapterProgress;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.database.CommonDAO;
import com.zenrono.reader.gs.data.ProjectData;
import com.zenrono.reader.gs.manager.GSTopicManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Every query and write goes through the inherited mDb handle, and mCtx is passed on to the JSON
 * writer and to the chapter DAO.
 */
public class GSLessonProgressDAO extends CommonDAO {
	
	public GSLessonProgressDAO(Context ctx){
		super(ctx);
	}
	
	/**
	 * Stores every given lesson progress as already sent
	 * 
	 * @param gsLessonProgresses
	 *            the lesson progresses to store
	 * @param opendata
	 *            project data used for the chapter lesson counts
	 * @return always 1
	 */
	public long insertAll(List<GSLessonProgress> gsLessonProgresses,List<ProjectData> opendata){
		// A null list throws here; an empty list writes nothing.
		int sendingdatasize = gsLessonProgresses.size();
		int i = 0;
		long x=1;
		for(i=0;i<sendingdatasize;i++) {
			// Each item is stored with sent status "1" and cousin 0, so it goes through the same
			// read-status check and chapter recalculation as a single update.
			updateLessonProgress(gsLessonProgresses.get(i),"1",opendata,0);
		}
		// x is never changed, so callers get 1 however many rows were actually written.
		return x;
	}
	
	/**
	 * Adds a row without checking for an existing one; updateLessonProgress calls it only after
	 * its update matched no row. Returns -1 for null input, otherwise whatever mDb.insert returns.
	 */
	public long insert(GSLessonProgress gsLessonProgress,String status) {
		long value = -1;
		if (gsLessonProgress == null) {
			value = -1;
		} else {
			if (mDb == null) {
				open();
			}
			ContentValues args = new ContentValues();
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_CHAPTER_ID,
					gsLessonProgress.getChapterId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_LESSON_ID,
					gsLessonProgress.getLessonId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_SUBJECT_ID,
					gsLessonProgress.getSubjectId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID,
					gsLessonProgress.getUserId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_READ_STATUS,
					gsLessonProgress.getReadStatus());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_SENT_STATUS,
					status);
			// The type is stored as its integer code, the same value the queries compare against
			// as text.
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_TYPE,
					gsLessonProgress.getContentType().getCode());
			// Insert the row into your table
			value = mDb.insert(GSLessonProgressModelConstants.TABLE_LESSON_PROGRESS, null,
				  args);
		}
		return value;
	}

	/**
	 * Rewrites each listed row with sent_status "1", matching on chapter, lesson, type code and
	 * user; subject and read status are overwritten from the list item as well. Items with no
	 * matching row change nothing. mDb is used directly, so it must already be open.
	 */
	public void setSentStatusDone(List<GSLessonProgress> sentData){
		for(GSLessonProgress i:sentData){
			ContentValues args = new ContentValues();
			// The type code becomes a string for the where arguments, because selection arguments
			// are strings.
			int selection = i.getContentType().getCode();
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_CHAPTER_ID,
					i.getChapterId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_LESSON_ID,
					i.getLessonId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_TYPE,
					i.getContentType().getCode());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_SUBJECT_ID,
					i.getSubjectId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID,
					i.getUserId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_READ_STATUS,
					i.getReadStatus());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_SENT_STATUS,
					"1");
			mDb.update(GSLessonProgressModelConstants.TABLE_LESSON_PROGRESS, args,
					GSLessonProgressModelConstants.LESSON_PROGRESS_CHAPTER_ID
					+ " = ? and "
					+ GSLessonProgressModelConstants.LESSON_PROGRESS_LESSON_ID
					+ " = ? and "
					+ GSLessonProgressModelConstants.LESSON_PROGRESS_TYPE
					+ " = ? and "
					+ GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID
					+ " = ? ",
			new String[] { i.getChapterId(),
						i.getLessonId(),selection+"",i.getUserId() });
		}
	}

	/**
	 * Returns all the progress details which are not submitted to the server
	 * 
	 * @return ArrayList
	 */
	public List<GSLessonProgress> getProgressForSendingData(String userId) {
		if (mDb == null) {
			open();
		}
		// Unsent rows are those with sent_status "0" and a read_status above 0, so rows written
		// with status "1" or with zero read status are never returned.
		String where = GSLessonProgressModelConstants.LESSON_PROGRESS_SENT_STATUS
				+ " = ? and "
				+ GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID
				+ " = ? and " + GSLessonProgressModelConstants.LESSON_PROGRESS_READ_STATUS + " > 0 ";
		Cursor cursor = mDb
				.query(GSLessonProgressModelConstants.TABLE_LESSON_PROGRESS,
						GSLessonProgressModelConstants.LESSON_PROGRESS_ALL_COLUMNS,
						where,
						new String[] { "0", userId }, null, null,
						null);
		GSLessonProgress lessonProgress;
		List<GSLessonProgress> arrProgressInfo = new ArrayList<GSLessonProgress>();
		while (cursor.moveToNext()) {
			lessonProgress = cursorTogsLessonProgress(cursor);
			arrProgressInfo.add(lessonProgress);
		}
		cursor.close();
		// The list is handed to ProgressJSONWriterUtil with the context before returning, so every
		// call has that side effect, even when the list is empty.
		ProgressJSONWriterUtil writerUtil = new ProgressJSONWriterUtil();
		writerUtil.writeProgressJson(arrProgressInfo,mCtx);
		return arrProgressInfo;
	}
	
	/**
	 * Returns all the progress details of the lesson which are not submitted to the server
	 * 
	 * @return ArrayList
	 */
	public List<GSLessonProgress> getProgressOfLessonForSendingData(String lesson_id,String userId) {
			if (mDb == null) {
				open();
			}
			// Same unsent filter as getProgressForSendingData, narrowed to one lesson id; type is
			// not in the filter, so rows of every content type for that lesson come back.
			String where = GSLessonProgressModelConstants.LESSON_PROGRESS_SENT_STATUS
					+ " = ? and "
					+ GSLessonProgressModelConstants.LESSON_PROGRESS_LESSON_ID
					+ " = ? and "
					+ GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID
					+ " = ? and " + GSLessonProgressModelConstants.LESSON_PROGRESS_READ_STATUS + " > 0 ";
			Cursor cursor = mDb
					.query(GSLessonProgressModelConstants.TABLE_LESSON_PROGRESS,
							GSLessonProgressModelConstants.LESSON_PROGRESS_ALL_COLUMNS,
							where,
							new String[] { "0",lesson_id, userId }, null, null,
							null);
			GSLessonProgress lessonProgress;
			List<GSLessonProgress> arrProgressInfo = new ArrayList<GSLessonProgress>();
			while (cursor.moveToNext()) {
				lessonProgress = cursorTogsLessonProgress(cursor);
				arrProgressInfo.add(lessonProgress);
			}
			cursor.close();
			
			ProgressJSONWriterUtil jsonwriterUtil = new ProgressJSONWriterUtil();
			jsonwriterUtil.writeProgressJson(arrProgressInfo,mCtx);
			return arrProgressInfo;
	}

	/**
	 * Deletes the progress
	 * 
	 * @param gsLessonProgress
	 *            which includes user id, chapter id, lesson id and progress
	 * @return boolean which is true if deleted else false
	 */
	public boolean delete(GSLessonProgress gsLessonProgress) {
		boolean b = true;
		if (mDb == null) {
			open();
		}
		if (gsLessonProgress != null) {
			// Matches on chapter, lesson and user but not type, so rows of every content type for
			// that lesson go together; the method returns false for null input or when no row was
			// deleted.
			final int count = mDb.delete(
					GSLessonProgressModelConstants.TABLE_LESSON_PROGRESS,
					GSLessonProgressModelConstants.LESSON_PROGRESS_CHAPTER_ID
							+ " = ? and "
							+ GSLessonProgressModelConstants.LESSON_PROGRESS_LESSON_ID
							+ " = ? and "
							+ GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID
							+ " = ? ",
					new String[] { gsLessonProgress.getChapterId(),
								gsLessonProgress.getLessonId(), gsLessonProgress.getUserId() });
			if (count <= 0) {
				b = false;
			}
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * Update the progress of the lesson which includes user id, chapter id,
	 * lesson id and progress; update is done only when the new read status
	 * is greater than the previous value, and the chapter progress is then
	 * recalculated
	 * 
	 * @param gsLessonProgress
	 *            the lesson progress to store
	 * @param status
	 *            the sent status to store
	 */
	public void updateLessonProgress(GSLessonProgress gsLessonProgress,String status,List<ProjectData> opendata,int cousin) {
		if (mDb == null) {
			open();
		}
		int selection;
		/**
		 * Build the key/value pairs of the lesson progress row
		 */
		int count = 0;
		ContentValues args = new ContentValues();
		selection = gsLessonProgress.getContentType().getCode();
		// The current row is looked up by lesson, user and type; the chapter id plays no part in
		// this lookup.
		GSLessonProgress tempprogress = getLessonProgress(gsLessonProgress.getLessonId(),gsLessonProgress.getUserId(),selection);
		// A write happens only on the first record or when the read status rises. For example,
		// with a stored value of 1, an incoming 1 changes nothing and skips the chapter
		// recalculation, while an incoming 2 updates the row. A lower value is ignored as well, so
		// this method never lowers a read status.
		if(tempprogress == null || tempprogress.getReadStatus() < gsLessonProgress.getReadStatus())
		{
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_CHAPTER_ID,
					gsLessonProgress.getChapterId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_LESSON_ID,
					gsLessonProgress.getLessonId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_TYPE,
					gsLessonProgress.getContentType().getCode());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_SUBJECT_ID,
					gsLessonProgress.getSubjectId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID,
					gsLessonProgress.getUserId());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_READ_STATUS,
					gsLessonProgress.getReadStatus());
			args.put(GSLessonProgressModelConstants.LESSON_PROGRESS_SENT_STATUS,
					status);
			// Update the existing row; insert it when none matched
			count = mDb.update(
					GSLessonProgressModelConstants.TABLE_LESSON_PROGRESS,
					args,
					GSLessonProgressModelConstants.LESSON_PROGRESS_CHAPTER_ID
							+ " = ? and "
							+ GSLessonProgressModelConstants.LESSON_PROGRESS_LESSON_ID
							+ " = ? and "
							+ GSLessonProgressModelConstants.LESSON_PROGRESS_TYPE
							+ " = ? and "
							+ GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID + " = ? ",
					new String[] { gsLessonProgress.getChapterId(),
								gsLessonProgress.getLessonId(),selection+"",gsLessonProgress.getUserId() });
	
			// The update matches on chapter, lesson, type and user, while the lookup above ignores
			// the chapter. When nothing matched, because there is no row yet or the existing row
			// has a different chapter id, a new row is inserted.
			if (count == 0) {
				insert(gsLessonProgress,status);
				
			} 
			// The returned list is discarded; the call is made only so that this lesson's unsent
			// rows reach ProgressJSONWriterUtil.
			getProgressOfLessonForSendingData(gsLessonProgress.getLessonId(),gsLessonProgress.getUserId());
			GSChapterProgressDAO chapterProgressDAO = new GSChapterProgressDAO(mCtx);
			GSChapterProgress chapterProgress = new GSChapterProgress();
			int progress = 0;
			// This key, built from the integer chapter id and the content type, finds the matching
			// opendata entry through ProjectData's equals, which contains and indexOf rely on.
			ProjectData data = new ProjectData();
			try
			{
			// A chapter id that is not an integer, for example "ch1", throws
			// NumberFormatException, a RuntimeException. The method then returns with the lesson
			// row already written but the chapter progress not recalculated.
			data.setProject_id(Integer.parseInt(gsLessonProgress.getChapterId()));
			}
			catch(RuntimeException e)
			{
				return;
			}
			data.setSelection(gsLessonProgress.getContentType());
			// When opendata holds the entry, its count is passed as the minimum lesson count;
			// otherwise 0 leaves the topic manager's count as it is. A null opendata throws here.
			if(opendata.contains(data))
			{
				int position = opendata.indexOf(data);
				progress = getProgress(gsLessonProgress.getChapterId(),gsLessonProgress.getUserId(),gsLessonProgress.getContentType().getCode(),opendata.get(position).getCount(),cousin);
			}
			else
				progress = getProgress(gsLessonProgress.getChapterId(),gsLessonProgress.getUserId(),gsLessonProgress.getContentType().getCode(),0,cousin);
			
			chapterProgress.setChapterId(gsLessonProgress.getChapterId());
			chapterProgress.setProgress(progress);
			chapterProgress.setContentType(gsLessonProgress.getContentType());
			chapterProgress.setSubjectId(gsLessonProgress.getSubjectId());
			chapterProgress.setUserId(gsLessonProgress.getUserId());
			// The chapter DAO has its own handle, opened and closed around the write.
			// updateChapterProgress updates the chapter row keyed by chapter, type and user, or
			// inserts one when none exists.
			chapterProgressDAO.open();
			chapterProgressDAO.updateChapterProgress(chapterProgress);
			chapterProgressDAO.close();
			
		}
	}
	/**
	 * Returns all the lesson progress details of the chapter of the user
	 * 
	 * @param _chapter_id
	 * @param _user_id
	 * @param selection
	 * @return ArrayList<GSLessonProgress>
	 */
	public ArrayList<GSLessonProgress> getAllLessonProgress(String _chapter_id, String _user_id,int selection) {
		if (mDb == null) {
			open();
		}
		String group_by = null;
		String order_by = null;
		String having = null;
		// Filters on user, type code and chapter with no ordering; selection is the content type
		// code, passed as text.
		String where = GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID
				+ " = ? and "
				+ GSLessonProgressModelConstants.LESSON_PROGRESS_TYPE
				+ " = ? and "
				+ GSLessonProgressModelConstants.LESSON_PROGRESS_CHAPTER_ID
				+ " = ? ";
		Cursor cursor = mDb
				.query(GSLessonProgressModelConstants.TABLE_LESSON_PROGRESS,
						GSLessonProgressModelConstants.LESSON_PROGRESS_ALL_COLUMNS,
						where, new String[] { _user_id,selection+"", _chapter_id }, group_by,
						having, order_by);
		GSLessonProgress lessonProgress;
		ArrayList<GSLessonProgress> arrQuestionAnswerInfo = new ArrayList<GSLessonProgress>();
		while (cursor.moveToNext()) {
			lessonProgress = cursorTogsLessonProgress(cursor);
			arrQuestionAnswerInfo.add(lessonProgress);
		}
		cursor.close();
		return arrQuestionAnswerInfo;
	}
	
	/**
	 * Returns the progress details of the lesson of the user
	 * 
	 * @param _lesson_id
	 * @param _user_id
	 * @param selection
	 * @return GSLessonProgress
	 */
	public GSLessonProgress getLessonProgress(String _lesson_id,String _user_id,int selection)
	{
		if(mDb == null)
		{
			open();
		}
		String group_by = null; String order_by = null; String having = null;
		String where = 	GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID + " = ? and " +
						GSLessonProgressModelConstants.LESSON_PROGRESS_TYPE + " = ? and " + 
						GSLessonProgressModelConstants.LESSON_PROGRESS_LESSON_ID + " = ? ";
		// Matches on user, type and lesson only. If several rows share these, for instance under
		// different chapter ids, the first row the query returns is used.
		Cursor cursor = mDb.query(GSLessonProgressModelConstants.TABLE_LESSON_PROGRESS, 
				GSLessonProgressModelConstants.LESSON_PROGRESS_ALL_COLUMNS, 
				where, new String[] {_user_id, selection+"",_lesson_id}, group_by, having, order_by);
		GSLessonProgress lessonProgress;
		
		if(cursor.moveToNext())
		{
			lessonProgress = cursorTogsLessonProgress(cursor);
		}
		else
		{
			lessonProgress = null;
		}
		cursor.close();
		return lessonProgress;
	}
	
	/**
	 * Gives the progress detail of the chapter
	 * @param chapter
	 * @param userId
	 * @param selection
	 * @param tempsize minimum lesson count of the chapter
	 * @param size
	 * @return progress of the chapter
	 */
	public int getProgress(String chapter,String userId,int selection,int tempsize,int size)
	{
		int progress = 0;
		
		ArrayList<GSLessonProgress> arrQuestionAnswerInfo = getAllLessonProgress(chapter,userId,selection);
		for(GSLessonProgress lessonProgress : arrQuestionAnswerInfo)
		{
			// Only non-negative read statuses are summed, so a negative value cannot lower the
			// total.
			if(lessonProgress.getReadStatus() >= 0)
				progress = progress + lessonProgress.getReadStatus();
		}
		
		GSTopicManager topicManager = new GSTopicManager();
		topicManager.opengsTopicDAO();
		// The lesson count comes from GSTopicManager for this chapter and type code, and tempsize
		// below acts as a floor on it.
		int chaptersize = topicManager.getLessonCount(chapter, selection);
		
		if(chaptersize < tempsize)
		{
			chaptersize = tempsize;
		}
		
		// Example: read statuses 1, 1 and 0 sum to 2. With 4 lessons from the topic manager and a
		// tempsize of 5, the divisor becomes 5 and the result is (int)(2*100.0/5) = 40. With no
		// lessons known and a tempsize of 0, the result is 0 instead of a division by zero.
		if(chaptersize > 0 )
			progress = (int)(progress*100.0F/chaptersize);
		else
			progress = 0;
		return progress;
		
	}

	/**
	 * Copies the details of the cursor to the GSLessonProgress
	 * 
	 * @param cursor
	 * @return GSLessonProgress
	 */
	private GSLessonProgress cursorTogsLessonProgress(Cursor cursor) {
		// Each column is looked up by name, so the order in LESSON_PROGRESS_ALL_COLUMNS does not
		// matter. The stored type code is turned back through UserSelection.getValue, and
		// sent_status is not copied into the object.
		GSLessonProgress lessonProgress = new GSLessonProgress();
		lessonProgress.setChapterId(cursor.getString(cursor
				.getColumnIndex(GSLessonProgressModelConstants.LESSON_PROGRESS_CHAPTER_ID)));
		lessonProgress.setLessonId(cursor.getString(cursor
				.getColumnIndex(GSLessonProgressModelConstants.LESSON_PROGRESS_LESSON_ID)));
		lessonProgress.setContentType(LoginLibUtils.UserSelection.getValue(cursor
				.getInt(cursor.getColumnIndex(GSLessonProgressModelConstants.LESSON_PROGRESS_TYPE))));
		lessonProgress.setSubjectId(cursor.getString(cursor
					.getColumnIndex(GSLessonProgressModelConstants.LESSON_PROGRESS_SUBJECT_ID)));
		lessonProgress.setProgressId(cursor.getInt(cursor
				.getColumnIndex(GSLessonProgressModelConstants.LESSON_PROGRESS_ID)));
		lessonProgress.setReadStatus(cursor.getInt(cursor
				.getColumnIndex(GSLessonProgressModelConstants.LESSON_PROGRESS_READ_STATUS)));
		lessonProgress.setUserId(cursor.getString(cursor
				.getColumnIndex(GSLessonProgressModelConstants.LESSON_PROGRESS_USER_ID)));
		return lessonProgress;
	}

	
}
