/*
 * Holds a project id, a user selection and a count, and treats two instances as equal when the
 * project ids and selection codes match.
 */
package com.zenrono.reader.gs.data;

import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

public class ProjectData {
	private int project_id;
	private UserSelection selection;
	private int count; 
	
	
	public int getProject_id() {
		return project_id;
	}
	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}
	public UserSelection getSelection() {
		return selection;
	}
	public void setSelection(UserSelection selection) {
		this.selection = selection;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	@Override
	public boolean equals(Object o) {
		// The count plays no part, so two entries that differ only in count compare equal.
		ProjectData projectData = (ProjectData) o;
		return projectData.project_id == project_id && projectData.selection.getCode() == selection.getCode();
	}
}
