/*
 * Describes one pen stroke on a book page: colour, stroke width, page number, book id and the
 * CustomPath of the stroke, each reached through plain accessors.
 */
package com.zenrono.commonlibrary.page.data;

import com.brinolix.customs.CustomPath;

public class Pen {
    /**
     * Colour codes are 1 to 3 and stroke widths are 2, 5 and 10; setPenColor and setPenStrokeWidth
     * store any int without checking it against these.
     */
    public static int PEN_COLOR_BLUE = 1;
    public static int PEN_COLOR_GREEN = 2;
    public static int PEN_COLOR_PURPLE = 3;
    public static int PEN_STROKE_SMALL = 2;
    public static int PEN_STROKE_MEDIUM = 5;
    public static int PEN_STROKE_LARGE = 10;
    /**
     * penColor and penStrokeWidth read as 0, which matches none of the constants, until set.
     */
    private int penColor;
    private int penStrokeWidth;
    private int pageNo;
    private String bookId;
    /**
     * The path is stored by reference, so later changes to that CustomPath show through
     * getPenPath.
     */
    private CustomPath penPath;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public int getPenStrokeWidth() {
        return penStrokeWidth;
    }

    public void setPenStrokeWidth(int penStrokeWidth) {
        this.penStrokeWidth = penStrokeWidth;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public CustomPath getPenPath() {
        return penPath;
    }

    public void setPenPath(CustomPath penPath) {
        this.penPath =penPath;
    }
}
