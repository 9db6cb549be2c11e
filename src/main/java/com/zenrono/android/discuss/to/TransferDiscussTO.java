/*
 * A plain serializable pair carried between screens; it has no equals, so two copies with the same
 * groupId still compare by identity.
 */
package com.zenrono.android.discuss.to;

import java.io.Serializable;

/**
 * One discussion header handed from the course home to the discussion screen: the category's name
 * and the group id whose questions it shows.
 */
public class TransferDiscussTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String groupId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
