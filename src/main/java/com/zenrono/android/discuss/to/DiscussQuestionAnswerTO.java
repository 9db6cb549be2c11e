/*
 * Serializable pair of one discussion answer and its question, whose equality depends only on the
 * answer's id.
 */
package com.zenrono.android.discuss.to;

import java.io.Serializable;

public class DiscussQuestionAnswerTO implements Serializable {

	private static final long serialVersionUID = -3462798294750446345L;
	private DiscussAnswerTO discussAnswerTO;
	private DiscussQuestionTO discussQuestionTO;

	public DiscussAnswerTO getDiscussAnswerTO() {
		return discussAnswerTO;
	}

	public void setDiscussAnswerTO(DiscussAnswerTO discussAnswerTO) {
		this.discussAnswerTO = discussAnswerTO;
	}

	public DiscussQuestionTO getDiscussQuestionTO() {
		return discussQuestionTO;
	}

	public void setDiscussQuestionTO(DiscussQuestionTO discussQuestionTO) {
		this.discussQuestionTO = discussQuestionTO;
	}

	/**
	 * Returning one constant puts every instance in the same hash bucket, so any two objects that
	 * equals treats as equal also share a hash code.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Two pairs are equal when their answers' ids compare equal with ==. The question part is
		// ignored, and both objects need an answer set.
		return ((DiscussQuestionAnswerTO) o).getDiscussAnswerTO()
				.getAnswerId() == this.getDiscussAnswerTO().getAnswerId();
	}
}
