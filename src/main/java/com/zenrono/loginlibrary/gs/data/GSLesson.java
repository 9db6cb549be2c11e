/*
 * Holds one lesson of a chapter as a Serializable bean. It records the lesson's place (chapter,
 * subject and lesson id) and its title. It says how the lesson opens through an OpenAction and an
 * optional TestType, and keeps its topics as GSTopic objects. The read state is a plain int and
 * the videos are raw JSON text, so callers must interpret both.
 */
package com.zenrono.loginlibrary.gs.data;

import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.data.StoreBook.TestType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One lesson of a chapter: how it opens (html, flash cards, test, videos), its topics and how far
 * the user has read it.
 */
public class GSLesson implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterId;
	private String subjectId;
	/**
	 * An int here, while GSTopic keeps its lessonId as a String, so matching a topic to its lesson
	 * needs a conversion.
	 */
	private int lessonId;
	private String lessonTitle;
	/**
	 * Kept as unparsed text; this class never reads it.
	 */
	private String videoJson;
	private OpenAction actionType;
	private TestType testType;
	/**
	 * Starts empty, so topics can be added without first calling the setter.
	 */
	private ArrayList<GSTopic> topicArray = new ArrayList<GSTopic>();
	/**
	 * Starts at 0 until it is set; this class gives the values no meaning.
	 */
	private int readStatus;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public String getLessonTitle() {
		return lessonTitle;
	}

	public void setLessonTitle(String lessonTitle) {
		this.lessonTitle = lessonTitle;
	}

	public String getVideoJson() {
		return videoJson;
	}

	public void setVideoJson(String videoJson) {
		this.videoJson = videoJson;
	}

	public OpenAction getActionType() {
		return actionType;
	}

	public void setActionType(OpenAction actionType) {
		this.actionType = actionType;
	}

	public TestType getTestType() {
		return testType;
	}

	public void setTestType(TestType testType) {
		this.testType = testType;
	}

	public ArrayList<GSTopic> getTopicArray() {
		return topicArray;
	}

	public void setTopicArray(ArrayList<GSTopic> topicArray) {
		this.topicArray = topicArray;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
}
