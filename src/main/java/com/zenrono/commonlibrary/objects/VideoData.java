/*
 * Serializable record for one video entry: caption, video location string, flags for local
 * availability and a complete URL, plus icon name and icon visibility.
 */
package com.zenrono.commonlibrary.objects;

import java.io.Serializable;

public class VideoData implements Serializable {
	private String caption;
	private String video;

	/**
	 * Booleans default to false, so a fresh instance reports the video as not available locally
	 * and without a complete URL.
	 */
	private boolean availableLocally;
	private boolean iconShowFlag;
	private String iconImg;

	private static final long serialVersionUID = 1L;
	/*
	 * true if auth url or signed url available, false otherwise
	 */
	private boolean completeUrlAvailable;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Despite the name, getImage and setImage read and write the video field; there is no separate
	 * image field.
	 */
	public String getImage() {
		return video;
	}

	public void setImage(String image) {
		this.video = image;
	}

	public String getIconImg() {
		return iconImg;
	}

	public void setIconImg(String iconImg) {
		this.iconImg = iconImg;
	}

	public boolean isIconShowFlag() {
		return iconShowFlag;
	}

	public void setIconShowFlag(boolean iconShowFlag) {
		this.iconShowFlag = iconShowFlag;
	}

	public boolean isAvailableLocally() {
		return availableLocally;
	}

	public void setAvailableLocally(boolean availableLocally) {
		this.availableLocally = availableLocally;
	}

	public boolean isCompleteUrlAvailable() {
		return completeUrlAvailable;
	}

	public void setCompleteUrlAvailable(boolean completeUrlAvailable) {
		this.completeUrlAvailable = completeUrlAvailable;
	}

}
