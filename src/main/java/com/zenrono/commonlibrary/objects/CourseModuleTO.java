/*
 * A plain pair of a module name and its chapter names, both stored as given.
 */
package com.zenrono.commonlibrary.objects;

import java.util.List;

/**
 * One module of a course as the course detail page lists it: its name and the names of its
 * chapters.
 */
public class CourseModuleTO {

	private String name;
	private List<String> chaptersName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getChaptersName() {
		return chaptersName;
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public void setChaptersName(List<String> chaptersName) {
		this.chaptersName = chaptersName;
	}
}
