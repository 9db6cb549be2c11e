/*
 * Stores and reads each project's topics in the flash table through the database handle that the
 * inherited open() sets up. Each public method first checks that mDb is set and open; if not, it
 * returns -1, null or nothing. Reads turn each cursor row into a FlashTopic whose ids are rendered
 * as strings.
 */
package com.zenrono.flashlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.flashlib.data.FlashTopic;

import java.util.ArrayList;
import java.util.List;

public class FlashTopicDAO extends FlashLibDAO {
	public FlashTopicDAO(Context ctx) {
		super(ctx);
	}
	/**
	 * Insert the flash topic
	 * 
	 * @param topic
	 * @return
	 */
	public long insert(FlashTopic topic) {
		// -1 is returned for a null topic or an unopened database; insertOrThrow throws on a
		// failed insert instead of returning -1.
		long insertedID = -1;
		if (topic != null) {

			ContentValues cv = new ContentValues();
			cv.put(FlashTopicModelConstants.TOPIC_PROJECT_ID,topic.getProjectId());
			cv.put(FlashTopicModelConstants.TOPIC_TOPIC_ID,topic.getTopicId());
			cv.put(FlashTopicModelConstants.TOPIC_TOPIC_NAME ,topic.getTopicName());
			try {
				if (!mDb.isOpen()) {
					return insertedID;
				}
			} catch (NullPointerException e) {
				return insertedID;
			}
			insertedID = mDb.insertOrThrow(
					FlashTopicModelConstants.TABLE_TOPIC, null, cv);
		}

		return insertedID;
	}
	
	/**
	 * Fetch all topics for a project
	 * @param projectId
	 * @return
	 */
	public List<FlashTopic> getAllTopics(int projectId) {
		// Returns null, not an empty list, when the database is not open, so callers must handle
		// both cases.
		List<FlashTopic> topicList = null;
		try {
			if (!mDb.isOpen()) {
				return topicList;
			}
		} catch (NullPointerException e) {
			return topicList;
		}
		// No orderBy is given, so rows come back in no set order.
		Cursor cursor = mDb.query(FlashTopicModelConstants.TABLE_TOPIC,
				FlashTopicModelConstants.TOPIC_ALL_COLUMNS, FlashTopicModelConstants.TOPIC_PROJECT_ID+" = "+projectId,
				null, null, null, null);
		topicList = getTopicsList(cursor);
		return topicList;
	}
	
	/**
	 * Gets the result set and converts it to a list of topics
	 * 
	 * @param cursor
	 * @return
	 */
	private List<FlashTopic> getTopicsList(Cursor cursor) {
		List<FlashTopic> topicList = new ArrayList<FlashTopic>();
		if (cursor != null) {
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// adds nothing and an empty list is returned.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				FlashTopic topic = cursorToFlash(cursor);
				topicList.add(topic);
				cursor.moveToNext();
			}

		}

		cursor.close();
		return topicList;
	}
	/**
	 * Gets the topic from the cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private FlashTopic cursorToFlash(Cursor cursor) {
		FlashTopic topic = new FlashTopic();
		// Integer columns are read as ints and turned into strings; for example, topic_id 7
		// becomes "7".
		topic.setTopicId(cursor.getInt(cursor.getColumnIndex(FlashTopicModelConstants.TOPIC_TOPIC_ID))+"");
		topic.setProjectId(cursor.getInt(cursor.getColumnIndex(FlashTopicModelConstants.TOPIC_PROJECT_ID))+"");
		topic.setTopicName(cursor.getString(cursor.getColumnIndex(FlashTopicModelConstants.TOPIC_TOPIC_NAME)));
		
		return topic;
	}
	/**
	 * Deletes all the topics for a particular project
	 * @param currentProjectId
	 */
	public void delete(int currentProjectId) {
		try {
			if (!mDb.isOpen()) {
				return;
			}
		} catch (NullPointerException e) {
			return;
		}
		mDb.delete(FlashTopicModelConstants.TABLE_TOPIC,
				FlashTopicModelConstants.TOPIC_PROJECT_ID + " = ? ",
				new String[] { currentProjectId + "" });
	}

}
