/*
 * A plain holder for one sub category: its name, id, two image paths and the ids of the courses
 * under it, all stored as given with no checks.
 */
package com.zenrono.bookstore.to;

import java.util.ArrayList;

/**
 * One selectable sub category: its id is what the selection stores; the grey image shows until it
 * is picked, the normal (coloured) one after.
 */
public class FirstTimeStoreSubCategory {

	private String name;
	private int id;
	private String greyImagePath;
	private String normalImagePath;
	/**
	 * Boxed integers, null until set.
	 */
	private ArrayList<Integer> courseIds;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGreyImagePath() {
		return greyImagePath;
	}

	public void setGreyImagePath(String greyImagePath) {
		this.greyImagePath = greyImagePath;
	}

	public String getNormalImagePath() {
		return normalImagePath;
	}

	public void setNormalImagePath(String normalImagePath) {
		this.normalImagePath = normalImagePath;
	}

	public ArrayList<Integer> getCourseIds() {
		return courseIds;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so changes made through either reference show in
	 * both.
	 */
	public void setCourseIds(ArrayList<Integer> courseIds) {
		this.courseIds = courseIds;
	}
}
