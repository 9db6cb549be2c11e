/*
 * A serializable holder of a writer's identity, counts, points and level colour; with no equals,
 * copies compare by identity.
 */
package com.zenrono.android.discuss.to;

import java.io.Serializable;

/**
 * A writer (a user of the discussions) as the profile and the leaderboards show them. Travels as
 * the "writerTO" intent extra.
 */
public class WriterTO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Used in the list titles, so a name "X" gives "X's Answers".
	 */
	private String name;
	/**
	 * Compared ignoring case with the signed-in user's id to spot the user's own profile, and
	 * passed to the tasks that page the writer's questions and answers.
	 */
	private String userId;
	private String aboutMe;
	private String gender;
	private String level;
	/**
	 * Held as text, so any arithmetic on it needs parsing first.
	 */
	private String walletAmount;
	private String profileImg;
	/**
	 * Stored totals; paging through a writer's lists does not change them.
	 */
	private int answersCount;
	private int questionsCount;
	/**
	 * points and weekPoints are separate stored values; nothing here derives one from the other.
	 */
	private int points;
	private int weekPoints;
	/**
	 * The level colour is held as three separate ints, one per channel, for whoever draws it to
	 * combine.
	 */
	private int levelColorR;
	private int levelColorG;
	private int levelColorB;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getWalletAmount() {
		return walletAmount;
	}

	public void setWalletAmount(String walletAmount) {
		this.walletAmount = walletAmount;
	}

	public String getProfileImg() {
		return profileImg;
	}

	public void setProfileImg(String profileImg) {
		this.profileImg = profileImg;
	}

	public int getAnswersCount() {
		return answersCount;
	}

	public void setAnswersCount(int answersCount) {
		this.answersCount = answersCount;
	}

	public int getQuestionsCount() {
		return questionsCount;
	}

	public void setQuestionsCount(int questionsCount) {
		this.questionsCount = questionsCount;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getWeekPoints() {
		return weekPoints;
	}

	public void setWeekPoints(int weekPoints) {
		this.weekPoints = weekPoints;
	}

	public int getLevelColorR() {
		return levelColorR;
	}

	public void setLevelColorR(int levelColorR) {
		this.levelColorR = levelColorR;
	}

	public int getLevelColorG() {
		return levelColorG;
	}

	public void setLevelColorG(int levelColorG) {
		this.levelColorG = levelColorG;
	}

	public int getLevelColorB() {
		return levelColorB;
	}

	public void setLevelColorB(int levelColorB) {
		this.levelColorB = levelColorB;
	}
}
