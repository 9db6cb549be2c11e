/*
 * Stand-in for com.google.android.youtube.player.YouTubeStandalonePlayer of the YouTube Android Player API
 * (YouTubeAndroidPlayerApi.jar), which no registry serves. It builds the intent that the YouTube app's
 * standalone player answers, and reads the initialization result that the player sends back.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

	static final String ACTION_START_VIDEO = "com.google.android.youtube.api.StandalonePlayerActivity.START_VIDEO";
	static final String EXTRA_INITIALIZATION_RESULT = "com.google.android.youtube.api.StandalonePlayerActivity.INITIALIZATION_RESULT";
	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	private YouTubeStandalonePlayer() {
	}

	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis,
			boolean autoplay, boolean lightboxMode) {
		if (videoId == null) {
			throw new NullPointerException("The videoId cannot be null");
		}
		if (developerKey == null) {
			throw new NullPointerException("The developerKey cannot be null");
		}
		Intent intent = new Intent(ACTION_START_VIDEO);
		intent.setPackage(YOUTUBE_PACKAGE);
		intent.putExtra("app_package", activity.getPackageName());
		intent.putExtra("developer_key", developerKey);
		intent.putExtra("video_id", videoId);
		intent.putExtra("start_time_millis", timeMillis);
		intent.putExtra("autoplay", autoplay);
		intent.putExtra("lightbox_mode", lightboxMode);
		return intent;
	}

	/** The result the player returned; UNKNOWN_ERROR when it names none. */
	public static YouTubeInitializationResult getReturnedInitializationResult(Intent intent) {
		String name = intent == null ? null : intent.getStringExtra(EXTRA_INITIALIZATION_RESULT);
		if (name != null) {
			try {
				return YouTubeInitializationResult.valueOf(name);
			} catch (IllegalArgumentException e) {
			}
		}
		return YouTubeInitializationResult.UNKNOWN_ERROR;
	}
}
