/*
 * Mutable bean for one answer, one getter and setter per field and no validation.
 */
package com.zenrono.android.starterkit.to;

import java.util.List;

/**
 * One answered question of a starter kit or teacher test, as sent to the server. Gson writes the
 * fields under their own names: correct, time, questionId and userAnswers (the picked option
 * indexes as strings).
 */
public class UserResponse {
    /**
     * A boolean, so it reads false until set.
     */
    private boolean correct;
    private String time;
    private String questionId;
    /**
     * Held by reference and null until set; Gson by default skips null fields, so an unset list
     * adds no userAnswers entry at all.
     */
    private List<String> userAnswers;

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

    public List<String> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(List<String> userAnswers) {
        this.userAnswers = userAnswers;
    }
}
