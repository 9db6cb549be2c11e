/*
 * Wraps one ResponseDAO created from the context and forwards insert, lookup, listing, delete and
 * favourite queries to it unchanged. openresponseDB has to succeed before the forwarded calls do
 * any work, because the DAO returns -1, null or nothing while its database is not open.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;

import com.zenrono.flashlib.data.Response;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.List;
import java.util.Map;

public class ResponseManager {
    
    private ResponseDAO responseDAO;
    
    public ResponseManager(Context ctx) {        
        responseDAO = new ResponseDAO(ctx);
    }

    /**
     * True only when the DAO's open() returns non-null; an SQLException is logged and yields
     * false.
     */
    public boolean openresponseDB(){
        
        boolean result = false;
        
        try{
            if((responseDAO.open())!= null){
                result = true;
            }   
        }  
        catch (SQLException e) {
            LoginLibUtils.printException(e);
        }
        
        return result;
    }
    
    public void closeresponseDB(){
    }

    public long insert(Response response){
        return responseDAO.insert(response);
    }    
    
    public Response getResonseForProjectQuestion(int projectId , String questionId){
        return responseDAO.getResonseForProjectQuestion(projectId,questionId);
    }

    public List<Response> getAllResonseForProject(int projectId , int topicId){
        return responseDAO.getAllResonseForProject(projectId,topicId);
    }    
    
    public List<Response> getAllResonses(){
        return responseDAO.getAllResonses();
    }    

    /**
     * The DAO appends currentProjectId to this list as the last bind value, so the list passed in
     * must accept add.
     */
    public void delete(List<String> questionIdsToBeDeleted,int currentProjectId) {
        responseDAO.delete(questionIdsToBeDeleted,currentProjectId);
    }
    
    public void delete(int currentProjectId) {
        responseDAO.delete(currentProjectId);
    }

    /**
     * The DAO fills the caller's map, keyed by question row _id, alongside the returned list.
     */
    public List<Response> getFavouriteResponses(Map<Integer, Response> responseMap) {
        return responseDAO.getFavouriteResponses(responseMap);
    }

    public List<Response> getUnknownFavouriteResponses(Map<Integer, Response> responseMap) {
        return responseDAO.getUnknownFavouriteResponses(responseMap);
    }    
}
