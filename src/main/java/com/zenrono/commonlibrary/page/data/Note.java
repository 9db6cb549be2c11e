/*
 * Mutable record of one note: the book and page it belongs to, its position, topic and story text,
 * optional audio and type strings, an HTML form and numeric ids. Every method simply stores or
 * returns one field, so nothing is validated and no field depends on another.
 */
package com.zenrono.commonlibrary.page.data;

/**
 * This contains the note information of a book page.
 *
 */
public class Note {

    /**
     * The create date is kept as a string; nothing here parses or formats it.
     */
    private String noteCreateDate;
    private String noteBookId;
    private String noteTopic;
    private String noteStory;
    /**
     * Page number and the x and y coordinates are primitives, so an unset note reads as coordinate
     * 0,0 on page 0.
     */
    private int notePageNumber;
    private float noteXCoordinate;
    private float noteYCoordinate;
    /**
     * noteId is an Integer, the only nullable id in this class, and stays null until setNoteId is
     * called.
     */
    private Integer noteId;
    /**
     * noteAudio and noteType are plain strings; no set of allowed values is checked here.
     */
    private String noteAudio;
    private String noteType;
    /**
     * serverDownloaded is an int here, while Highlight uses a long, so values copied from a
     * Highlight must fit in an int.
     */
    private int serverDownloaded;
    /**
     * This field backs getGlobalUniqueId and setGlobalUniqueId even though the accessors use a
     * different spelling.
     */
    private long globlaUniqueId;
    private String noteHtmlData;

    /**
     * topicId reads as 0 until setTopicId is called.
     */
    private int topicId;

    public String getNoteAudio() {
        return noteAudio;
    }

    public void setNoteAudio(String noteAudio) {
        this.noteAudio = noteAudio;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public String getNoteBookId() {
        return noteBookId;
    }

    public void setNoteBookId(String dNoteBookId) {
        this.noteBookId = dNoteBookId;
    }

    public String getNoteTopic() {
        return noteTopic;
    }

    public void setNoteTopic(String dNoteTopic) {
        this.noteTopic = dNoteTopic;
    }

    public String getNoteStory() {
        return noteStory;
    }

    public void setNoteStory(String dNoteStory) {
        this.noteStory = dNoteStory;
    }

    public String getNoteCreateDate() {
        return noteCreateDate;
    }

    public void setNoteCreateDate(String dNoteCreateDate) {
        this.noteCreateDate = dNoteCreateDate;
    }

    public int getNotePageNumber() {
        return notePageNumber;
    }

    public void setNotePageNumber(int dNotePageNumber) {
        this.notePageNumber = dNotePageNumber;
    }

    public float getNoteXCoordinate() {
        return noteXCoordinate;
    }

    public void setNoteXCoordinate(float dNoteXCoordinate) {
        this.noteXCoordinate = dNoteXCoordinate;
    }

    public float getNoteYCoordinate() {
        return noteYCoordinate;
    }

    public void setNoteYCoordinate(float dNoteYCoordinate) {
        this.noteYCoordinate = dNoteYCoordinate;
    }

    public Integer getNoteId() {
        return noteId;
    }

    public void setNoteId(Integer noteId) {
        this.noteId = noteId;
    }

    public int getServerDownloaded() {
        return serverDownloaded;
    }

    public void setServerDownloaded(int serverDownloaded) {
        this.serverDownloaded = serverDownloaded;
    }

    public long getGlobalUniqueId() {
        return globlaUniqueId;
    }

    public void setGlobalUniqueId(long globlaUniqueId) {
        this.globlaUniqueId = globlaUniqueId;
    }

    public String getNoteHtmlData() {
        return noteHtmlData;
    }

    public void setNoteHtmlData(String noteHtmlData) {
        this.noteHtmlData = noteHtmlData;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
