/*
 * Shows one video of a lesson pager as a poster and a caption, and on a tap swaps the poster for
 * an inline VideoView. play picks the source in a fixed order. A YouTube type or link is handed to
 * the host activity's video gallery, and a file in the chapter's videos folder is served by a
 * local MyServer. A full http(s) path is used as it is, and anything else is joined onto the
 * content server's user files path with the course's user and project ids. The host must be an
 * HTMLBookActivity, whose intent supplies the book id and the stored book, and the server lives
 * from one play until the next play or until the view is destroyed.
 */
package com.zenrono.htmllibrary.gs.adapter;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.weldavio.HTMLListTopicFragment;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.videoserver.MyServer;
import com.zenrono.videoserver.VideoDecoder;

import java.io.File;
import java.util.ArrayList;

/**
 * One page of a video lesson's pager (arguments path, imagePath, caption, type): the video's
 * picture and caption; a tap plays it in place, from the chapter's videos folder through the local
 * video server, else from the course's video address, or, for a YouTube video, in the YouTube
 * player.
 */
public class VideoContentFragment extends Fragment {

	/**
	 * Root for videos that are not on the device; play appends userId/projectId/videos/path to it.
	 */
	private static final String WEB_VIDEO_PATH = "http://content.example/user_files/";

	/**
	 * Null when the fragment was made by the empty constructor, as happens when the system
	 * re-creates it; play then takes the ids from the intent's StoreBook.
	 */
	private HTMLListTopicFragment topicFragment;
	private VideoView videoView;
	private View posterLayout;
	/**
	 * The local server of the video now playing; at most one runs, because each local play stops
	 * the previous one first.
	 */
	private MyServer server;

	public VideoContentFragment() {
	}

	public VideoContentFragment(HTMLListTopicFragment topicFragment, int position) {
		this.topicFragment = topicFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_content_fragment, container, false);
		videoView = (VideoView) view.findViewById(R.id.videoContentView);
		posterLayout = view.findViewById(R.id.videoPosterLayout);
		// path is final because the click listener reads it later.
		final String path = getArguments().getString("path");
		String imagePath = getArguments().getString("imagePath");
		((TextView) view.findViewById(R.id.videoCaptionTxt)).setText(getArguments().getString("caption"));
		if (imagePath != null) {
			((ImageView) view.findViewById(R.id.videoPosterImg))
					.setImageBitmap(BitmapFactory.decodeFile(chapterRoot() + "/images/" + imagePath));
		}
		posterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// type is read from the arguments at click time, unlike path, which was captured
				// when the view was made.
				play(path, getArguments().getString("type"));
			}
		});
		return view;
	}

	private String chapterRoot() {
		// The cast assumes the host is an HTMLBookActivity; the book id comes from its launching
		// intent.
		String bookId = ((HTMLBookActivity) getActivity()).getIntent().getStringExtra("current_open_book_book_id");
		return FileUtils.getRootPathOfChapterWithoutZip(FileUtils.getRootPathOfChapter(getActivity(), bookId));
	}

	private void play(String path, String type) {
		if (path == null) {
			return;
		}
		// Any one of the three checks is enough: a video typed youtube, or a path that contains
		// either YouTube host, goes to the gallery player instead of the VideoView.
		if ("youtube".equalsIgnoreCase(type) || path.contains("youtube.com") || path.contains("youtu.be")) {
			VideoData video = new VideoData();
			video.setImage(path);
			video.setCompleteUrlAvailable(true);
			ArrayList<VideoData> videos = new ArrayList<VideoData>();
			videos.add(video);
			((HTMLBookActivity) getActivity()).videoGalleryInteractiveObjectClicked(videos);
			return;
		}
		File local = new File(chapterRoot() + "/videos/" + path);
		String source;
		if (local.exists()) {
			stopServer();
			try {
				VideoDecoder.context = getActivity();
				server = new MyServer();
				server.start();
				source = server.getURL(local.getPath());
			} catch (Exception e) {
				LoginLibUtils.printException(e);
				return;
			}
		} else if (path.startsWith("http://") || path.startsWith("https://")) {
			source = path;
		} else {
			// The course's ids come from the lesson view, or from the chapter after a restore.
			StoreBook book = getActivity().getIntent().getParcelableExtra("storeBook");
			String userId = topicFragment != null ? topicFragment.getUserId() : book.getUserID();
			String projectId = topicFragment != null ? topicFragment.getProjectId() : book.getProjectID();
			source = WEB_VIDEO_PATH + userId + "/" + projectId + "/videos/" + path;
		}
		// The poster is hidden and the player is shown with its controls only after a source has
		// been found.
		posterLayout.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		videoView.setMediaController(new MediaController(getActivity()));
		videoView.setVideoPath(source);
		videoView.start();
	}

	public void pauseVideo() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}

	/**
	 * The video takes the given width and height; a height of 0 keeps it at 0.56 of the width.
	 */
	public void maintainAspectRatio(int width, int height) {
		if (videoView == null) {
			return;
		}
		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		params.width = width;
		// With width 1000 and height 0 the height becomes 560; any positive height is used as
		// given.
		params.height = height > 0 ? height : (int) (width * 0.56f);
		// Centering applies only when the parent gives frame layout params.
		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = android.view.Gravity.CENTER;
		}
		videoView.setLayoutParams(params);
	}

	private void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Playback is paused and the server is stopped before the view goes, so no server outlives
		// the page.
		pauseVideo();
		stopServer();
		super.onDestroyView();
	}
}
