/*
 * Interactive object holding a video file reference with its title, description, position string
 * and an icon width limit; the InteractiveObject constructor fixes the type.
 */
package com.zenrono.commonlibrary.objects;

/**
 * A video of the chapter; its type is always Video.
 */
public class VideoInteractiveObject extends InteractiveObject {

	private String videoTitle;

	private String videoDesc;

	private String pos;

	private String video;

	/**
	 * Stays 0 when setIconMaxWidth is never called.
	 */
	private float iconMaxWidth;

	public VideoInteractiveObject() {
		super(InteractiveObjectConstants.Type.Video);
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setIconMaxWidth(float iconMaxWidth) {
		this.iconMaxWidth = iconMaxWidth;
	}
}
