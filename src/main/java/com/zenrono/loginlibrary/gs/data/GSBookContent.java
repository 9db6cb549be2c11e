/*
 * Holds the ordered lessons of one chapter so they travel together as a single Serializable
 * object.
 */
package com.zenrono.loginlibrary.gs.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The lessons of one chapter for one selection (study, revise or test). Passed between screens
 * as the Serializable extra "bookContent".
 */
public class GSBookContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so the getter returns null only if setLessonList was given null.
	 */
	private ArrayList<GSLesson> lessonList = new ArrayList<GSLesson>();

	public ArrayList<GSLesson> getLessonList() {
		return lessonList;
	}

	public void setLessonList(ArrayList<GSLesson> lessonList) {
		this.lessonList = lessonList;
	}
}
