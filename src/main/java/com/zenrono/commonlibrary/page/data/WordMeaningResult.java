/*
 * Groups a prime meaning string with lists of example strings and synonyms, all set and read
 * through plain accessors.
 */
package com.zenrono.commonlibrary.page.data;

import java.util.List;

/**
 * contains result of the queried word: its prime meaning, examples
 * and synonyms.
 *
 */
public class WordMeaningResult {
    private String primeMeaning;
    /**
     * Both lists stay null until their setters run, and each setter keeps the caller's list
     * itself, so later changes the caller makes show through the getters.
     */
    private List<String> exampleStrings;
    private List<String> synonyms;

    public String getPrimeMeaning() {
        return primeMeaning;
    }

    public void setPrimeMeaning(String primeMeaning) {
        this.primeMeaning = primeMeaning;
    }

    public List<String> getExampleStrings() {
        return exampleStrings;
    }

    public void setExampleStrings(List<String> exampleStrings) {
        this.exampleStrings = exampleStrings;
    }

    public static WordMeaningResult getWordMeaningResultFromWordMeaning() {
        return null;
    }

    public List<String> getSynonyms() {
        return synonyms;
    }

    public void setSynonyms(List<String> synonyms) {
        this.synonyms = synonyms;
    }
}
