/*
 * Names the response table and its columns and gives the statement that creates it; ResponseDAO
 * uses these constants for all its queries.
 */
package com.zenrono.flashlib.database;

public class ResponseModelConstants {
    // Table name
    public static final String TABLE_RESPONSE = "response";

    /**
     * ResponseDAO orders its listings by this column, so they come back in the order the rows were
     * given ids.
     */
    public static final String RESPONSE_ID = "_id"; // auto increment
    public static final String RESPONSE_USER_ID = "response_user_id";
    public static final String RESPONSE_QUESTION_ID = "response_question_id";
    public static final String RESPONSE_PROJECT_ID = "project_id";
    public static final String RESPONSE_TOPIC_ID = "topic_id";
    public static final String RESPONSE_TYPE = "response_type";
 
    /**
     * The six columns read back by ResponseDAO's plain queries; the create statement requires
     * question id, type and project, and defaults topic to 0.
     */
    public static String[] RESPONSE_ALL_COLUMNS = new String[] {
        RESPONSE_ID,RESPONSE_USER_ID,RESPONSE_QUESTION_ID,RESPONSE_TYPE,RESPONSE_PROJECT_ID,RESPONSE_TOPIC_ID};
 
    // Database creation sql statement.
    public static final String DATABASE_CREATE_RESPONSE_TABLE = 
            "create table if not exists " + TABLE_RESPONSE +"("
            + RESPONSE_ID + " integer primary key" 
            + " , " + RESPONSE_USER_ID + " text"
            + " , " + RESPONSE_QUESTION_ID + " text not null"
            + " , " + RESPONSE_TYPE + " integer not null"
            + " , " + RESPONSE_PROJECT_ID + " integer not null"
            + ", " + RESPONSE_TOPIC_ID + " integer default 0"
            + " );";
}
