/*
 * newInstance keeps the lesson, its neighbours and hasTest in fields, inflates the layout and puts
 * a TopicWebView into its topic frame. It then has loadLesson build the whole page as one HTML
 * string and load it, and lays the nugget overlay over the page. newVideoInstance runs the same
 * path, then parses the lesson's video JSON with Gson and shows a JazzyViewPager of the videos,
 * pausing the video on the page left behind. Links and selections in the page reach the activity
 * through LessonBridge, whose overrideBack writes the two back-key fields that the getters expose.
 * resetHeight and setViewForPortait are public so the layout can be redone after a turn of the
 * screen.
 */
package com.weldavio;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.htmllibrary.R;
import com.zenrono.htmllibrary.adapter.VideoGalleryPageAdapter;
import com.zenrono.htmllibrary.gs.adapter.VideoContentFragment;
import com.zenrono.htmllibrary.gs.view.NuggetView;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.gs.data.CompleteVideoContentData;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSNugget;
import com.zenrono.loginlibrary.gs.data.GSTopic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the view of one lesson for HTMLBookActivity (it is never added to a FragmentManager):
 * the lesson's topics, read from the chapter's topic store, on one page in a web view whose base
 * is the unzipped chapter folder, with the user's highlights and notes marked again, the lesson's
 * nuggets over it, links to the lessons before and after (or the chapters), and, for a video
 * lesson, the pager of its videos above. The page talks back through the "Android" bridge.
 */
public class HTMLListTopicFragment {

	/** The topic whose highlights and notes the page shows: HTMLBookActivity opens each lesson on topic 0. */
	private static final int PAGE_TOPIC_ID = 0;

	public float portraitTranslationY;
	public float viewPagerScaleX = 1f;
	/**
	 * Set by setViewForPortait to the portrait height of the video pager; it stays 0 for a lesson
	 * without videos.
	 */
	public int initialMargin;

	private HTMLBookActivity activity;
	private String bookId;
	private GSLesson lesson, previousLesson, nextLesson;
	private boolean hasTest;
	private String userId, projectId;
	private TopicWebView webView;
	private JazzyViewPager videoViewPager;
	/**
	 * The position of the video page shown last. The page listener pauses that page's video before
	 * recording the new position, and it starts at 0, the pager's first page.
	 */
	private int previousPage;
	/**
	 * Written by the page through LessonBridge.overrideBack on the bridge's thread and read
	 * through isOverrideBack and getOverrideBackFunction.
	 */
	private boolean overrideBack;
	private String overrideBackFunction;

	public HTMLListTopicFragment() {
	}

