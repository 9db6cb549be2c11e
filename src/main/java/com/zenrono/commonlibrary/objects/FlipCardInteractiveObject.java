/*
 * Flashcard hotspot tagged FlipCard, storing a question, an answer and a position string as plain
 * text alongside the inherited placement fields.
 */
package com.zenrono.commonlibrary.objects;

public class FlipCardInteractiveObject extends InteractiveObject {

	/**
	 * All three strings stay null until their setters are called.
	 */
	private String ques;
	private String pos;
	private String ans;

	public FlipCardInteractiveObject() {
		super(InteractiveObjectConstants.Type.FlipCard);
	}

	public String getQues() {
		return ques;
	}

	public void setQues(String ques) {
		this.ques = ques;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getAns() {
		return ans;
	}

	public void setAns(String ans) {
		this.ans = ans;
	}

}
