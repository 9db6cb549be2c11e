/*
 * Holds the fixed HTTP endpoints the discussion screens use to fetch questions, answers,
 * leaderboards and profiles, and to post, vote and follow, plus link templates for sharing. All
 * are compile-time constants on a single host.
 */
package com.zenrono.android.discuss.common;

public class DiscussConstants {
    
    /**
     * The question-list endpoints differ only in the last path segment, which names the server
     * operation.
     */
    public static final String GET_QUESTIONS_URL = "http://studyhub.example/mobile/questions/getQuestionsOfGroup";
    public static final String GET_QUESTIONS_OF_USER_URL = "http://studyhub.example/mobile/questions/getQuestionsForUser";
    public static final String GET_ANSWERS_URL = "http://studyhub.example/mobile/questions/getQuestionAnswerDetails";
    public static final String GET_FEATURED_URL = "http://studyhub.example/mobile/questions/getFeaturedQuestionsOfGroup";
    public static final String GET_UNANSWERED_URL = "http://studyhub.example/mobile/questions/getUnAnsweredQuestionsOfGroup";
    public static final String GET_LEADERBOARD_URL = "http://studyhub.example/mobile/questions/getLeaderBoard";
    public static final String GET_MONTHLY_LEADERBOARD_URL = "http://studyhub.example/mobile/questions/getMonthlyLeaderBoard";
    
    // Share Url's
    public static final String SHARE_QUESTION_URL = "http://studyhub.example/How-to-prepare-for-exam-/QUESTIONID-wqsq";
    /**
     * Share templates carry the tokens QUESTIONID and, for answers, ANSWERID in the path; this
     * file does not substitute them.
     */
    public static final String SHARE_ANSWER_URL = "http://studyhub.example/How-to-prepare-for-exam-/QUESTIONID-ANSWERID-wqsq";
    
    
    // Post URL'S //
    public static final String POST_ANSWER_URL = "http://studyhub.example/mobile/questions/postAnswer";
    /**
     * Despite the heading above, the entries from here on also include reads, votes, follows and
     * profile lookups.
     */
    public static final String POST_QUESTION_URL = "http://studyhub.example/mobile/questions/postQuestion";
    public static final String GET_ANSWER_DETAIL_URL = "http://studyhub.example/mobile/questions/getAnswerDetailForNotification";
    public static final String GET_ANSWERS_OF_USER_URL = "http://studyhub.example/mobile/questions/getAnswersForUser";
    public static final String VOTE_QUESTIONS_URL = "http://studyhub.example/mobile/questions/voteQuestion";
    /**
     * Votes on questions and on answers go to separate endpoints.
     */
    public static final String VOTE_ANSWERS_URL = "http://studyhub.example/mobile/questions/updateAnswerVote";
    public static final String FOLLOW_URL = "http://studyhub.example/mobile/questions/followQuestion";
    public static final String UN_FOLLOW_URL = "http://studyhub.example/mobile/questions/unFollowQuestion";
    public static final String GET_WRITER_PROFILE_URL = "http://studyhub.example/mobile/user/getUserProfileData";
    
}
