/*
 * Mutable record of one chapter-progress row, keyed by user, subject, chapter and content
 * selection; it has only getters and setters and checks no values.
 */
package com.zenrono.commonlibrary.page.data;

import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

/**
 * A user's progress in percent through one chapter for one selection (a row of
 * chapter_progress).
 */
public class GSChapterProgress {

    /**
     * Integer row id, kept apart from the string ids of chapter, subject and user.
     */
    private int progressId;
    private String chapterId;
    private String subjectId;
    private String userId;
    /**
     * Stored as given; nothing here keeps it within 0 to 100.
     */
    private int progress;
    /**
     * Keeps progress for different UserSelection values of the same user and chapter apart.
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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public UserSelection getContentType() {
        return contentType;
    }

    public void setContentType(UserSelection contentType) {
        this.contentType = contentType;
    }
}
