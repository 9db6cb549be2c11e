/*
 * Serializable holder pairing one discussion question with the list of its answers, read and
 * written through plain accessors.
 */
package com.zenrono.android.discuss.to;

import java.io.Serializable;
import java.util.List;

public class DiscussTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private DiscussQuestionTO questionTO;
	/**
	 * The list is stored and returned as given, so callers share the same list with this object.
	 */
	private List<DiscussAnswerTO> answerTO;

	public DiscussQuestionTO getQuestionTO() {
		return questionTO;
	}
	public void setQuestionTO(DiscussQuestionTO questionTO) {
		this.questionTO = questionTO;
	}
	public List<DiscussAnswerTO> getAnswerTO() {
		return answerTO;
	}
	public void setAnswerTO(List<DiscussAnswerTO> answerTO) {
		this.answerTO = answerTO;
	}

}
