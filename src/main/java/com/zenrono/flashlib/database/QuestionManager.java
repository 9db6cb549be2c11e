/*
 * Forwards question storage calls to one QuestionDAO built from the given context and adds only a
 * boolean open check on top. Callers open the database through openQuestionDB. They then use the
 * query, count, seen, favourite and delete methods, and each one passes its arguments straight to
 * the DAO and returns the DAO's result unchanged. The DAO can be replaced through setQuestionDAO,
 * and every forwarding method uses the new instance after that.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.data.Question;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.List;

public class QuestionManager {
    
    /**
     * The only delegate: it is created once in the constructor and can be replaced through
     * setQuestionDAO.
     */
    private QuestionDAO questionDAO;

    
    
    public QuestionManager(Context ctx) {
        questionDAO = new QuestionDAO(ctx);
    }

    /**
     * Reports true only when the DAO's open() returns a non-null value; an SQLException is logged
     * and leaves the result false, so callers check the boolean instead of catching.
     */
    public boolean openQuestionDB(){
        
        boolean result = false;
        
        try{
            if((getQuestionDAO().open())!= null){
                result = true;
            }   
        }  
        catch (SQLException e) {
            LoginLibUtils.printException(e);            
            LoginLibUtils.printException(e);            
        }
        
        return result;
    }
    
    public void closeQuestionDB(){
    }
    
    public long insert(Question question){
        return questionDAO.insert(question);
    }
    
    public List<Question> getQuestionsByProject(int project , int topicId){
        return questionDAO.getQuestionsByProject(project , topicId);
    }
    
    public Integer getQuestionsCountByProject(int project , int topicId){
        return questionDAO.getQuestionsCountByProject(project , topicId);
    }
    
    public void markQuestionSeen(int projectId, int topicId, int questionId){
        questionDAO.markQuestionSeen(projectId, topicId, questionId);
    }
    
    public Question getQuestion(Question q){
        return questionDAO.getQuestion(q);
    }

    public QuestionDAO getQuestionDAO() {
        return questionDAO;
    }

    /**
     * Calls made after this go to the new DAO; openQuestionDB is the only place open() is called
     * here, so the new DAO has to be opened through it before use.
     */
    public void setQuestionDAO(QuestionDAO questionDAO) {
        this.questionDAO = questionDAO;
    }

    public List<String> getAllQuestionIds(int projectId,int topicId) {
        return questionDAO.getQuestionIdForProject(projectId,topicId);
    }

    public List<Question> getUnknownQuestionsByProject(int project, int topicId) {
        return questionDAO.getUnknownQuestionsByProject(project,topicId);
    }

    public void delete(List<String> questionIdsToBeDeleted,int currentProjectId) {
        questionDAO.delete(questionIdsToBeDeleted,currentProjectId);
    }
    
    public void delete(int currentProjectId) {
        questionDAO.delete(currentProjectId);
    }

    public void markFavourite(Question question, QUES_FAV favourite) {
        questionDAO.markFavourite(question,favourite);
    }

    public List<Question> getFavouriteQuestion(int project, int topicId) {
        return questionDAO.getFavouriteQuestion(project,topicId);
    }
    
    public Integer getFavQuestionsCountByProject(int project , int topicId){
        return questionDAO.getFavQuestionsCountByProject(project,topicId);
    }
    
    public Integer getSeenQuestionsCountByProject(int project , int topicId){
        return questionDAO.getSeenQuestionsCountByProject(project,topicId);
    }
    /**
     * This overload is keyed by project only, and unlike the two-argument version it returns the
     * DAO's Cursor rather than an Integer count.
     */
    public Cursor getQuestionsCountByProject( int projectId){
        return questionDAO.getQuestionsCountByProject(projectId);
    }
    
    public Cursor getSeenQuestionsCountByProject(int projectId){
        return questionDAO.getSeenQuestionsCountByProject(projectId);
    }    
    
}
