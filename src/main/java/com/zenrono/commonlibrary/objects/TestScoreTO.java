/*
 * Mutable transfer object carrying a book id, a topic id, the user's score and the total score;
 * TestResultActivity uses it both as a lookup query and as the result.
 */
package com.zenrono.commonlibrary.objects;

/**
 * A test score of one topic of a book. A user score of -10000 or below means no attempt is
 * stored.
 */
public class TestScoreTO {

	private String bookId;
	private String topicId;
	/**
	 * Starts at the no-attempt marker, so an object whose score is never set reads as not
	 * attempted; totalScore starts at 0.
	 */
	private double userScore = -10000;
	private double totalScore;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public double getUserScore() {
		return userScore;
	}

	public void setUserScore(double userScore) {
		this.userScore = userScore;
	}

	public double getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(double totalScore) {
		this.totalScore = totalScore;
	}
}
