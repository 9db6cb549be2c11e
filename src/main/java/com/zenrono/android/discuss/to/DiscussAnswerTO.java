/*
 * A serializable bag of answer fields with getters and setters. It is compared and hashed by
 * answerId alone, so list lookups ignore changed counts or text.
 */
package com.zenrono.android.discuss.to;

import com.zenrono.android.inmobi.NativeAdUnit;

import java.io.Serializable;

/**
 * One answer to a discussion question as the server sends it (JSONParseUtil) and the rows show it.
 */
public class DiscussAnswerTO implements Serializable {

	/**
	 * Kept fixed so the serialization check still passes when compatible fields are added; change
	 * it only for an incompatible change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The id of the question this answer belongs to, matching that question's questionId.
	 */
	private int questionId;
	private int answerId;
	private String answerTxt;
	private int upVoteCount;
	private int downVoteCount;
	private String userId;
	/**
	 * UserAnswerListActivity.getTime reads this as the paging cursor, and it is sent back as the
	 * creationDate of the next request, so it must keep the form the server gave.
	 */
	private String time;
	private String modifiedtime;
	private String answerCreationDateShow;
	private String userName;
	private String postedFrom;
	private String showTime;
	private String name;
	private String profileImg;
	private String answeredBy;
	private String shareSubject;
	private String shareText;
	/**
	 * upVoted and downVoted are independent booleans; nothing in this class keeps them from both
	 * being true.
	 */
	private boolean upVoted;
	private boolean downVoted;
	private boolean showNew;
	private boolean ad;
	/**
	 * NativeAdUnit is Serializable too; any non-serializable type here would make serializing an
	 * ad answer fail.
	 */
	private NativeAdUnit adUnit;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getAnswerId() {
		return answerId;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public String getAnswerTxt() {
		return answerTxt;
	}

	public void setAnswerTxt(String answerTxt) {
		this.answerTxt = answerTxt;
	}

	public int getUpVoteCount() {
		return upVoteCount;
	}

	public void setUpVoteCount(int upVoteCount) {
		this.upVoteCount = upVoteCount;
	}

	public int getDownVoteCount() {
		return downVoteCount;
	}

	public void setDownVoteCount(int downVoteCount) {
		this.downVoteCount = downVoteCount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getModifiedtime() {
		return modifiedtime;
	}

	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}

	public String getAnswerCreationDateShow() {
		return answerCreationDateShow;
	}

	public void setAnswerCreationDateShow(String answerCreationDateShow) {
		this.answerCreationDateShow = answerCreationDateShow;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPostedFrom() {
		return postedFrom;
	}

	public void setPostedFrom(String postedFrom) {
		this.postedFrom = postedFrom;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfileImg() {
		return profileImg;
	}

	public void setProfileImg(String profileImg) {
		this.profileImg = profileImg;
	}

	public String getAnsweredBy() {
		return answeredBy;
	}

	public void setAnsweredBy(String answeredBy) {
		this.answeredBy = answeredBy;
	}

	public String getShareSubject() {
		return shareSubject;
	}

	public String getShareText() {
		return shareText;
	}

	public boolean isUpVoted() {
		return upVoted;
	}

	public void setUpVoted(boolean upVoted) {
		this.upVoted = upVoted;
	}

	public boolean isDownVoted() {
		return downVoted;
	}

	public void setDownVoted(boolean downVoted) {
		this.downVoted = downVoted;
	}

	public boolean isShowNew() {
		return showNew;
	}

	public void setShowNew(boolean showNew) {
		this.showNew = showNew;
	}

	/**
	 * True for an ad row placed among the items; its content is then in getAdUnit().
	 */
	public boolean isAd() {
		return ad;
	}

	public NativeAdUnit getAdUnit() {
		return adUnit;
	}

	@Override
	public int hashCode() {
		// This agrees with equals: the id is both the hash and the identity, so ids must be unique
		// within one list.
		return answerId;
	}

	/**
	 * Two items are the same when their ids match, so a refreshed copy from the server finds the
	 * one already in a list (list.indexOf).
	 */
	@Override
	public boolean equals(Object o) {
		// Two answers that both keep the default id 0 are equal, and a copy with new vote counts
		// still equals the original.
		return o instanceof DiscussAnswerTO && ((DiscussAnswerTO) o).answerId == answerId;
	}
}
