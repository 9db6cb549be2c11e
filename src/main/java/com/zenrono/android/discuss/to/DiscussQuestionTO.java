/*
 * A serializable bag of question fields, hashed and compared by questionId alone. It is passed
 * whole as the "question" extra when a writer's item is tapped.
 */
package com.zenrono.android.discuss.to;

import com.zenrono.android.inmobi.NativeAdUnit;

import java.io.Serializable;

/**
 * One discussion question as the server sends it (JSONParseUtil) and the rows show it.
 */
public class DiscussQuestionTO implements Serializable {

	/**
	 * Kept fixed so the serialization check still passes when compatible fields are added; change
	 * it only for an incompatible change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The id that answers point back to through DiscussAnswerTO.getQuestionId, and the only basis
	 * of equals and hashCode.
	 */
	private int questionId;
	private String questionTxt;
	private String impAnswerTxt;
	/**
	 * The text id of the group the question sits in, the same kind of value TransferDiscussTO
	 * carries.
	 */
	private String groupId;
	/**
	 * A stored count: it changes only through setAnswerCount or a fresh copy, not when answers are
	 * loaded elsewhere.
	 */
	private int answerCount;
	private int upVoteCount;
	private int downVoteCount;
	private String postedFrom;
	private String showTime;
	private String userId;
	/**
	 * UserQuestionsListActivity.getTime reads this as the cursor for the next, older page of a
	 * writer's questions.
	 */
	private String time;
	private String modifiedtime;
	private String questionCreationDateShow;
	private String questionModifiedDateShow;
	private String userName;
	private String name;
	private String profileImg;
	private String askedBy;
	private String shareSubject;
	private String shareText;
	private boolean upVoted;
	private boolean downVoted;
	private boolean showNew;
	/**
	 * Like the vote flags, this is a plain copy, so a follow made elsewhere shows here only after
	 * setUserFollowing or a fresh copy.
	 */
	private boolean userFollowing;
	private boolean ad;
	/**
	 * NativeAdUnit is Serializable, which lets an ad question travel in an intent extra like any
	 * other question.
	 */
	private NativeAdUnit adUnit;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getQuestionTxt() {
		return questionTxt;
	}

	public void setQuestionTxt(String questionTxt) {
		this.questionTxt = questionTxt;
	}

	public String getImpAnswerTxt() {
		return impAnswerTxt;
	}

	public void setImpAnswerTxt(String impAnswerTxt) {
		this.impAnswerTxt = impAnswerTxt;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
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

	public String getQuestionCreationDateShow() {
		return questionCreationDateShow;
	}

	public void setQuestionCreationDateShow(String questionCreationDateShow) {
		this.questionCreationDateShow = questionCreationDateShow;
	}

	public String getQuestionModifiedDateShow() {
		return questionModifiedDateShow;
	}

	public void setQuestionModifiedDateShow(String questionModifiedDateShow) {
		this.questionModifiedDateShow = questionModifiedDateShow;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getAskedBy() {
		return askedBy;
	}

	public void setAskedBy(String askedBy) {
		this.askedBy = askedBy;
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

	public boolean isUserFollowing() {
		return userFollowing;
	}

	public void setUserFollowing(boolean userFollowing) {
		this.userFollowing = userFollowing;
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
		return questionId;
	}

	/**
	 * Two items are the same when their ids match, so a refreshed copy from the server finds the
	 * one already in a list (list.indexOf).
	 */
	@Override
	public boolean equals(Object o) {
		// A question with 3 answers and a refreshed copy with 4 are equal, so indexOf finds the
		// old entry; two items that both keep the default id 0 are equal too.
		return o instanceof DiscussQuestionTO && ((DiscussQuestionTO) o).questionId == questionId;
	}
}
