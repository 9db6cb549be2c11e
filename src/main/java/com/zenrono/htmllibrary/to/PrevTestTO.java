/*
 * Serializable record of one earlier test attempt: its display texts, an image address, a score
 * pair and the test id used to open its result. All fields are plain strings that are set and read
 * one by one.
 */
package com.zenrono.htmllibrary.to;

import java.io.Serializable;

/**
 * One earlier daily test in the user's history (tad/getPrevAttempts): its name, day and date, the
 * subject image, the score out of the total, and the test id that reopens its result.
 */
public class PrevTestTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String day;
	private String date;
	private String imgUrl;
	/**
	 * Score and total are strings, so a percentage needs both parsed first, e.g. 18 of 25 gives 72
	 * %.
	 */
	private String score;
	private String totalScore;
	private String testId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}
}
