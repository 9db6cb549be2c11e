/*
 * A plain holder for one store category: the name and id come through setters, and the child nodes
 * and course ids go in lists that the constructor creates empty. Callers fill those lists through
 * the getters, which return the lists themselves. hasNextSet is set on its own and is not derived
 * from nextSet.
 */
package com.zenrono.android.bookstore.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the store hierarchy (getStoreHierarchy): its child categories in nextSet and the ids of
 * the courses filed under it.
 */
public class StoreCategoryTO {

	private String name;
	private int categoryId;
	private boolean hasNextSet;
	private ArrayList<StoreCategoryTO> nextSet;
	private List<Integer> courses;

	public StoreCategoryTO() {
		nextSet = new ArrayList<StoreCategoryTO>();
		courses = new ArrayList<Integer>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public ArrayList<StoreCategoryTO> getNextSet() {
		return nextSet;
	}

	public boolean isHasNextSet() {
		return hasNextSet;
	}

	public void setHasNextSet(boolean hasNextSet) {
		this.hasNextSet = hasNextSet;
	}

	public List<Integer> getCourses() {
		return courses;
	}
}
