/*
 * Represents one question of a starter-kit test: its text and options, the expected answer, the
 * user's answer, whether it was right, the time taken, and an attempt status. The class is
 * Serializable, and the constructor sets the defaults that an ungraded question reports. Two
 * nested enums map stored integer codes to an attempt status and a question kind, each with its
 * own fallback for unknown codes.
 */
package com.zenrono.android.starterkit.to;

import java.io.Serializable;
import java.util.List;

public class StarterKitQuestionTO implements Serializable {
    /**
     * Codes are ATT 0, NA 1 and NONE 2, in declaration order.
     */
    public enum QUESTION_STATUS  {
        ATT(0),NA(1),NONE(2);

        private int code;

        private QUESTION_STATUS(){}

        private QUESTION_STATUS(int code){
            this.code = code;
        }

        /**
         * Any unmatched code returns NA, which is also the constructor's default status.
         */
        public static QUESTION_STATUS getValue(int code){
            for(QUESTION_STATUS status: QUESTION_STATUS.values()){
                if(status.getCode() == code) return status;
            }
            return QUESTION_STATUS.NA;
        }

        public int getCode() {
            return code;
        }
    }
    public enum QUESTION_TYPE  {
        MCQ(0),SUBJECTIVE(1),SCQ(2);

        private int code;

        private QUESTION_TYPE(){}

        private QUESTION_TYPE(int code){
            this.code = code;
        }

        /**
         * Any unmatched code, for example 7, returns MCQ.
         */
        public static QUESTION_TYPE getValue(int code){
            for(QUESTION_TYPE type: QUESTION_TYPE.values()){
                if(type.getCode() == code) return type;
            }
            return QUESTION_TYPE.MCQ;
        }

        public int getCode() {
            return code;
        }
    }

    private static final long serialVersionUID = 1L;
    private String questionId;
    private String questionTitle;
    private String questionText;
    private List<String> options;
    private QUESTION_TYPE questionType;
    private String subject;
    /**
     * An int that defaults to 0, while kitId and questionId are strings.
     */
    private int testId;
    private String explaination;
    /**
     * The expected answer has two forms, an index list and a single string. Nothing here keeps
     * them in step or picks one by questionType, and userAnswers and userAnswer are paired in the
     * same way.
     */
    private List<Integer> correctAnswers;
    private String singleAnswer;
    private List<Integer> userAnswers;
    private String userAnswer;
    private String wrongAttempt;
    private boolean userAnsweredCorrectly;
    private String timeTaken;
    private String kitId;
    /**
     * Because of the is prefix, the accessors are isTeacherTest and setTeacherTest.
     */
    private boolean isTeacherTest;
    private StarterKitQuestionTO.QUESTION_STATUS status;

    /**
     * Sets questionId to "0", isTeacherTest to false and status to NA. userAnsweredCorrectly
     * starts as true, so a question that is never graded reports itself as answered correctly.
     */
    public StarterKitQuestionTO() {
        this.questionId = "0";
        this.userAnsweredCorrectly = true;
        this.isTeacherTest = false;
        this.status = StarterKitQuestionTO.QUESTION_STATUS.NA;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public List<Integer> getCorrectAnswers() {
        return correctAnswers;
    }

    /**
     * Keeps the caller's list reference, so later edits by the caller change what
     * getCorrectAnswers returns.
     */
    public void setCorrectAnswers(List<Integer> correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public String getSingleAnswer() {
        return singleAnswer;
    }

    public void setSingleAnswer(String singleAnswer) {
        this.singleAnswer = singleAnswer;
    }

    public QUESTION_TYPE getQuestionType() {
        return questionType;
    }

    public void setQuestionType(QUESTION_TYPE questionType) {
        this.questionType = questionType;
    }

    public boolean isUserAnsweredCorrectly() {
        return userAnsweredCorrectly;
    }

    public void setUserAnsweredCorrectly(boolean userAnsweredCorrectly) {
        this.userAnsweredCorrectly = userAnsweredCorrectly;
    }

    public List<Integer> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<Integer> userAnswers) {
        this.userAnswers = userAnswers;
    }


    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getExplaination() {
        return explaination;
    }

    public void setExplaination(String explaination) {
        this.explaination = explaination;
    }

    public String getWrongAttempt() {
        return wrongAttempt;
    }

    public void setWrongAttempt(String wrongAttempt) {
        this.wrongAttempt = wrongAttempt;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getKitId() {
        return kitId;
    }

    public void setKitId(String kitId) {
        this.kitId = kitId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public boolean isTeacherTest() {
        return isTeacherTest;
    }

    public void setTeacherTest(boolean teacherTest) {
        isTeacherTest = teacherTest;
    }

    public StarterKitQuestionTO.QUESTION_STATUS getStatus() {
        return status;
    }

    public void setStatus(StarterKitQuestionTO.QUESTION_STATUS status) {
        this.status = status;
    }
}
