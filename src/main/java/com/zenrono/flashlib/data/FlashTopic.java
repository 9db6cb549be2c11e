/*
 * Mutable holder of a flash-card topic's id, its project id and its display name, all strings,
 * with plain accessors.
 */
package com.zenrono.flashlib.data;

/**
 * A topic (lesson) of a project that has flash cards.
 */
public class FlashTopic {

	private String topicId;
	private String projectId;
	private String topicName;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
}
