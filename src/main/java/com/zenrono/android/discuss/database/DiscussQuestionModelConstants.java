/*
 * Holds the column names, the table name and the CREATE statement for the locally stored question
 * table, so the SQL and the column projection use the same strings. The statement defines _id as
 * the local autoincrement key and questionId as the question's own id.
 */
package com.zenrono.android.discuss.database;

public class DiscussQuestionModelConstants {
	   public static final String QUESTION_ID = "questionId";
	    public static final String QUESTION_TEXT = "questionText";    
	    public static final String UP_VOTE_COUNT = "upVoteCount";    
	    public static final String DOWN_VOTE_COUNT = "downVoteCount";   
	    public static final String ASKED_BY = "askedBy";
	    public static final String TIME = "time";
	    public static final String GROUP_ID = "groupId";
	    public static final String UP_VOTED = "upVoted";
	    public static final String DOWN_VOTED = "downVoted";
	    public static final String ID = "_id";
	  
	    public static final String TABLE_DISCUSS_QUESTION = "question";

	    /**
	     * "if not exists" means running this again leaves an existing table and its rows
	     * untouched.
	     */
	    public static final String DATABASE_CREATE_OWNED_BOOK_TABLE = "create table  if not exists " + TABLE_DISCUSS_QUESTION
	            + "(" + ID + " integer primary key autoincrement, " + QUESTION_ID + " integer not null, "
	            + QUESTION_TEXT + " text not null" + ", " + UP_VOTE_COUNT +" integer" + ", " + DOWN_VOTE_COUNT + " integer" + ", " + ASKED_BY
	            + " text not null" + ", " + GROUP_ID + " text not null" + ", "+ UP_VOTED + " integer" + ", "
	            +DOWN_VOTED + " integer" +");";

	    /**
	     * Lists the columns in declaration order. TIME is declared above but is neither a column
	     * in the CREATE statement nor in this array. The array is public, static and not final, so
	     * callers can replace or mutate it.
	     */
	    public static String[] OWNED_BOOK_ALL_COLUMNS = new String[] { ID, QUESTION_ID,
	            QUESTION_TEXT, UP_VOTE_COUNT, DOWN_VOTE_COUNT, ASKED_BY, GROUP_ID, UP_VOTED, DOWN_VOTED};
	

}
