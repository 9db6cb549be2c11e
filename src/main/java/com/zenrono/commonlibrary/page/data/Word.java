/*
 * Holds one entry of a word lookup: the word text, its type string and several int numbers, with
 * plain getters and setters and no checks.
 */
package com.zenrono.commonlibrary.page.data;

/**
 * Contains the word and its version information.
 *
 */
public class    Word {

    /**
     * The int fields read as 0 rather than null when unset, while word and ssType stay null; the
     * fields match Synonyms one for one, but the classes share no type, so values must be copied
     * field by field.
     */
    private int synsetId;
    private int wordNum;
    private String word;
    private String ssType;
    private int senseNumber;
    private int tagCount;

    public int getSynsetId() {
        return synsetId;
    }

    public void setSynsetId(int synsetId) {
        this.synsetId = synsetId;
    }

    public int getWordNum() {
        return wordNum;
    }

    public void setWordNum(int wordNum) {
        this.wordNum = wordNum;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getSsType() {
        return ssType;
    }

    public void setSsType(String ssType) {
        this.ssType = ssType;
    }

    public int getSenseNumber() {
        return senseNumber;
    }

    public void setSenseNumber(int senseNumber) {
        this.senseNumber = senseNumber;
    }

    public int getTagCount() {
        return tagCount;
    }

    public void setTagCount(int tagCount) {
        this.tagCount = tagCount;
    }

}
