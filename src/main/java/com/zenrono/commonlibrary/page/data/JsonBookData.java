/*
 * Holds a book's pages as a list of JsonPageData plus a string-to-string map; both start empty in
 * the constructor and can be replaced wholesale through the setters.
 */
package com.zenrono.commonlibrary.page.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonBookData {
    private List<JsonPageData> pageDataList;
    private Map<String, String> pageDataMap;

    public JsonBookData() {
        pageDataList = new ArrayList<JsonPageData>();
        pageDataMap = new HashMap<String, String>();
    }

    public Map<String, String> getBookDataMap() {
        return this.pageDataMap;
    }

    public void setBookDataMap(Map<String, String> bookDataMap) {
        this.pageDataMap = bookDataMap;
    }

    /**
     * Builds a label by prefixing the argument with "Page : ", so "12" gives "Page : 12"; it does
     * not read the stored pages.
     */
    public String getParticularPageData(String pageNumber) {
        return "Page : "+pageNumber;
    }

    /**
     * Maps each page's number to its topic in a new HashMap without touching pageDataMap; a later
     * page with the same number overwrites an earlier one, and a null list throws
     * NullPointerException.
     */
    public Map<String,String> convertToMap(List<JsonPageData> bookDataList) {
        Map<String,String> queriedPageMap = new HashMap<String, String>();
        for(JsonPageData pageData : bookDataList) {
            queriedPageMap.put(pageData.getPageNumber(),pageData.getPageTopic());
        }
        return queriedPageMap;
    }

    public List<JsonPageData> getBookData() {
        return this.pageDataList;
    }

    public void setBookData(List<JsonPageData> pageDataList) {
        this.pageDataList = pageDataList;
    }
}
