package com.zenrono.flashlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.data.Response;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This DAO works on the questions table. question_type holds the project id and question_topicid
 * the topic id. A question is keyed by project, topic and question_id together.
 */
public class QuestionDAO extends FlashLibDAO {

	public QuestionDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * Insert the question. If it is already present, replace it
	 * 
	 * @param question
	 * @return
	 */
	public long insert(Question question) {
		long insertedID = -1;
		if (question != null) {
			// An existing row is deleted before inserting. That delete matches project, topic and
			// question id, so copies under other topics of the same project are kept.
			Question questionTemp = getQuestionForId(question);
			if(questionTemp!= null) {
				List<String> questionIdsToBeDeleted = new ArrayList<String>();
			// The list holds the id of the row being replaced; delete() would append the project
			// id to any list it receives.
			questionIdsToBeDeleted.add(question.getqId());
				mDb.delete("questions",
						"question_type = ? and question_topicid = ? and question_id = ? ",
						new String[] {question.getProjectId()+"", question.getTopicId(), question.getqId()});
			}
			ContentValues cv = new ContentValues();
			cv.put("question_answer",
					question.getAnswer());
			cv.put("question_company",question.getCompany());
			cv.put("question_type",
					question.getProjectId());
			cv.put("question_id", question.getqId());
			cv.put("question_story",
					question.getQuestionStory());
			cv.put("question_seen",question.getIsQuestionSeen());				
			cv.put("question_template",question.getQuestionTemplate());
			cv.put("answer_template",question.getAnswerTemplate());
			
			// A null or empty topic becomes "0", matching the column default. This also changes
			// the Question that was passed in.
			if(question.getTopicId()==null || question.getTopicId().length()==0) 
				question.setTopicId("0");
			cv.put("question_topicid", question.getTopicId());
			
			// Every insert resets favourite to 0, so replacing a question drops its favourite
			// mark.
			cv.put("question_favourite",0);
			// Without a review the column is left out and stored as NULL.
			if(question.getReview()!=null)
			cv.put("question_review",question.getReview());
			try {
				if (!mDb.isOpen()) {
					return insertedID;
				}
			} catch (NullPointerException e) {
				return insertedID;
			}
			insertedID = mDb.insertOrThrow(
					"questions", null, cv);

		}

		return insertedID;
	}

	/**
	 * Gets the count of questions inserted in DB for a project
	 * 
	 * @param projectId
	 * @return
	 */
	public Integer getQuestionsCountByProject(int projectId,int topicId) {
		// This counts by fetching the matching rows and reading the cursor size. It is 0 when the
		// database is not open.
		Integer count = 0;
		Cursor cursor = null;
		if (mDb != null && mDb.isOpen()) {
			cursor = mDb.query("questions",
					new String[] { "question_id" },
					"question_type = ? and question_topicid = ? ",
					new String[] { projectId + "" ,topicId + "" }, null, null,
					"_id");

			count = cursor.getCount();
			cursor.close();

		}

		return count;

	}
	/**
	 * This gives one row per topic, with columns question_topicid and total. It is null when the
	 * database is not open. The caller closes the cursor.
	 */
	public Cursor getQuestionsCountByProject(int projectId) {
		Cursor cursor = null;
		if (mDb != null && mDb.isOpen()) {
			cursor = mDb.query("questions",
					new String[] { "question_topicid" ,"count(*) as total"},
					"question_type = ? ",
					new String[] { projectId + ""}, "question_topicid", null,
					"_id");

			 

		}

		return cursor;

	}
	/**
		 * Gets the count of favourite questions inserted in DB for a project
		 * 
		 * @param projectId
		 * @return
		 */
		public Integer getFavQuestionsCountByProject(int projectId,int topicId) {
			// This returns 0 for a closed database but null when mDb is unset, so callers that
			// unbox must handle null.
			Integer count = null;
			try {
				if (!mDb.isOpen()) {
					return 0;
				}
			} catch (NullPointerException e) {
				return count;
			}
			// The LEFT JOIN repeats a question once per matching response row, so distinct rows
			// are counted.
			String sql = "SELECT DISTINCT questions._id FROM questions  LEFT JOIN response "
					+ " ON questions.question_id = response.response_question_id"
					+ " WHERE questions.question_type = "
					+ projectId + " and question_topicid = " + topicId
					+ " and question_favourite = 1  order by questions._id ;";
			
			 
			 
			Cursor cursor = mDb.rawQuery(sql, null);
				 
			count = cursor.getCount();
			cursor.close();

			return count;

		}
	/**
	 * Gets the count of seen questions inserted in DB for a project
	 * 
	 * @param projectId
	 * @return
	 */
	public Integer getSeenQuestionsCountByProject(int projectId,int topicId) {
		// This is null, not 0, when the database is unavailable.
		Integer count = null;
		Cursor cursor = null;
		try {
			if (!mDb.isOpen()) {
				return count;
			}
		} catch (NullPointerException e) {
			return count;
		}
		cursor = mDb.query("questions",
				new String[] { "question_id" },
				"question_type = "+projectId+" and question_topicid = "+topicId+" and question_seen = 1 ",null,
				 null, null, null);

		count = cursor.getCount();
		cursor.close();

		

		return count;

	}

