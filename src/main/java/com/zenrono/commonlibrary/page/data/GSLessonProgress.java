/*
 * Mutable record of one lesson-progress row, naming user, subject, chapter, lesson and content
 * selection along with a read status; the accessors do no validation.
 */
package com.zenrono.commonlibrary.page.data;

import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

/**
 * How far a user has read one lesson of a chapter for one selection (a row of lesson_progress).
 */
public class GSLessonProgress {

    /**
     * Integer row id; chapter, lesson, subject and user are string ids.
     */
    private int progressId;
    private String chapterId;
    private String lessonId;
    private String subjectId;
    private String userId;
    /**
     * An int that callers set; this class gives its values no meaning, and it is 0 until set.
     */
    private int readStatus;
    /**
     * Separates the read status of the same lesson across UserSelection values.
     */
    private UserSelection contentType;

    public int getProgressId() {
        return progressId;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public UserSelection getContentType() {
        return contentType;
    }

    public void setContentType(UserSelection contentType) {
        this.contentType = contentType;
    }
}
