/*
 * Mutable holder for one flash card: an int id and a string qId, the project and topic it belongs
 * to, the question and answer texts with their templates, review and company strings, and the
 * user's seen flag and favourite value; the accessors set and return values unchanged.
 */
package com.zenrono.flashlib.data;

/**
 * One flash card of a project: the question story and its answer with their templates, and the
 * user's seen and favourite marks.
 */
public class Question {

	private int id;
	private String qId;
	/**
	 * An int here, while FlashTopic keeps projectId as a String, so matching cards to topics needs
	 * a conversion.
	 */
	private int projectId;
	private String topicId;
	private String questionStory;
	private String answer;
	private String review;
	private String company;
	private String questionTemplate;
	private String answerTemplate;
	/**
	 * An int that is 0 until set; this class gives no meaning to other values.
	 */
	private int isQuestionSeen;
	/**
	 * Starts as QUES_FAV.FALSE, so a card that was never marked reads as not favourite rather than
	 * null.
	 */
	private QUES_FAV questionFavorite = QUES_FAV.FALSE;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getqId() {
		return qId;
	}

	public void setqId(String qId) {
		this.qId = qId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getQuestionStory() {
		return questionStory;
	}

	public void setQuestionStory(String questionStory) {
		this.questionStory = questionStory;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getQuestionTemplate() {
		return questionTemplate;
	}

	public void setQuestionTemplate(String questionTemplate) {
		this.questionTemplate = questionTemplate;
	}

	public String getAnswerTemplate() {
		return answerTemplate;
	}

	public void setAnswerTemplate(String answerTemplate) {
		this.answerTemplate = answerTemplate;
	}

	public int getIsQuestionSeen() {
		return isQuestionSeen;
	}

	public void setIsQuestionSeen(int isQuestionSeen) {
		this.isQuestionSeen = isQuestionSeen;
	}

	public QUES_FAV getQuestionFavorite() {
		return questionFavorite;
	}

	public void setQuestionFavorite(QUES_FAV questionFavorite) {
		this.questionFavorite = questionFavorite;
	}
}