	/**
	 * These are seen counts grouped by topic, with the same cursor shape as
	 * getQuestionsCountByProject(int).
	 */
	public Cursor getSeenQuestionsCountByProject(int projectId) {
		Cursor cursor = null;
		try {
			if (!mDb.isOpen()) {
				return cursor;
			}
		} catch (NullPointerException e) {
			return cursor;
		}
		cursor = mDb.query("questions",
				new String[] { "question_topicid" ,"count(*) as total"},
				"question_type = "+projectId+" and question_seen = 1 ", null,
				"question_topicid", null, null);

		 
		return cursor;

	}
	/**
	 * Gets the seen questions for a project
	 * 
	 * @param projectId
	 * @return
	 */
	public List<Question> getSeenQuestionByProject(int projectId,int topicId) {
		List<Question> questionList = null;
		try {
			if (!mDb.isOpen()) {
				return questionList;
			}
		} catch (NullPointerException e) {
			return questionList;
		}
		Cursor cursor = mDb.query("questions",
				QuestionModelConstants.QUESTION_ALL_COLUMNS,
				"question_type = "+projectId+" and question_topicid = "+topicId+" and question_seen = 1 ",
				null, null, null, "question_topicid");
		questionList = getQuestionList(cursor);
		return questionList;
	}
	/**
	 * Marks the question as seen in db
	 * 
	 * @param questionId
	 */
	public void markQuestionSeen(int projectId,int topicId,int questionId) {
		try {
			if (!mDb.isOpen()) {
				return;
			}
		} catch (NullPointerException e) {
			return;
		}
		ContentValues values = new ContentValues();
		// Seen is only ever set to 1 here. Only insert, which writes the Question's own seen
		// value, can set it back.
		values.put("question_seen", 1);

		// question_id is text, so the int is matched as its decimal string: 42 matches "42" but
		// not "042".
		mDb.update("questions", values,
				"question_type = ? and question_topicid = ? and question_id = ?  ",
				new String[] {projectId + "", topicId +"",questionId+""});

	}
	/**
	 * Gets the all questions for a project
	 * 
	 * @param projectId
	 * @return
	 */
	public List<Question> getQuestionsByProject(int projectId,int topicId) {
		List<Question> questionList;
		// This gives an empty list, not null, when the database is unavailable.
		if (mDb != null && mDb.isOpen()) {
			Cursor cursor = mDb.query("questions",
					QuestionModelConstants.QUESTION_ALL_COLUMNS,
					"question_type = ? and question_topicid = ? ",
					new String[] {projectId + "" , topicId+""}, null, null,
					"_id");
			questionList = getQuestionList(cursor);
		} else {
			questionList = new ArrayList<Question>();
		}
		return questionList;
	}

