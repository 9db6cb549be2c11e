/*
 * Holds one gloss string with its numeric id through plain accessors; an unset id reads as 0.
 */
package com.zenrono.commonlibrary.page.data;

public class Gloss {
    private String gloss;
    private int glossId;

    public String getGloss() {
        return gloss;
    }

    public void setGloss(String gloss) {
        this.gloss = gloss;
    }

    public int getGlossId() {
        return glossId;
    }

    public void setGlossId(int glossId) {
        this.glossId = glossId;
    }
}
