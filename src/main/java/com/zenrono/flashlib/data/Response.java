/*
 * Mutable record of one user's answer to one card, naming the project, topic, question and user;
 * the kind of answer is held as RESPONSE_TYPE and stored as its int code.
 */
package com.zenrono.flashlib.data;

/**
 * A user's answer to one flash card: whether the user knew it.
 */
public class Response {

	/** How the user answered a card; the code is what the response table stores. */
	public enum RESPONSE_TYPE {
		DID_NOT_KNEW(0),
		KNEW(1);

		private int code;

		private RESPONSE_TYPE(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Searches the constants in order; any unmatched code falls back to DID_NOT_KNEW, e.g.
		 * getValue(1) gives KNEW but getValue(7) gives DID_NOT_KNEW.
		 */
		public static RESPONSE_TYPE getValue(int code) {
			for (RESPONSE_TYPE type : RESPONSE_TYPE.values()) {
				if (type.getCode() == code) {
					return type;
				}
			}
			return DID_NOT_KNEW;
		}
	}

	private int id;
	private int projectId;
	private String topicId;
	private String questionId;
	private String userId;
	/**
	 * Null until set, unlike the fallback that getValue gives.
	 */
	private RESPONSE_TYPE responseType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public RESPONSE_TYPE getResponseType() {
		return responseType;
	}

	public void setResponseType(RESPONSE_TYPE responseType) {
		this.responseType = responseType;
	}
}
