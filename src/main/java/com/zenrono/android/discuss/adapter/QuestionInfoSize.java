package com.zenrono.android.discuss.adapter;

/**
 * Plain holder of sizes for the add-answer, share and like controls. Icon sizes are ints and text
 * sizes are floats. The class applies no unit or range, so setters and readers must agree on both.
 */
public class QuestionInfoSize
{
    /**
     * @return the addAnswerIconSize
     */
    public int getAddAnswerIconSize()
    {
        return addAnswerIconSize;
    }

    /**
     * @param addAnswerIconSize the addAnswerIconSize to set
     */
    public void setAddAnswerIconSize(int addAnswerIconSize)
    {
        this.addAnswerIconSize = addAnswerIconSize;
    }

    /**
     * @return the addAnswerTxtSize
     */
    public float getAddAnswerTxtSize()
    {
        return addAnswerTxtSize;
    }

    /**
     * @param addAnswerTxtSize the addAnswerTxtSize to set
     */
    public void setAddAnswerTxtSize(float addAnswerTxtSize)
    {
        this.addAnswerTxtSize = addAnswerTxtSize;
    }

    /**
     * @return the shareIconSize
     */
    public int getShareIconSize()
    {
        return shareIconSize;
    }

    /**
     * @param shareIconSize the shareIconSize to set
     */
    public void setShareIconSize(int shareIconSize)
    {
        this.shareIconSize = shareIconSize;
    }

    /**
     * @return the likeIconSize
     */
    public int getLikeIconSize()
    {
        return likeIconSize;
    }

    /**
     * @param likeIconSize the likeIconSize to set
     */
    public void setLikeIconSize(int likeIconSize)
    {
        this.likeIconSize = likeIconSize;
    }

    /**
     * @return the likeTxtSize
     */
    public float getLikeTxtSize()
    {
        return likeTxtSize;
    }

    /**
     * @param likeTxtSize the likeTxtSize to set
     */
    public void setLikeTxtSize(float likeTxtSize)
    {
        this.likeTxtSize = likeTxtSize;
    }

    /**
     * A field that was never set reads as 0.
     */
    private int addAnswerIconSize;

    private float addAnswerTxtSize;

    private int shareIconSize;

    private int likeIconSize;

    private float likeTxtSize;

}
