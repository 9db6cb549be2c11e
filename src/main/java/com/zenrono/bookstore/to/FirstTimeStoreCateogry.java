/*
 * A plain holder for one top-level category: its name, an id and its list of sub categories, all
 * stored as given with no checks.
 */
package com.zenrono.bookstore.to;

import java.util.ArrayList;

/**
 * A top-level category of the first-time category screen (getUserFirstCategoryShow), with the sub
 * categories the user picks from.
 */
public class FirstTimeStoreCateogry {

	private String name;
	private int id;
	private ArrayList<FirstTimeStoreSubCategory> subCategories;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<FirstTimeStoreSubCategory> getSubCategories() {
		return subCategories;
	}

	/**
	 * The list is kept by reference, so later changes by the caller show here.
	 */
	public void setSubCategories(ArrayList<FirstTimeStoreSubCategory> subCategories) {
		this.subCategories = subCategories;
	}
}
