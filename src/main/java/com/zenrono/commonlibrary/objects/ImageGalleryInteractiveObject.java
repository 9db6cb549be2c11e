/*
 * Gallery interactive object that fixes its type through the InteractiveObject constructor and
 * takes a caption, a position string, an image list and a count only through setters.
 */
package com.zenrono.commonlibrary.objects;

import java.util.ArrayList;

/**
 * A gallery of images with a caption; its type is always ImageGallery.
 */
public class ImageGalleryInteractiveObject extends InteractiveObject {

	private String caption;

	private String pos;

	private ArrayList<ImageData> imageDatas;

	/**
	 * Stored as given and not counted from imageDatas, so the caller keeps it in step with the
	 * list.
	 */
	private int imageCount;

	public ImageGalleryInteractiveObject() {
		super(InteractiveObjectConstants.Type.ImageGallery);
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public void setImageDatas(ArrayList<ImageData> imageDatas) {
		this.imageDatas = imageDatas;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}
}
