package com.zenrono.commonlibrary.page.data;

/**
 * Contains the word and its version information. Basically a synonym
 * is a word which is having the same meaning as that of the
 * queried word but written in a different way.
 *
 */
public class Synonyms {

    /**
     * Same fields as Word, but the two types are unrelated, so converting between them means
     * copying each field by hand.
     */
    private int synsetId;
    private int wordNum;
    private String word;
    private String ssType;
    private int senseNumber;
    /**
     * All numeric fields are primitive and read as 0 when unset.
     */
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
