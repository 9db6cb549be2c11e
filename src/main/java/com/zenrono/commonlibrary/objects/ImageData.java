/*
 * Serializable holder pairing an image file name with its caption; values are set and read back
 * unchanged.
 */
package com.zenrono.commonlibrary.objects;

import java.io.Serializable;

/**
 * An image of a lesson or question (file name under the chapter's images folder) with its
 * caption. Serializable, so lists of it travel as Intent extras.
 */
public class ImageData implements Serializable {

	/**
	 * Kept fixed so serialized ImageData lists stay readable between builds; changing it makes
	 * earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String caption;
	private String image;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
