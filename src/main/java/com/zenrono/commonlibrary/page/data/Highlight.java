/*
 * Mutable record of one highlight: the book and page it belongs to, begin and end coordinates, a
 * colour, an HTML snippet, two long values and a topic id. Every method is a direct getter or
 * setter, so the class keeps no invariants of its own and callers decide what the values mean.
 */
package com.zenrono.commonlibrary.page.data;

//This contains the highlight information of a book page.
public class Highlight {

    /**
     * Id, page number, coordinates and colour use wrapper types, so each stays null until set, and
     * unboxing an unset one into a primitive throws NullPointerException.
     */
    private Integer highlightId;
    private String createDate;
    private Integer pageNumber;
    private String bookId;
    private Float beginX;
    private Float beginY;
    private Float endX;
    private Float endY;
    private Integer color;
    /**
     * globalUniqueId and serverDownloaded are primitive longs and read as 0 until their setters
     * run.
     */
    private long globalUniqueId;
    private long serverDownloaded;
    private String htmlData;

    /**
     * topicId is a primitive int and reads as 0 until setTopicId is called.
     */
    private int topicId;

    public Integer getHighlightId() {
        return highlightId;
    }

    public void setHighlightId(Integer lHighlightId) {
        this.highlightId = lHighlightId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String lCreateDate) {
        this.createDate = lCreateDate;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer lPageNumber) {
        this.pageNumber = lPageNumber;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String lBookId) {
        this.bookId = lBookId;
    }

    public Float getBeginX() {
        return beginX;
    }

    public void setBeginX(Float beginX) {
        this.beginX = beginX;
    }

    public Float getBeginY() {
        return beginY;
    }

    public void setBeginY(Float beginY) {
        this.beginY = beginY;
    }

    public Float getEndX() {
        return endX;
    }

    public void setEndX(Float endX) {
        this.endX = endX;
    }

    public Float getEndY() {
        return endY;
    }

    public void setEndY(Float endY) {
        this.endY = endY;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer lColor) {
        this.color = lColor;
    }

    public long getGlobalUniqueId() {
        return globalUniqueId;
    }

    /**
     * The parameter is spelled differently from the field, but its value is stored into
     * globalUniqueId unchanged.
     */
    public void setGlobalUniqueId(long globlaUniqueId) {
        this.globalUniqueId = globlaUniqueId;
    }

    public long getServerDownloaded() {
        return serverDownloaded;
    }

    public void setServerDownloaded(long serverDownloaded) {
        this.serverDownloaded = serverDownloaded;
    }

    public String getHtmlData() {
        return htmlData;
    }

    public void setHtmlData(String htmlData) {
        this.htmlData = htmlData;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
