/*
 * Holds one test question as a serializable data object: its text, instruction, options, correct
 * answers, solution and match string, along with the user's responses and the marks the question
 * carries. Two nested enums give the question kind and its attempt state. Each enum maps to an
 * integer code and back, with a fixed fallback for codes that match no constant. TestParserUtil
 * creates one of these for each question object in a test's JSON and fills it through the setters.
 * Every other member is a plain get or set with no checks, so lists are stored and returned as the
 * same references.
 */
package com.zenrono.htmllibrary.to;

import java.io.Serializable;
import java.util.ArrayList;

public class TestQuestionTO implements Serializable {
    private static final long serialVersionUID = 7687776033464984224L;
    private String questionId;
    private String questionTxt;
    private String matchStr;
    private String solution;
    private String userAnswerForFill;
    private String questionInstruction;
    /**
     * Stays null until it is set. TestParserUtil replaces both this list and answers with fresh
     * lists whenever a question has an options array.
     */
    private ArrayList<String> options;
    /**
     * TestParserUtil fills this with zero-based option positions as strings, not with option text.
     * For example, it holds "1" when the second option is marked as the answer.
     */
    private ArrayList<String> answers;
    /**
     * Unlike options and answers, this starts as an empty list, so callers can add to it without a
     * null check.
     */
    private ArrayList<String> userAnswers=new ArrayList<String>();
    /**
     * Defaults to single choice. The parser also falls back to this for type values it does not
     * recognise or cannot read.
     */
    private QUESTION_TYPE type= QUESTION_TYPE.SCQ;
    private boolean hasUserAnsweredCorrectly;
    private boolean reviseStatus;
    /**
     * These defaults of one mark for a correct answer and no deduction stay in place when the JSON
     * omits a value or it fails to parse.
     */
    private double positiveMarks=1;
    private double negativeMarks=0;
    private QUESTION_STATUS status=QUESTION_STATUS.NA;

    public enum QUESTION_TYPE{
        SCQ(0),SUBJECTIVE(1),MCQ(2),FILL(3);
        private int code;
        QUESTION_TYPE() {
        }
        QUESTION_TYPE( int code ) {
            this.code = code;
        }

        /**
         * Scans the constants in order. A code that matches none of them, such as 7, yields SCQ
         * rather than null or an exception.
         */
        public static QUESTION_TYPE getValue(int value) {
            for (QUESTION_TYPE s : QUESTION_TYPE.values()) {
                if (s.getCode()==value) {
                    return s;
                }
            }
            return QUESTION_TYPE.SCQ;
        }

        public int getCode() {
            return code;
        }
    }
    public enum QUESTION_STATUS{
        ATT(0),NA(1),NONE(2);
        private int code;
        QUESTION_STATUS() {
        }
        QUESTION_STATUS( int code ) {
            this.code = code;
        }

        /**
         * Uses the same scan as QUESTION_TYPE.getValue, but an unmatched code falls back to NA,
         * whose code is 1 rather than 0.
         */
        public static QUESTION_STATUS getValue(int value) {
            for (QUESTION_STATUS s : QUESTION_STATUS.values()) {
                if (s.getCode()==value) {
                    return s;
                }
            }
            return QUESTION_STATUS.NA;
        }

        public int getCode() {
            return code;
        }
    }
    public String getQuestionId() {
        return questionId;
    }
    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
    public String getQuestionTxt() {
        return questionTxt;
    }
    public void setQuestionTxt(String questionTxt) {
        this.questionTxt = questionTxt;
    }
    public ArrayList<String> getOptions() {
        return options;
    }
    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }
    public ArrayList<String> getAnswers() {
        return answers;
    }
    public void setAnswers(ArrayList<String> answers) {
        this.answers = answers;
    }
    public ArrayList<String> getUserAnswers() {
        return userAnswers;
    }
    public void setUserAnswers(ArrayList<String> userAnswers) {
        this.userAnswers = userAnswers;
    }
    public boolean isHasUserAnsweredCorrectly() {
        return hasUserAnsweredCorrectly;
    }
    public void setHasUserAnsweredCorrectly(boolean hasUserAnsweredCorrectly) {
        this.hasUserAnsweredCorrectly = hasUserAnsweredCorrectly;
    }

    public QUESTION_TYPE getType() {
        return type;
    }
    public void setType(QUESTION_TYPE type) {
        this.type = type;
    }
    public String getSolution() {
        return solution;
    }
    public void setSolution(String solution) {
        this.solution = solution;
    }
    public boolean isReviseStatus() {
        return reviseStatus;
    }
    public void setReviseStatus(boolean reviseStatus) {
        this.reviseStatus = reviseStatus;
    }
    public String getQuestionInstruction() {
        return questionInstruction;
    }
    public void setQuestionInstruction(String questionInstruction) {
        this.questionInstruction = questionInstruction;
    }
    public double getPositiveMarks() {
        return positiveMarks;
    }
    public void setPositiveMarks(double positiveMarks) {
        this.positiveMarks = positiveMarks;
    }
    public double getNegativeMarks() {
        return negativeMarks;
    }
    public void setNegativeMarks(double negativeMarks) {
        this.negativeMarks = negativeMarks;
    }
    public String getMatchStr() {
        return matchStr;
    }
    public void setMatchStr(String matchStr) {
        this.matchStr = matchStr;
    }
    public String getUserAnswerForFill() {
        return userAnswerForFill;
    }

    public void setUserAnswerForFill(String userAnswerForFill) {
        this.userAnswerForFill = userAnswerForFill;
    }

    public QUESTION_STATUS getStatus() {
        return status;
    }

    public void setStatus(QUESTION_STATUS status) {
        this.status = status;
    }
}
