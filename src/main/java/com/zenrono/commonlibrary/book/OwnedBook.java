/*
 * A plain holder for a downloaded chapter: string fields plus a boxed id, with no logic.
 */
package com.zenrono.commonlibrary.book;

/**
 * A chapter downloaded to the device (a row of owned_books): its id, name, the path of its
 * unzipped content and the version that was downloaded.
 */
public class OwnedBook {

    /**
     * Boxed, so it stays null until the row is read back from the database.
     */
    private Integer id;
    /**
     * Kept as a string, separate from the numeric id field.
     */
    private String bookId;
    private String bookName;
    private String uri;
    private String version;

    public Integer getId() {
        return id;
    }

    /**
     * Takes a primitive and boxes it, so once this has been called the id is never null again.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Stored as a string, so any comparison with another version is left to the caller.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
