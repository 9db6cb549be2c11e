/*
 * Filters the interactive objects of one page's JSON data by type, working on the page data handed
 * to the constructor.
 */
package com.zenrono.reader.manager;

import com.zenrono.commonlibrary.objects.InteractiveObject;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.page.data.JsonPageData;

import java.util.ArrayList;
import java.util.List;

public class JsonPageDataManager {

	private JsonPageData jsonPageData;

	public JsonPageDataManager(JsonPageData jsonPageData) {
		this.jsonPageData = jsonPageData;
	}

	/**
	 * Builds a new list on each call, keeping the page's order and comparing types with ==; a type
	 * that matches nothing gives an empty list.
	 */
	public List<InteractiveObject> getInteractiveObjects(InteractiveObjectConstants.Type type) {
		List<InteractiveObject> pageObjects = jsonPageData
				.getInteractiveObjects();
		List<InteractiveObject> interactiveObjects = new ArrayList<InteractiveObject>();
		for (InteractiveObject interactiveObject : pageObjects) {
			if (interactiveObject.getType() == type) {
				interactiveObjects.add(interactiveObject);
			}
		}
		return interactiveObjects;
	}

}
