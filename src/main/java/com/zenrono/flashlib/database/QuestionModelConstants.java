/*
 * Defines the name, columns and create statement of the questions table; ResponseDAO joins against
 * it through QUESTION_QID, QUESTION_FAVOURITE and QUESTION_PROJECT_ID.
 */
package com.zenrono.flashlib.database;

public class QuestionModelConstants {

    // Table name
    public static final String TABLE_QUESTION = "questions";

    /**
     * Declared integer primary key below, so SQLite fills it with the row id when an insert leaves
     * it out; QUESTION_QID is a separate text id, and it is the value that response rows store.
     */
    public static final String QUESTION_ID = "_id";
    public static final String QUESTION_QID = "question_id";
    public static final String QUESTION_STORY = "question_story";
    public static final String QUESTION_REVIEW = "question_review";
    public static final String QUESTION_ANSWER = "question_answer";
    /**
     * The project id lives in a column named question_type, and ResponseDAO compares this column
     * with the response table's project_id.
     */
    public static final String QUESTION_PROJECT_ID = "question_type";
    public static final String QUESTION_SEEN = "question_seen";
    public static final String QUESTION_COMPANY = "question_company";
    public static final String QUESTION_TEMPLATE = "question_template";    
    /**
     * Defaults to 0 in the table, so rows inserted without a topic count as topic 0.
     */
    public static final String QUESTION_TOPIC_ID = "question_topicid";    
    public static final String QUESTION_FAVOURITE = "question_favourite";
    public static final String ANSWER_TEMPLATE = "answer_template";
    
    /**
     * Lists all twelve columns defined here in a different order from the create statement, so a
     * column's position in this array need not match its position in the table.
     */
    public static String[] QUESTION_ALL_COLUMNS = new String[] {QUESTION_ID,QUESTION_QID,QUESTION_STORY,QUESTION_REVIEW,
        QUESTION_ANSWER,QUESTION_PROJECT_ID,QUESTION_SEEN,QUESTION_COMPANY,QUESTION_TEMPLATE,ANSWER_TEMPLATE,QUESTION_FAVOURITE,QUESTION_TOPIC_ID};
 
    // Database creation sql statement.
    public static final String DATABASE_CREATE_QUESTION_TABLE = 
            "create table if not exists " + TABLE_QUESTION +"("
            + QUESTION_ID + " integer primary key" 
            + " , " + QUESTION_QID + " text"
            + " , " + QUESTION_STORY + " text not null"
            + ", " + QUESTION_REVIEW + " text"
            + " , " + QUESTION_ANSWER + " text not null"
            + ", " + QUESTION_PROJECT_ID + " integer"
            + ", " + QUESTION_SEEN + " integer"
            + ", " + QUESTION_TEMPLATE + " text"
            + ", " + ANSWER_TEMPLATE + " text"
            + ", " + QUESTION_TOPIC_ID + " integer default 0"
            + ", " + QUESTION_FAVOURITE + " integer"
            + ", " + QUESTION_COMPANY + " text );";            
}
