/*
 * Serializable holder of one define entry's word and explanation, filled by setters and read by
 * getters.
 */
package com.zenrono.htmllibrary.to;

import java.io.Serializable;

/**
 * One "define" entry of a lesson: the word (question) and its explanation (answer), shown by
 * DefineDetailPopup.
 */
public class DefineTO implements Serializable {
    /**
     * Fixed at 1, so serialized copies stay readable while the two fields keep their form.
     */
    private static final long serialVersionUID = 1L;
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
