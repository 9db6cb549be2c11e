/*
 * Holds one test as a serializable data object: identifiers, name, timing, marks, the ordered list
 * of questions, and the user's result figures such as score, rank and attempt count.
 * TestParserUtil builds it from a topic's JSON, setting the id, total time, total marks, question
 * count, question list and equalMarks. The remaining fields are set only through their setters.
 * Counts such as totalQues and totalMarks are kept as strings, while totalTime, rank and
 * numAttempt are ints, so callers must convert before comparing or summing them.
 */
package com.zenrono.htmllibrary.to;

import java.io.Serializable;
import java.util.ArrayList;

public class TestTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String testId;
    /**
     * Stored as text. The parser builds it from an integer by string concatenation, so 25 becomes
     * "25".
     */
    private String totalQues;
    private String totalMarks;
    private String testName;
    private long timeTaken;
    private int numAttempt;
    private String testDate;

    public String getUserScore() {
        return userScore;
    }

    public void setUserScore(String userScore) {
        this.userScore = userScore;
    }

    private String userScore;
    /**
     * Has no initializer, so it stays null until set. TEST_STATUS.getValue can map an integer code
     * back to a constant.
     */
    private TEST_STATUS testStatus;
    /**
     * Stays null until set. TestParserUtil installs an empty list first and adds each question
     * before reading its fields, so the list keeps the JSON order.
     */
    private ArrayList<TestQuestionTO> questionList;
    private String topicId,bookId;
    private int totalTime;
    /**
     * Starts true. The parser clears it only when a question's positiveMarks differs from the
     * previously parsed value, and only the setter can turn it back on.
     */
    private boolean equalMarks=true;
    private String projectId,userId;
    private int rank;
    private int totalStudents;
    private String nextDaySubject,msg;

    public ArrayList<TestQuestionTO> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(ArrayList<TestQuestionTO> questionList) {
        this.questionList = questionList;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(String totalMarks) {
        this.totalMarks = totalMarks;
    }

    public String getTotalQues() {
        return totalQues;
    }

    public void setTotalQues(String totalQues) {
        this.totalQues = totalQues;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public boolean isEqualMarks() {
        return equalMarks;
    }

    public void setEqualMarks(boolean equalMarks) {
        this.equalMarks = equalMarks;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public TEST_STATUS getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(TEST_STATUS testStatus) {
        this.testStatus = testStatus;
    }

    public int getNumAttempt() {
        return numAttempt;
    }

    public void setNumAttempt(int numAttempt) {
        this.numAttempt = numAttempt;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public void setTotalStudents(int totalStudents) {
        this.totalStudents = totalStudents;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getNextDaySubject() {
        return nextDaySubject;
    }

    public void setNextDaySubject(String nextDaySubject) {
        this.nextDaySubject = nextDaySubject;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public enum TEST_STATUS{
        NA(0),ATT(1);
        private int code;
        TEST_STATUS() {
        }
        TEST_STATUS( int code ) {
            this.code = code;
        }

        /**
         * Unknown codes, such as 5, fall back to NA, which is also the constant with code 0.
         */
        public static TEST_STATUS getValue(int value) {
            for (TEST_STATUS s : TEST_STATUS.values()) {
                if (s.getCode()==value) {
                    return s;
                }
            }
            return NA;
        }

        public int getCode() {
            return code;
        }
    }
}
