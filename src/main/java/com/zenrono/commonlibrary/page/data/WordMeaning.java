/*
 * Holds a meaning text with an int id; the text field is reached through getWordMeaningText and
 * setWordMeaningText, and id defaults to 0.
 */
package com.zenrono.commonlibrary.page.data;

/**
 * contains the meaning text of a word.
 */
public class WordMeaning {

    private String text;

    public String getWordMeaningText() {
        return text;
    }

    public void setWordMeaningText(String meaningText) {
        this.text = meaningText;
    }

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
