/*
 * Holds one topic of a lesson as a Serializable bean. The topic is keyed by chapter, lesson,
 * subject, topic and user id, plus the UserSelection it was parsed for, so one topic can exist
 * once per selection. Its content, video list and nuggets are kept as raw strings. Parsed nuggets
 * live beside the raw text in a separate list, and nothing here keeps the two in step.
 */
package com.zenrono.loginlibrary.gs.data;

import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.data.StoreBook.TestType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One topic of a lesson: its html content, nuggets and videos, keyed by chapter, lesson, topic
 * and the selection (study, revise or test) it was parsed for.
 */
public class GSTopic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterId;
	/**
	 * A String here but an int in GSLesson.
	 */
	private String lessonId;
	private String subjectId;
	private String topicId;
	private String userId;
	private String topicContent;
	private String lessonTitle;
	private String videoJson;
	/**
	 * The raw nugget JSON; setting it does not refresh gsNugget.
	 */
	private String nuggetsJSON;
	/**
	 * The selection this topic was built for, which tells apart copies of the same topic.
	 */
	private UserSelection contentType;
	private OpenAction actionType;
	private TestType testType;
	/**
	 * Starts empty, so callers can add nuggets without calling the setter.
	 */
	private ArrayList<GSNugget> gsNugget = new ArrayList<GSNugget>();

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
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

	public String getNuggetsJSON() {
		return nuggetsJSON;
	}

	public void setNuggetsJSON(String nuggetsJSON) {
		this.nuggetsJSON = nuggetsJSON;
	}

	public UserSelection getContentType() {
		return contentType;
	}

	public void setContentType(UserSelection contentType) {
		this.contentType = contentType;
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

	/**
	 * The lower-case "gs" in the accessor names differs from the usual bean casing, so tools that
	 * map properties by name may not match them.
	 */
	public ArrayList<GSNugget> getgsNugget() {
		return gsNugget;
	}

	public void setgsNugget(ArrayList<GSNugget> gsNugget) {
		this.gsNugget = gsNugget;
	}
}