	/**
	 * Gets the result set and converts it to a list of questions
	 * 
	 * @param cursor
	 * @return
	 */
	private List<Question> getQuestionList(Cursor cursor) {
		List<Question> questionList = new ArrayList<Question>();
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop runs zero
			// times.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				Question question = cursorToQuestion(cursor);
				questionList.add(question);
				cursor.moveToNext();
			}

		}

		// The cursor is closed here, so callers get a list with no open cursor behind it.
		cursor.close();
		return questionList;
	}
	/**
	 * Gets a particular question from the db using questionId
	 * @param question
	 * @return
	 */
	public Question getQuestionForId(Question question) {
		// This returns the passed Question itself when a matching row exists, not one built from
		// the row. It returns null when no row matches or the database is closed.
		Question questions = null;
		if (mDb != null && mDb.isOpen()) {
			Cursor cursor = mDb.query("questions",
					QuestionModelConstants.QUESTION_ALL_COLUMNS ,
					"question_type = ? AND question_topicid = ? AND question_id = ?",
					new String[] {question.getProjectId() + "",question.getTopicId(),question.getqId()}, null, null,
					null);
			if(cursor!=null) {
				if(cursor.moveToFirst())
					questions = question;
				cursor.close();
			}
		} 
		return questions;

	}

	/**
	 * Gets the question from db for questionId
	 * 
	 * @param question
	 * @return
	 */
	public Question getQuestion(Question question) {
		// This fills answer and story into the passed Question when found. Otherwise the Question
		// comes back unchanged.
		Question questions = question;
		if (mDb != null && mDb.isOpen()) {
			Cursor cursor = mDb.query("questions",
					QuestionModelConstants.QUESTION_ALL_COLUMNS ,
					"question_type = ? AND question_topicid = ?   AND question_id = ? ",
					new String[] {questions.getProjectId() + "" ,questions.getTopicId() , questions.getqId()}, null, null,
					null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					questions = cursorToQuestionWithStory(cursor, questions);
				}
				cursor.close();
			} 
		}
		return questions;

	}
	/**
	 * Gets the question from the cursor with the story
	 * 
	 * @param cursor
	 * @param questions
	 * @return
	 */
	private Question cursorToQuestionWithStory(Cursor cursor,
			Question questions) {
		questions.setAnswer(cursor.getString(cursor.getColumnIndex(
				"question_answer")));
		 
		questions.setQuestionStory(cursor.getString(cursor.getColumnIndex(
				"question_story")));
		 
		
		return questions;
	}

	/**
	 * Gets the question from the cursor</br>
	 * Answer and story are left empty
	 * 
	 * @param cursor
	 * @return
	 */
	private Question cursorToQuestion(Cursor cursor) {
		// getQuestion loads answer and story for a single question.
		Question question = new Question();
		question.setAnswer("");
		question.setQuestionStory("");
		question.setCompany(cursor.getString(cursor.getColumnIndex(
				"question_company")));
		question.setId(cursor.getInt(cursor
				.getColumnIndex("_id")));
		question.setTopicId(""+cursor.getInt(cursor
				.getColumnIndex("question_topicid")));
		
		question.setProjectId(cursor.getInt(cursor
				.getColumnIndex("question_type")));
		question.setReview(cursor.getString(cursor.getColumnIndex(
				"question_review")));
		
		question.setqId(cursor.getString(cursor.getColumnIndex(
				"question_id")));
		
		question.setIsQuestionSeen(cursor.getInt(cursor
				.getColumnIndex("question_seen")));
		question.setQuestionTemplate(cursor.getString(cursor
				.getColumnIndex("question_template")));
		question.setAnswerTemplate(cursor.getString(cursor
				.getColumnIndex("answer_template")));
		
		question.setQuestionFavorite(QUES_FAV.getValue(cursor
				.getInt(cursor
				.getColumnIndex("question_favourite"))));
		
		return question;
	}
	/**
	 * Gets the questions id's associated with a particular project and topic
	 * 
	 * @param projectId
	 * @return
	 */
	public List<String> getQuestionIdForProject(int projectId,int topicId) {
		List<Question> questionsList = getQuestionsByProject(projectId,topicId);
		List<String> questionIds = new ArrayList<String>();
		for (int i = 0; i < questionsList.size(); i++) {
			questionIds.add(questionsList.get(i).getqId());
		}
		return questionIds;

	}
	
	/**
	 * Gets the unknown questions for a project
	 * 
	 * @param projectId
	 * @return
	 */
	public List<Question> getUnknownQuestionsByProject(int projectId,int topicId) {
		List<Question> questionList = null;
		try {
			if (!mDb.isOpen()) {
				return questionList;
			}
		} catch (NullPointerException e) {
			return questionList;
		}
		// Only questions with a did-not-know response match, since rows without a response have a
		// NULL response_type. The join gives one row per such response, so a question can appear
		// more than once.
		String sql = "SELECT * FROM questions  LEFT JOIN response "
				+ " ON questions.question_id = response.response_question_id"
				+ " WHERE questions.question_type = "
				+ projectId + " and question_topicid = " + topicId
				+ " and response_type = "
				+ Response.RESPONSE_TYPE.DID_NOT_KNEW.getCode()
				+ " order by questions._id ;";
		
		Cursor cursor = mDb.rawQuery(sql, null);
		questionList = getQuestionList(cursor);
		return questionList;
	}
	/**
	 * Deletes all the questions for a particular project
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
		mDb.delete("questions",
				"question_type = ? ",
				new String[] { currentProjectId+"" });
		
	}
	/**
	 *Delete the required questions from DB 
	 * @param questionIdsToBeDeleted
	 */
	public void delete(List<String> questionIdsToBeDeleted,int currentProjectId) {

		try {
			if (!mDb.isOpen()) {
				return;
			}
		} catch (NullPointerException e) {
			return;
		}
		// Placeholders are counted before the project id is appended, so the last argument binds
		// to question_type = ?. For example, ids [a, b] and project 7 give the args [a, b, "7"].
		String questionIdsPreparedParams = LoginLibUtils
				.getPreparedParamString(questionIdsToBeDeleted.size());

		questionIdsToBeDeleted.add(currentProjectId+"");
		String[] args = new String[questionIdsToBeDeleted.size()];
		questionIdsToBeDeleted.toArray(args);
		mDb.delete("questions",
				"question_id IN("
						+ questionIdsPreparedParams + ") "+" and question_type = ? ", args);

	}

	
	/**
	 * Marks the question as favourite or not in db
	 * 
	 * @param question
	 * @param fav
	 */
	public void markFavourite(Question question,QUES_FAV fav) {
		try {
			if (!mDb.isOpen()) {
				return;
			}
		} catch (NullPointerException e) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("question_favourite", fav.getCode());

		// This sets favourite to fav's code, 0 or 1, for the single question keyed by project,
		// topic and question id.
		mDb.update("questions", values,
				"question_type = ? and question_topicid = ? and question_id = ? ",
				new String[] {question .getProjectId()+""  , question.getTopicId(),question.getqId()});

	}

	public List<Question> getFavouriteQuestion(int projectId,int topicId) {
		List<Question> questionList = null;
		try {
			if (!mDb.isOpen()) {
				return questionList;
			}
		} catch (NullPointerException e) {
			return questionList;
		}
		// As in getFavQuestionsCountByProject, distinct questions are listed, whatever their
		// responses.
		String sql = "SELECT DISTINCT questions.* FROM questions  LEFT JOIN response "
				+ " ON questions.question_id = response.response_question_id"
				+ " WHERE questions.question_type = "
				+ projectId + " and question_topicid = " + topicId
				+ " and question_favourite = 1  order by questions._id ;";
		
		
		Cursor cursor = mDb.rawQuery(sql, null);
		questionList = getQuestionList(cursor);
		return questionList;
	}

}
