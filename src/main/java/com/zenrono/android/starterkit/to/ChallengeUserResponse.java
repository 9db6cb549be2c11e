/*
 * Plain mutable holder for one challenge answer, with one getter and setter per field and no
 * checks, so any value, null strings included, passes through unchanged.
 */
package com.zenrono.android.starterkit.to;

/**
 * One player's answer to one challenge question: correct, time, questionId and optionChecked (the
 * picked option index, -1 when none).
 */
public class ChallengeUserResponse {
    private boolean correct;
    private String time;
    private String questionId;
    /**
     * An int, so it reads 0 until setOptionChecked is called; the value for no pick has to be set
     * by the caller.
     */
    private int optionChecked;

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getOptionChecked() {
        return optionChecked;
    }

    public void setOptionChecked(int optionChecked) {
        this.optionChecked = optionChecked;
    }
}
