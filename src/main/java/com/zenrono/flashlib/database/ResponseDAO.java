/*
 * Reads and writes answer records in the response table through the database handle mDb inherited
 * from FlashLibDAO. Every public method first checks that mDb is open, treating a null handle (the
 * NullPointerException it raises) like a closed one and returning -1, null or nothing. Plain
 * queries turn cursor rows into Response objects through getResponseList and cursorToResponse. The
 * two favourite queries join against the questions table with raw SQL and also fill a map supplied
 * by the caller. insert keeps one stored answer per project and question by deleting any earlier
 * one first.
 */
package com.zenrono.flashlib.database;

import static com.zenrono.flashlib.database.QuestionModelConstants.TABLE_QUESTION;
import static com.zenrono.flashlib.database.ResponseModelConstants.RESPONSE_ID;
import static com.zenrono.flashlib.database.ResponseModelConstants.RESPONSE_PROJECT_ID;
import static com.zenrono.flashlib.database.ResponseModelConstants.RESPONSE_QUESTION_ID;
import static com.zenrono.flashlib.database.ResponseModelConstants.RESPONSE_TOPIC_ID;
import static com.zenrono.flashlib.database.ResponseModelConstants.RESPONSE_TYPE;
import static com.zenrono.flashlib.database.ResponseModelConstants.RESPONSE_USER_ID;
import static com.zenrono.flashlib.database.ResponseModelConstants.TABLE_RESPONSE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.flashlib.data.Response;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseDAO extends FlashLibDAO {
    
    public ResponseDAO(Context ctx){
        super(ctx);
        // Stored in the username field, and insert writes this value into the user id column in
        // place of the Response's own user id.
        username = LoginLibUtils.getUserDataUserName(ctx.getApplicationContext());
    }
    
    /**
     * Returns the new row id, or -1 when response is null, when the handle is null or closed, or
     * when SQLite's insert fails.
     */
    public long insert (Response response)   {
        long id = -1;
        
        if (response == null) return id;
        
        try {
            if(!this.mDb.isOpen()){
                return id;
            }
        } catch ( NullPointerException e) {
            return id;
        }
        
        // Looks up an existing answer for the same project and question id; topic and user play no
        // part in the match, so a new answer in another topic still replaces the earlier one.
        Response resonseForProjectQuestion = getResonseForProjectQuestion(response.getProjectId(), response.getQuestionId());        
        if(resonseForProjectQuestion!=null){
            //already some response exist , so deleting previous one
            clearResponseForQuestion(response.getProjectId(), response.getUserId(), response.getQuestionId());
        }
        
        ContentValues cv = new ContentValues();
        cv.put(RESPONSE_QUESTION_ID, response.getQuestionId());
        cv.put(RESPONSE_TYPE, response.getResponseType().getCode());
        cv.put(RESPONSE_USER_ID, username);
        cv.put(RESPONSE_PROJECT_ID,response.getProjectId());
        // A null or empty topic is stored as "0", the same as the column default; the passed
        // Response is changed too, so the caller sees "0" afterwards.
        if(response.getTopicId() == null || response.getTopicId().length() ==0){
            response.setTopicId("0");
        }        
        cv.put(RESPONSE_TOPIC_ID,response.getTopicId());
        id = this.mDb.insert(TABLE_RESPONSE,null,cv);
        return id ;
    }
    
    /**
     * Returns the first row matching the project and question id, or null when none matches or the
     * database is not open; the project id is written into the SQL as a number, while the question
     * id is bound as a parameter.
     */
    public Response getResonseForProjectQuestion(int projectId , String questionId){
        Response response = null;
        try {
            if(!this.mDb.isOpen()){
                return response;
            }
        } catch ( NullPointerException e) {
            return response;
        }        
        
        Cursor query = this.mDb.query(TABLE_RESPONSE, ResponseModelConstants.RESPONSE_ALL_COLUMNS , RESPONSE_PROJECT_ID+" = "+ + projectId + " and " +  RESPONSE_QUESTION_ID + " = ?", new String[]{String.valueOf(questionId)}, null, null, null);
        List<Response> responseList = getResponseList(query);
        if(responseList!=null && responseList.size()>0){
            response = responseList.get(0); 
        }                
        return response;
    }
    
    public List<Response> getAllResonseForProject(int projectId , int topicId){
        List<Response> list = null;
        try {
            if(!this.mDb.isOpen()){
                return list;
            }
        } catch ( NullPointerException e) {
            return list;
        }         
        
        // Topic is compared as a number and rows come back ordered by _id; an empty result gives
        // an empty list, while a closed database gives null.
        Cursor query = this.mDb.query(TABLE_RESPONSE, ResponseModelConstants.RESPONSE_ALL_COLUMNS , RESPONSE_PROJECT_ID+" = "+ + projectId +" and "+ RESPONSE_TOPIC_ID +" = "+topicId, null, null, null, RESPONSE_ID);
        list = getResponseList(query);
        return list;
    }
    
    public List<Response> getAllResonses(){
        List<Response> list = null;
        try {
            if(!this.mDb.isOpen()){
                return list;
            }
        } catch ( NullPointerException e) {
            return list;
        }        
        
        Cursor query = this.mDb.query(TABLE_RESPONSE, ResponseModelConstants.RESPONSE_ALL_COLUMNS , null, null, null, null, RESPONSE_ID);
        list = getResponseList(query);
        return list;
    }    

    /**
     * Walks the cursor from the first row until it is past the last; an empty result makes
     * isAfterLast true at once and yields an empty list. The cursor is closed here, so callers
     * cannot reuse it.
     */
    private List<Response> getResponseList(Cursor cursor) {
        List<Response> responses = new ArrayList<Response>();
        if(cursor != null){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Response response = cursorToResponse(cursor);
                responses.add(response);
                cursor.moveToNext();
            }
        }
        
        cursor.close();
        return responses;
    }        
    
    private Response cursorToResponse(Cursor cursor){
        Response response = new Response();
        response.setId(cursor.getInt(cursor.getColumnIndex(RESPONSE_ID)));
        response.setProjectId(cursor.getInt(cursor.getColumnIndex(RESPONSE_PROJECT_ID)));
        // The integer topic column is turned back into the string form that Response uses, so a
        // stored 3 becomes "3".
        response.setTopicId(""+cursor.getInt(cursor.getColumnIndex(RESPONSE_TOPIC_ID)));
        response.setQuestionId(cursor.getString(cursor.getColumnIndex(RESPONSE_QUESTION_ID)));
        // The stored integer code is mapped back to a RESPONSE_TYPE through getValue, the reverse
        // of the getCode call in insert.
        response.setResponseType(Response.RESPONSE_TYPE.getValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_TYPE))));
        response.setUserId(cursor.getString(cursor.getColumnIndex(RESPONSE_USER_ID)));
        return response;
    }    
    
    public void clearAllResponseForProject(int projectId, int userId) {
        try {
            if(!this.mDb.isOpen()){
                return;
            }
        } catch ( NullPointerException e) {
            return;
        }
         // Deletes every response row of the project, whatever its topic.
         mDb.delete(TABLE_RESPONSE, RESPONSE_PROJECT_ID + " = ?", new String[]{""+projectId});
    }    

    public void clearResponseForQuestion(int projectId, String userId, String questionId) {
        try {
            if(!this.mDb.isOpen()){
                return;
            }
        } catch ( NullPointerException e) {
            return;
        }     
        // Removes the answer for one question within one project; insert uses this step to replace
        // an earlier answer.
        mDb.delete(TABLE_RESPONSE, RESPONSE_PROJECT_ID + " = ? and "+ RESPONSE_QUESTION_ID+" = ?", new String[]{""+projectId, questionId});
    }

    public void delete(List<String> questionIdsToBeDeleted,int currentProjectId) {
        try {
            if(!this.mDb.isOpen()){
                return;
            }
        } catch ( NullPointerException e) {
            return;
        }
        
        // Placeholders are built for the ids before the project id is appended. With ids
        // ["q1","q2"] and project 7, the bind array becomes ["q1","q2","7"], and the final value
        // fills project_id = ?. The project id is added to the list passed in, so the caller's
        // list grows by one.
        String preparedParamString = LoginLibUtils.getPreparedParamString(questionIdsToBeDeleted.size());
        questionIdsToBeDeleted.add(""+currentProjectId);
        String array2[] = new String[questionIdsToBeDeleted.size()];
        questionIdsToBeDeleted.toArray(array2);        
        mDb.delete(TABLE_RESPONSE, RESPONSE_QUESTION_ID +" IN("+preparedParamString +")  and "+ " " +RESPONSE_PROJECT_ID+" = ? " ,array2);
    }    
    
    public void delete(int currentProjectId) {
        try {
            if(!this.mDb.isOpen()){
                return;
            }
        } catch ( NullPointerException e) {
            return;
        }
        // Removes all responses of the project, the same rows that clearAllResponseForProject
        // deletes.
        mDb.delete(TABLE_RESPONSE, RESPONSE_PROJECT_ID+" = ? " , new String[]{""+currentProjectId});
    }    

    public List<Response> getFavouriteResponses(Map<Integer, Response> responseMap) {
        List<Response> responseList = null;
        try {
            if(!this.mDb.isOpen()){
                return responseList;
            }
        } catch ( NullPointerException e) {
            return responseList;
        }
        // Joins each favourite question (favourite = 1) to responses whose question id equals its
        // question_id text and whose project_id equals its question_type column, selecting the
        // question's _id as tempqid beside all response columns.
        String sql = "SELECT "+ "temp._id as tempqid" +" , "+TABLE_RESPONSE +".* FROM "+TABLE_QUESTION+" as temp INNER JOIN "+TABLE_RESPONSE+" "+ " ON temp."+QuestionModelConstants.QUESTION_QID+
                " = "+ TABLE_RESPONSE+"."+ResponseModelConstants.RESPONSE_QUESTION_ID+ " WHERE temp."+ QuestionModelConstants.QUESTION_FAVOURITE +
                " = 1 "+" and "+RESPONSE_PROJECT_ID+" = "+QuestionModelConstants.QUESTION_PROJECT_ID+" ;";
        Cursor rawQuery = mDb.rawQuery(sql, null);        
        responseList = new ArrayList<Response>();
        while(rawQuery.moveToNext()){
            Response response = new Response();
            response.setId(rawQuery.getInt(rawQuery.getColumnIndex(RESPONSE_ID)));
            response.setProjectId(rawQuery.getInt(rawQuery.getColumnIndex(RESPONSE_PROJECT_ID)));
            response.setQuestionId(rawQuery.getString(rawQuery.getColumnIndex(RESPONSE_QUESTION_ID)));
            response.setResponseType(Response.RESPONSE_TYPE.getValue(rawQuery.getInt(rawQuery.getColumnIndex(RESPONSE_TYPE))));
            response.setUserId(rawQuery.getString(rawQuery.getColumnIndex(RESPONSE_USER_ID)));
            
            // The map is keyed by the question's row _id; if two responses join to the same
            // question, the later one replaces the earlier in the map, while both stay in the
            // list.
            responseMap.put(rawQuery.getInt(rawQuery.getColumnIndex("tempqid")),response);
            responseList.add(response);
        }
        rawQuery.close();
        
        return responseList;
    }    

    public List<Response> getUnknownFavouriteResponses(Map<Integer, Response> responseMap) {
        List<Response> responseList = null;
        try {
            if(!this.mDb.isOpen()){
                return responseList;
            }
        } catch ( NullPointerException e) {
            return responseList;
        }
        
        // Same join as getFavouriteResponses, narrowed to responses whose type code is
        // DID_NOT_KNEW.
        String sql = "SELECT "+ "temp._id as tempqid" +" , "+TABLE_RESPONSE +".* FROM "+TABLE_QUESTION+" as temp INNER JOIN "+TABLE_RESPONSE+" "+ " ON temp."+QuestionModelConstants.QUESTION_QID+
                " = "+ TABLE_RESPONSE+"."+ResponseModelConstants.RESPONSE_QUESTION_ID+ " WHERE temp."+ QuestionModelConstants.QUESTION_FAVOURITE +
                " = 1"+" and response_type = "+Response.RESPONSE_TYPE.DID_NOT_KNEW.getCode()+" and "+RESPONSE_PROJECT_ID+" = "+QuestionModelConstants.QUESTION_PROJECT_ID+" ;";
        
        Cursor rawQuery = mDb.rawQuery(sql, null);        
        responseList = new ArrayList<Response>();
        while(rawQuery.moveToNext()){
            Response response = new Response();
            response.setId(rawQuery.getInt(rawQuery.getColumnIndex(RESPONSE_ID)));
            response.setProjectId(rawQuery.getInt(rawQuery.getColumnIndex(RESPONSE_PROJECT_ID)));
            response.setQuestionId(rawQuery.getString(rawQuery.getColumnIndex(RESPONSE_QUESTION_ID)));
            response.setResponseType(Response.RESPONSE_TYPE.getValue(rawQuery.getInt(rawQuery.getColumnIndex(RESPONSE_TYPE))));
            response.setUserId(rawQuery.getString(rawQuery.getColumnIndex(RESPONSE_USER_ID)));
            
            // Fills the caller's map the same way, keyed by question row _id, so the map passed in
            // must be non-null and accept put.
            responseMap.put(rawQuery.getInt(rawQuery.getColumnIndex("tempqid")),response);
            responseList.add(response);
        }
        
        rawQuery.close();
        return responseList;
    }    
}
