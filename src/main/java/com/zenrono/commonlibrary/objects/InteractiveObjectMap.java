package com.zenrono.commonlibrary.objects;

import com.zenrono.commonlibrary.customs.TouchHighlightImageButton;

import java.util.List;

/**
 * Class whose object stores type of an interactive object with the list of
 * image views defining various interactive objects of that type
 * 
 * 
 */
public class InteractiveObjectMap {

	/**
	 * Type of interactive object
	 */
	private InteractiveObjectConstants.Type type;

	/**
	 * List of image views defining various hot spots of interactive object
	 */
	private List<TouchHighlightImageButton> interactiveObjectViews;

	/**
	 * List of page interactive objects
	 */
	private List<InteractiveObject> pageInteractiveObjects;

	/**
	 * The lists are stored by reference and are not copied. Later changes by the caller show
	 * through the getters, and getters hand back the same lists.
	 */
	public InteractiveObjectMap(InteractiveObjectConstants.Type type,
			List<TouchHighlightImageButton> interactiveObjectViews,
			List<InteractiveObject> pageInteractiveObjects) {
		this.type = type;
		this.interactiveObjectViews = interactiveObjectViews;
		this.pageInteractiveObjects = pageInteractiveObjects;
	}

	public InteractiveObjectConstants.Type getType() {
		return type;
	}

	public void setType(InteractiveObjectConstants.Type type) {
		this.type = type;
	}

	public List<TouchHighlightImageButton> getInteractiveObjectViews() {
		return interactiveObjectViews;
	}

	public void setInteractiveObjectViews(
			List<TouchHighlightImageButton> interactiveObjectViews) {
		this.interactiveObjectViews = interactiveObjectViews;
	}

	public List<InteractiveObject> getPageInteractiveObjects() {
		return pageInteractiveObjects;
	}

	public void setPageInteractiveObjects(
			List<InteractiveObject> pageInteractiveObjects) {
		this.pageInteractiveObjects = pageInteractiveObjects;
	}

}
