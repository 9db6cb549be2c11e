/*
 * Plain mutable holder for one bookmark record: each setter stores its argument and each getter
 * returns it unchanged, with no validation or derived state.
 */
package com.zenrono.commonlibrary.page.data;

/**
 * This contains the bookmark information of a book page.
 *
 */
public class Bookmark {

    /**
     * Book id, story and create date are kept as strings exactly as given; nothing here parses the
     * date.
     */
    private String bookmarkBookId;
    private String bookmarkStory;
    private String bookmarkCreateDate;
    /**
     * The page number is a primitive int, so an unset bookmark reads as 0, while the id below is
     * an Integer and stays null until setBookmarkId is called.
     */
    private int bookmarkPageNumber;
    private Integer bookmarkId;

    public String getBookmarkBookId() {
        return bookmarkBookId;
    }

    public void setBookmarkBookId(String dBookmarkBookId) {
        this.bookmarkBookId = dBookmarkBookId;
    }

    public String getBookmarkStory() {
        return bookmarkStory;
    }

    public void setBookmarkStory(String dBookmarkStory) {
        this.bookmarkStory = dBookmarkStory;
    }

    public String getBookmarkCreateDate() {
        return bookmarkCreateDate;
    }

    public void setBookmarkCreateDate(String dBookmarkCreateDate) {
        this.bookmarkCreateDate = dBookmarkCreateDate;
    }

    public int getBookmarkPageNumber() {
        return bookmarkPageNumber;
    }

    public void setBookmarkPageNumber(int dBookmarkPageNumber) {
        this.bookmarkPageNumber = dBookmarkPageNumber;
    }

    public Integer getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(Integer bookmarkId) {
        this.bookmarkId = bookmarkId;
    }
}
