/*
 * Describes one page: its number and topic as strings plus the list of interactive objects placed
 * on it.
 */
package com.zenrono.commonlibrary.page.data;

import com.zenrono.commonlibrary.objects.InteractiveObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JsonPageData holds the page number, the topic and the Interactive
 * Objects that are embedded in a page of the book.
 *
 */
public class JsonPageData {

    private List<InteractiveObject> interactiveObjects;
    /**
     * The page number is a String, so JsonBookData.convertToMap uses it as a map key exactly as
     * given, with no numeric parsing.
     */
    private String pageNumber;
    private String pageTopic;

    /**
     * Starting with an empty list means getInteractiveObjects returns a list callers can add to
     * rather than null, unless setInteractiveObjects later replaces it.
     */
    public JsonPageData() {
        this.setInteractiveObjects(new ArrayList<InteractiveObject>());
    }
    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPageTopic() {
        return pageTopic;
    }

    public void setPageTopic(String pageTopic) {
        this.pageTopic = pageTopic;
    }

    public List<InteractiveObject> getInteractiveObjects() {
        return interactiveObjects;
    }

    public void setInteractiveObjects(List<InteractiveObject> interactiveObjects) {
        this.interactiveObjects = interactiveObjects;
    }

}