	/**
	 * Stores the lesson and its neighbours before loadLesson runs, because loadLesson and
	 * navigation read them to build the page and its links.
	 */
	public View newInstance(String bookId, HTMLBookActivity activity, GSLesson current, GSLesson previous,
			GSLesson next, View scrollBar, boolean hasTest, RelativeLayout scrollBarCutLayout, View scrollParent) {
		this.bookId = bookId;
		this.activity = activity;
		this.lesson = current;
		this.previousLesson = previous;
		this.nextLesson = next;
		this.hasTest = hasTest;
		// The layout is inflated without a parent, so its layout params are set by hand to fill
		// whatever it is added to.
		View view = View.inflate(activity, R.layout.html_topic_fragment, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout webViewLayout = (FrameLayout) view.findViewById(R.id.topicWebViewLayout);
		webView = new TopicWebView(activity, scrollBar, scrollParent);
		webViewLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// webView must exist before this call, because loadLesson configures it and loads the page
		// into it.
		loadLesson();
		GSTopic nuggets = lessonNuggets();
		// A NuggetView is added only when the lesson's topics have nuggets. It is added after the
		// web view in the same FrameLayout, so it is drawn on top.
		if (nuggets.getgsNugget().size() > 0) {
			webViewLayout.addView(new NuggetView(activity, nuggets));
		}
		return view;
	}

	public View newVideoInstance(String bookId, HTMLBookActivity activity, GSLesson current, GSLesson previous,
			GSLesson next, View scrollBar, boolean hasTest, RelativeLayout scrollBarCutLayout, View scrollParent,
			String userId, String projectId) {
		// These two are set before newInstance so that they are in place for the getters as soon
		// as the view exists.
		this.userId = userId;
		this.projectId = projectId;
		View view = newInstance(bookId, activity, current, previous, next, scrollBar, hasTest, scrollBarCutLayout,
				scrollParent);
		CompleteVideoContentData videoData = null;
		// A lesson without video JSON skips parsing. An empty string also yields null from Gson,
		// which the check below catches.
		if (current.getVideoJson() != null) {
			videoData = new Gson().fromJson(current.getVideoJson(), CompleteVideoContentData.class);
		}
		// When there is no video list, or the list is empty, the pager stays in its default state
		// and the plain lesson view is returned.
		if (videoData == null || videoData.getVideoList() == null || videoData.getVideoList().isEmpty()) {
			return view;
		}
		videoViewPager = (JazzyViewPager) view.findViewById(R.id.videoViewPager);
		// Each lesson's pager gets an id of its own, the container its video pages are added to.
		videoViewPager.setId(View.generateViewId());
		videoViewPager.setVisibility(View.VISIBLE);
		// The video pages are managed by the activity's support FragmentManager, inside the pager
		// whose id was just made unique.
		videoViewPager.setAdapter(new VideoGalleryPageAdapter(videoViewPager, activity.getSupportFragmentManager(),
				videoData, bookId, activity, this));
		// On each selection, the page that was showing is paused if it is a VideoContentFragment,
		// and then the new position is remembered. For example, a swipe from page 0 to page 1
		// pauses page 0 and stores 1.
		videoViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Object shown = videoViewPager.getmObjs().get(previousPage);
				if (shown instanceof VideoContentFragment) {
					((VideoContentFragment) shown).pauseVideo();
				}
				previousPage = position;
			}
		});
		// Sizes the pager for portrait now that videoViewPager is set; setViewForPortait does
		// nothing while it is null.
		setViewForPortait();
		return view;
	}

	/**
	 * The lesson's topics, each in a div of its own, in the order of the lesson.
	 */
	private void loadLesson() {
		// The unzipped chapter folder. Both the REL_BASE replacement and the page's base URL point
		// into it, so relative links resolve against the chapter's files.
		String root = FileUtils.getRootPathOfChapterWithoutZip(FileUtils.getRootPathOfChapter(activity, bookId));
		StringBuilder topics = new StringBuilder();
		ArrayList<GSTopic> topicArray = lesson.getTopicArray();
		// A null topic list gives a page with no topic divs, only the navigation.
		for (int i = 0; topicArray != null && i < topicArray.size(); i++) {
			GSTopic topic = topicArray.get(i);
			// A topic without content is first handed to the activity to load from the database.
			// If its content is still null afterwards, its div stays empty.
			if (topic.getTopicContent() == null) {
				activity.getTopicFromDatabase(topic);
			}
			String content = topic.getTopicContent() == null ? "" : topic.getTopicContent();
			content = content.replace("IMG_BASE/", "file:///android_asset/").replace("REL_BASE", "file://" + root);
			// The index i goes into both the id and the data-topic attribute; the third topic, for
			// example, becomes zr-topic-2 with data-topic 2.
			topics.append("<div class=\"zr-topic\" id=\"zr-topic-").append(i).append("\" data-topic=\"").append(i)
					.append("\">").append(content).append("</div>");
		}
		// The lesson's index in the book's lesson list, found by equals, and -1 if the lesson is
		// not in it. It is passed with PAGE_TOPIC_ID to fetch the saved highlights and notes.
		int position = activity.bookContent.getLessonList().indexOf(lesson);
		// The saved highlights and notes become the page globals zrHighlights and zrNotes,
		// declared in the head before the body is parsed. jsonOrEmpty keeps that script line valid
		// JavaScript when the activity returns nothing.
		String page = "<!DOCTYPE html><html><head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<link rel=\"stylesheet\" href=\"file:///android_asset/reader/lesson.css\">"
				+ "<script src=\"file:///android_asset/reader/lesson.js\"></script>"
				+ "<script>var zrHighlights = " + jsonOrEmpty(activity.getAllHighlightsForTopic(position, PAGE_TOPIC_ID))
				+ "; var zrNotes = " + jsonOrEmpty(activity.getAllNotesForTopic(position, PAGE_TOPIC_ID)) + ";</script>"
				+ "</head><body>" + topics + navigation() + "</body></html>";

		// JavaScript and file access are switched on before the page loads, because the page runs
		// lesson.js from the assets and reads the chapter's files.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// The bridge is registered as Android, the name the navigation links call; renaming it
		// breaks every link.
		webView.addJavascriptInterface(new LessonBridge(), "Android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages outside the chapter open in the web page popup.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// The page is not navigated; the popup shows the address instead.
					activity.htmlInteractiveObjectClicked(url);
					return true;
				}
				// Any other address, such as a chapter file or a javascript: link, is left to this
				// web view.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The page height is known only once loading finishes, so the scroll bar is sized
				// here.
				webView.setScrollBarHeight();
			}
		});
		// The trailing slash makes the chapter folder the base directory, so relative paths in the
		// topics resolve inside it.
		webView.loadDataWithBaseURL("file://" + root + "/", page, "text/html", "UTF-8", null);
	}

	private static String jsonOrEmpty(String json) {
		// For example, null or "  " gives "[]"; any other text passes through unchecked.
		return json == null || json.trim().length() == 0 ? "[]" : json;
	}

	/**
	 * Links to the lesson before and after this one; at either end of the chapter, to the chapter
	 * before or after it, and, when the chapter has a test, to the test.
	 */
	private String navigation() {
		// Lesson titles are HTML-escaped because they go into markup; the chapter and test labels
		// come from string resources and go in as they are.
		StringBuilder nav = new StringBuilder("<div class=\"zr-nav\">");
		if (previousLesson != null) {
			nav.append(link("previousTopic", "&lsaquo; " + TextUtils.htmlEncode(previousLesson.getLessonTitle())));
		} else {
			nav.append(link("previousChapter", activity.getString(R.string.previous_chapter)));
		}
		if (nextLesson != null) {
			nav.append(link("nextTopic", TextUtils.htmlEncode(nextLesson.getLessonTitle()) + " &rsaquo;"));
		} else {
			if (hasTest) {
				nav.append(link("startTest", activity.getString(R.string.start_test)));
			}
			nav.append(link("nextChapter", activity.getString(R.string.next_chapter)));
		}
		return nav.append("</div>").toString();
	}

	/**
	 * Builds an anchor whose href calls the bridge method of the same name. link("nextTopic", t),
	 * for example, gives class zr-nav-nextTopic and href javascript:Android.nextTopic(), so
	 * bridgeCall must name a LessonBridge method.
	 */
	private static String link(String bridgeCall, String text) {
		return "<a class=\"zr-nav-" + bridgeCall + "\" href=\"javascript:Android." + bridgeCall + "()\">" + text
				+ "</a>";
	}

	/**
	 * All the nuggets of the lesson's topics, for the nugget list over the page.
	 */
	private GSTopic lessonNuggets() {
		// Nuggets are gathered in topic order into one GSTopic built here, the type NuggetView
		// takes; topics with no nugget list are skipped.
		ArrayList<GSNugget> nuggets = new ArrayList<GSNugget>();
		if (lesson.getTopicArray() != null) {
			for (GSTopic topic : lesson.getTopicArray()) {
				if (topic.getgsNugget() != null) {
					nuggets.addAll(topic.getgsNugget());
				}
			}
		}
		GSTopic holder = new GSTopic();
		holder.setgsNugget(nuggets);
		return holder;
	}

	public TopicWebView getEulaWebView() {
		return webView;
	}

	/**
	 * Null for a lesson without videos and before newVideoInstance has set it.
	 */
	public JazzyViewPager getVideoViewPager() {
		return videoViewPager;
	}

	public int getPreviousPage() {
		return previousPage;
	}

	public boolean isOverrideBack() {
		return overrideBack;
	}

	/**
	 * While the page keeps the back key, this holds "javascript:" plus the page's function name,
	 * ready to load as a URL; otherwise it is null.
	 */
	public String getOverrideBackFunction() {
		return overrideBackFunction;
	}

	public String getUserId() {
		return userId;
	}

	public String getProjectId() {
		return projectId;
	}

	/**
	 * After a turn of the screen the page is laid out again and its scroll bar sized anew.
	 */
	public void resetHeight() {
		// The relayout is requested first, and the bar sizing is posted to run later on the UI
		// thread rather than measured at once against the old height.
		webView.requestLayout();
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.setScrollBarHeight();
			}
		});
	}

	/**
	 * The portrait layout of a video lesson: the videos on top at 0.56 of the screen width (close
	 * to 16:9), the page under them for a video lesson, no page for a video-only lesson.
	 */
	public void setViewForPortait() {
		// A lesson without videos has no pager to lay out.
		if (videoViewPager == null) {
			return;
		}
		int displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
		// For example, a 1080-pixel-wide screen gives a pager 604 pixels high: 1080 × 0.56 =
		// 604.8, truncated by the cast.
		videoViewPager.getLayoutParams().height = (int) (displayWidth * 0.56f);
		videoViewPager.requestLayout();
		// Translation and scale go back to 0 and 1, undoing any transform set on the pager
		// elsewhere.
		videoViewPager.setTranslationY(0);
		videoViewPager.setScaleX(1);
		videoViewPager.setScaleY(1);
		webView.setVisibility(lesson.getActionType() == OpenAction.OPEN_VIDEO_ONLY ? View.GONE : View.VISIBLE);
		// Records the pager height just set, 604 in the example above.
		initialMargin = videoViewPager.getLayoutParams().height;
	}

	/**
	 * What the lesson page calls as "Android". Calls arrive on the bridge's thread and are passed
	 * to the reader on its UI thread.
	 */
	public class LessonBridge {

		private void onUi(Runnable runnable) {
			activity.runOnUiThread(runnable);
		}

		@JavascriptInterface
		public void saveHighlight(final String htmlData) {
			onUi(new Runnable() {
				public void run() {
					activity.saveHighlight(htmlData);
				}
			});
		}

		@JavascriptInterface
		public void makeNote(final String htmlData) {
			onUi(new Runnable() {
				public void run() {
					activity.initiateNoteMaking(htmlData);
				}
			});
		}

		@JavascriptInterface
		public void setScore(final int score) {
			onUi(new Runnable() {
				public void run() {
					activity.setScore(score);
				}
			});
		}

		@JavascriptInterface
		public void loadAppLink(final String json) {
			onUi(new Runnable() {
				public void run() {
					activity.loadAppLink(json);
				}
			});
		}

		@JavascriptInterface
		public void nextTopic() {
			// Called directly, not through onUi, so loadNextTopic runs on the bridge's thread; the
			// same holds for previousTopic, beginClicked and scoreBoardLoaded.
			activity.loadNextTopic();
		}

		@JavascriptInterface
		public void previousTopic() {
			activity.loadPreviousTopic();
		}

		@JavascriptInterface
		public void nextChapter() {
			onUi(new Runnable() {
				public void run() {
					activity.goToNextChapter();
				}
			});
		}

		@JavascriptInterface
		public void previousChapter() {
			onUi(new Runnable() {
				public void run() {
					activity.goToPreviousChapter();
				}
			});
		}

		@JavascriptInterface
		public void startTest() {
			onUi(new Runnable() {
				public void run() {
					activity.startTestForStudy(false);
				}
			});
		}

		@JavascriptInterface
		public void htmlClicked(final String link) {
			onUi(new Runnable() {
				public void run() {
					activity.htmlInteractiveObjectClicked(link);
				}
			});
		}

		/**
		 * [{"image", "caption"}]: the first image opens alone.
		 */
		@JavascriptInterface
		public void imageClicked(String json) {
			// images gives null on malformed JSON, and an empty array opens nothing.
			final ArrayList<ImageData> images = images(json);
			if (images != null && images.size() > 0) {
				onUi(new Runnable() {
					public void run() {
						activity.imageInteractiveObjectClicked(images.get(0));
					}
				});
			}
		}

		/**
		 * [{"image", "caption"}, ...]: the images open in the gallery.
		 */
		@JavascriptInterface
		public void imageGalleryClicked(String json) {
			final ArrayList<ImageData> images = images(json);
			// Unlike imageClicked, an empty list is still passed to the gallery.
			if (images != null) {
				onUi(new Runnable() {
					public void run() {
						activity.imageGalleryInteractiveObjectClicked(images);
					}
				});
			}
		}

		/**
		 * [{"video", "caption", "complete"?}, ...]: a "complete" entry is a full address.
		 */
		@JavascriptInterface
		public void videoGalleryClicked(String json) {
			try {
				// A malformed array or an entry without "video" throws JSONException, and then no
				// video opens at all. A missing caption becomes the empty string.
				JSONArray array = new JSONArray(json);
				final ArrayList<VideoData> videos = new ArrayList<VideoData>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					VideoData video = new VideoData();
					// The video's address is stored through setImage.
					video.setImage(item.getString("video"));
					video.setCaption(item.optString("caption"));
					// Only the key's presence counts; its value is never read.
					if (item.has("complete")) {
						video.setAvailableLocally(false);
						video.setCompleteUrlAvailable(true);
					}
					videos.add(video);
				}
				onUi(new Runnable() {
					public void run() {
						activity.videoGalleryInteractiveObjectClicked(videos);
					}
				});
			} catch (JSONException e) {
				LoginLibUtils.printException(e);
			}
		}

		@JavascriptInterface
		public void playLocalVideo(final String name) {
			onUi(new Runnable() {
				public void run() {
					activity.playLocalVideo(name);
				}
			});
		}

		@JavascriptInterface
		public void playServerVideo(final String url) {
			onUi(new Runnable() {
				public void run() {
					activity.playServerVideo(url);
				}
			});
		}

		@JavascriptInterface
		public void beginClicked() {
			activity.beginClicked();
		}

		@JavascriptInterface
		public void scoreBoardLoaded() {
			activity.scoreBoardLoaded();
		}

		/**
		 * The page takes the back key while it names a function for it; an empty name gives it back.
		 */
		@JavascriptInterface
		public void overrideBack(String function) {
			// null and "" release the back key. For example, "closePopup()" gives
			// overrideBackFunction "javascript:closePopup()".
			overrideBack = function != null && function.length() > 0;
			overrideBackFunction = overrideBack ? "javascript:" + function : null;
		}

		/**
		 * Parses the list into ImageData in array order. Any JSON error, including an entry
		 * without "image", is printed and gives null for the whole list, so callers must check for
		 * null.
		 */
		private ArrayList<ImageData> images(String json) {
			try {
				JSONArray array = new JSONArray(json);
				ArrayList<ImageData> images = new ArrayList<ImageData>();
				for (int i = 0; i < array.length(); i++) {
					ImageData image = new ImageData();
					image.setImage(array.getJSONObject(i).getString("image"));
					image.setCaption(array.getJSONObject(i).optString("caption"));
					images.add(image);
				}
				return images;
			} catch (JSONException e) {
				LoginLibUtils.printException(e);
				return null;
			}
		}
	}
}
