/*
 * Wraps a lesson's list of VideoContentData so the whole list can be written and read as one
 * object.
 */
package com.zenrono.loginlibrary.gs.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * All videos of a lesson. Written and read with Gson, so the field name "videoList" is the JSON
 * key.
 */
public class CompleteVideoContentData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until it is set or the JSON supplies it.
	 */
	private ArrayList<VideoContentData> videoList;

	public ArrayList<VideoContentData> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<VideoContentData> videoList) {
		this.videoList = videoList;
	}
}
