/*
 * YouTube video hotspot tagged YVideo, adding a title, URL, description, position string and
 * maximum icon width to the shared InteractiveObject fields.
 */
package com.zenrono.commonlibrary.objects;

public class YouTubeVideoInteractiveObject extends InteractiveObject {

	private String videoTitle;

	private String youtubeUrl;

	private String videoDesc;

	private String pos;

	private float iconMaxWidth;

	public YouTubeVideoInteractiveObject() {
		super(InteractiveObjectConstants.Type.YVideo);
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoDesc() {
		return videoDesc;
	}

	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getYoutubeUrl() {
		return youtubeUrl;
	}

	/**
	 * The setter is named setYouTubeUrl while the getter is getYoutubeUrl, so callers must use the
	 * differing capitalization.
	 */
	public void setYouTubeUrl(String youtubeUrl) {
		this.youtubeUrl = youtubeUrl;
	}

	/**
	 * These overrides read and write the inherited protected fields directly, just as the base
	 * accessors do, so behavior is the same for this type.
	 */
	@Override
	public boolean isIconShowFlag() {
		return iconShowFlag;
	}

	@Override
	public void setIconShowFlag(boolean iconShowFlag) {
		this.iconShowFlag = iconShowFlag;
	}

	@Override
	public String getIconImg() {
		return iconImg;
	}

	@Override
	public void setIconImg(String iconImg) {
		this.iconImg = iconImg;
	}

	public float getIconMaxWidth() {
		return iconMaxWidth;
	}

	public void setIconMaxWidth(float iconMaxWidth) {
		this.iconMaxWidth = iconMaxWidth;
	}
	
	

}
