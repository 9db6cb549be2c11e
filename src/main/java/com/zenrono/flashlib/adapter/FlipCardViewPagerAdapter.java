/*
 * Supplies ViewPager pages for a list of questions plus one closing card after the last question.
 * Each question page inflates a flipper that holds a question face and an answer face. Each face
 * is a WebView that shows the text inside an asset HTML template, with relative paths resolved
 * against a per-project file path. A wrapping layout turns short taps into a card flip, which also
 * swaps the activity's seek bar and check-box panel. When a Question's text is empty it is
 * reloaded through QuestionManager. The two WebView fields hold only the most recently built
 * faces, and destroyItem frees those.
 */
package com.zenrono.flashlib.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.zenrono.flashlib.R;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.commonlibrary.activity.AnimationFactory;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.flashlib.utils.FlipCardViewUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;

@SuppressLint("NewApi")
public class FlipCardViewPagerAdapter extends PagerAdapter {
	private List<Question> questions;
	private FlipCardActivity flipCardActivity;
	private int currentIndex;
	private ViewPager pager;
	private WebView questionWebview;
	private WebView answerWebview;
	int topicId;

	/**
	 * The context is cast to FlipCardActivity, so passing any other Context throws
	 * ClassCastException; setScales runs once for the adapter.
	 */
	public FlipCardViewPagerAdapter(int projectId, Context context,
			List<Question> questions, int topicId, ViewPager pager) {
		this.questions = questions;
		this.topicId = topicId;
		this.flipCardActivity = (FlipCardActivity) context;
		this.pager = pager;
		LoginLibUtils.setScales((Activity) context);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Positions past the last question show the closing card.
		final FlipCardViewData flipCardViewData = new FlipCardViewData();
		// getCount adds one page, so with 10 questions position 10 gets a null question and
		// becomes the closing card.
		if (position < questions.size()) {
			flipCardViewData.question = questions.get(position);
		} else {
			flipCardViewData.question = null;
		}

		RelativeLayout finalLayout;
		if (flipCardViewData.question == null) {
			finalLayout = new RelativeLayout(flipCardActivity);
			flipCardViewData.relativeLayout = new RelativeLayout(
					flipCardActivity);
			View view = View.inflate(flipCardActivity,
					R.layout.flipcard_last_card, null);

			flipCardViewData.relativeLayout.addView(view);
			finalLayout.addView(flipCardViewData.relativeLayout);
		} else {
			finalLayout = new RelativeLayout(flipCardActivity);
			RelativeLayout view = (RelativeLayout) View.inflate(
					flipCardActivity, R.layout.new_flip_card, null);
			// The same view is kept under both types, since ViewFlipper extends ViewAnimator; the
			// flip animation uses the ViewAnimator reference.
			flipCardViewData.viewFlipper = (ViewFlipper) view
					.findViewById(R.id.viewFlipper);
			flipCardViewData.viewAnimator = (ViewAnimator) view
					.findViewById(R.id.viewFlipper);

			// The question face is added first and the answer face second, so child 0 is the
			// question and child 1 is the answer.
			getQuestionView(flipCardViewData.question, flipCardViewData.viewFlipper);
			getAnswerView(flipCardViewData.question, flipCardViewData.viewFlipper);

			// The overriding method watches touches but returns the default result, so the pager
			// can still take horizontal swipes.
			flipCardViewData.relativeLayout = new RelativeLayout(
					flipCardActivity) {

				private float yPos;
				private long eventTime;

				// A short tap with little vertical movement flips the card.
				@Override
				public boolean onInterceptTouchEvent(MotionEvent event) {
					// Only the first ACTION_DOWN while no event is stored sets the start point;
					// the stored event is cleared on ACTION_UP so the next tap starts fresh.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							&& flipCardViewData.event == null) {
						yPos = event.getY();
						eventTime = event.getEventTime();
						flipCardViewData.event = event;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// A tap must move less than 30 pixels vertically and last less than 200
						// ms. For example, a press at y=100, t=0 and release at y=120, t=150 flips
						// the card, while a release at y=140 does not.
						if (Math.abs(event.getY() - yPos) < 30
								&& event.getEventTime() - eventTime < 200) {
							relativeLayoutClicked(flipCardViewData);
						}
						flipCardViewData.event = null;
					}

					return super.onInterceptTouchEvent(event);
				}
			};
			// A click delivered to the wrapper itself also flips the card.
			flipCardViewData.relativeLayout .setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					relativeLayoutClicked(flipCardViewData);
				}
			});
			try {

				// A view that already has a parent cannot be added elsewhere, so it is detached
				// first; any failure is only logged.
				ViewGroup parentView = (ViewGroup) view.getParent();
				if (parentView != null) {
					parentView.removeView(view);
				}
			} catch (RuntimeException e) {
				LoginLibUtils.printException(e);
			}

			flipCardViewData.relativeLayout .addView(view);
			try {

				// The same guard is applied to the wrapper before it goes into the page root.
				finalLayout.removeView(flipCardViewData.relativeLayout);
			} catch (RuntimeException e) {
				LoginLibUtils.printException(e);
			}
			finalLayout.addView(flipCardViewData.relativeLayout);
		}
		// The page root is both added to the container and returned as the page key, which
		// isViewFromObject matches by identity.
		container.addView(finalLayout);
		pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		return finalLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		View view = (View) obj;
		try{
			// These fields point at the last faces built, which may belong to another page; a
			// RuntimeException, such as when only the closing card has been built and the fields
			// are null, is ignored.
			questionWebview.freeMemory();
			answerWebview.freeMemory();
		}catch (RuntimeException e){
			
		}
		container.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		// One extra page for the closing card; a null list gives no pages.
		return questions != null ? questions.size() + 1 : 0;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;

	}

	private void getQuestionView(final Question question,
			ViewFlipper viewFlipper) {
		View view;
		String data;
		// Any template string containing "1", such as "1" or "21", uses layout 1 and wraps the
		// text in a centred bold block; other templates show the raw text in layout 2.
		if (question.getQuestionTemplate().contains("1")) {
			view = View.inflate(flipCardActivity,
					R.layout.flipcard_question_1, null);

			TextView questionHeadingText = (TextView) view
					.findViewById(R.id.questionHeadingText);
			FlipCardViewUtils.setQuestionHeading1Size(questionHeadingText,
					flipCardActivity);

			data = ("<style>#content *{text-align:center; font-size:20.0pt !important;}</style>"
					+ "<div id=\"content\" style=\"width:85%; margin-left:7.5%; margin-top:10%; color:#0F243E; "
					+ "text-align: center;"
					+ "line-height:24.0pt;"
					+ "vertical-align: middle; "
					+ "\" >"
					+ "<b>"
					+ getQuestionData(question) + "</b>" + "</div>");
		} else {
			view = View.inflate(flipCardActivity,
					R.layout.flipcard_question_2, null);

			data = getQuestionData(question);
		}
		// Overwritten for each page, so only the newest question WebView is kept.
		questionWebview = (WebView) view.findViewById(R.id.questionWebView);
		setWebViewClients(questionWebview, data, question);
		viewFlipper.addView(view);
	}

	private void getAnswerView(Question question, ViewFlipper viewFlipper) {
		View view;
		String data;
		if (question.getAnswerTemplate().contains("1")) {
			view = View.inflate(flipCardActivity, R.layout.flipcard_answer_1,
					null);

			TextView questionHeadingText = (TextView) view
					.findViewById(R.id.answerHeadingText);
			FlipCardViewUtils.setQuestionHeading1Size(questionHeadingText,
					flipCardActivity);

			data = ("<style>#content *{text-align:center; font-size:20.0pt !important;}</style>"
					+ "<div id=\"content\" style=\"width:85%; margin-left:7.5%; margin-top:10%; color:#0F243E; "
					+ "text-align: center;"
					+ "line-height:24.0pt;"
					+ "vertical-align: middle; "
					+ "\" >"
					+ "<b>"
					+ getAnswerData(question) + "</b>" + "</div>");

		} else {
			view = View.inflate(flipCardActivity, R.layout.flipcard_answer_2,
					null);

			data = getAnswerData(question);
		}
		// Overwritten for each page, so only the newest answer WebView is kept.
		answerWebview = (WebView) view.findViewById(R.id.answerWebview);
		setWebViewClients(answerWebview, data, question);
		viewFlipper.addView(view);

	}

	private void setWebViewClients(WebView webView, String data,
			Question question) {

		// Returning true consumes long presses, so the WebView's own long-press handling does not
		// run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		// setLayerType is only available from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			// when clicked on a link in webview the below method is called and
			// handled
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				try {
					webView.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(flipCardActivity,
							"No Application was found to handle the link.", 0)
							.show();
				}
				return true;
			}

			@Override
			// When webview loads the html in it, this method is called
			public void onPageFinished(WebView view, String url) {
			}

		});
		String IMAGE_PATH;
		String webImagePath = FlashLibUtils.getWebPath(flipCardActivity);
		if (!question.getTopicId().equalsIgnoreCase("0")) {

			IMAGE_PATH = "file://"
					+ webImagePath.replace("PROJECT_ID", question.getProjectId()
							+ "/" + question.getTopicId()) + "/";

		} else {
			IMAGE_PATH = "file://"
					+ webImagePath.replace("PROJECT_ID",
							question.getProjectId() + "") + "/";
		}

		// REL_BASE tokens always resolve to the project-level folder, without the topic, unlike
		// the base URL.
		if (data.contains("REL_BASE")) {
			data = data.replace("REL_BASE", "file://"
					+ webImagePath.replace("PROJECT_ID", "" + question.getProjectId() ));
		}

		// The asset template is read again for every face, and its "###TEXT###" marker receives
		// the card text.
		data = getWebData("flashcard/flashcard.html").replace("###TEXT###", data);
		webView.loadDataWithBaseURL(IMAGE_PATH, data, "text/html", "UTF-8", null);
	}


	/**
	 * Reloads the question from the database only when its story is empty. Any exception is logged
	 * and leaves the result null.
	 */
	public String getQuestionData(Question question) {
		String questionData = null;
		try {
			if (question.getQuestionStory().length() == 0) {
				QuestionManager qmanager = new QuestionManager(flipCardActivity);
				qmanager.openQuestionDB();
				question = qmanager.getQuestion(question);

			}

			questionData = question.getQuestionStory();
			// Removing the prefix makes image paths relative, so "IMG_BASE/a.png" becomes "a.png"
			// and resolves against the WebView base URL.
			if (questionData.contains("IMG_BASE/")) {
				questionData = questionData.replace("IMG_BASE/", "");
			}

		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
		return questionData;
	}

	/**
	 * Mirrors getQuestionData for the answer text: it reloads when the answer is empty, strips
	 * "IMG_BASE/", and returns null on any exception.
	 */
	public String getAnswerData(Question question) {
		String answerData = null;
		try {

			if (question.getAnswer().length() == 0) {
				QuestionManager qmanager = new QuestionManager(flipCardActivity);
				qmanager.openQuestionDB();
				question = qmanager.getQuestion(question);
			}

			answerData = question.getAnswer();

			if (answerData.contains("IMG_BASE/")) {
				answerData = answerData.replace("IMG_BASE/", "");
			}
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
		return answerData;
	}

	/**
	 * Reads an asset file as UTF-8 text in 256-character chunks; it returns null if the asset
	 * cannot be opened.
	 */
	public String getWebData(String path) {
		String data = null;

		try {
			InputStream inputStream = flipCardActivity.getAssets().open(path);
			data = slurp(inputStream, 256);
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
		return data;

	}

	/**
	 * Reads until the reader returns -1, and the finally block closes the reader together with the
	 * stream. On an IO error the trace is printed and the text read so far is returned.
	 */
	public static String slurp(final InputStream inputStream,
			final int bufferSize) {
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
		try {
			final Reader in = new InputStreamReader(inputStream, "UTF-8");
			try {
				for (;;) {
					int rsz = in.read(buffer, 0, buffer.length);
					if (rsz < 0)
						break;
					out.append(buffer, 0, rsz);
				}
			} finally {
				in.close();
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return out.toString();
	}
	

	public void relativeLayoutClicked(FlipCardViewData flipCardViewData) {
		// The flip hint is hidden once any card has been flipped.
		flipCardActivity.getAddFlipTxt().setVisibility(View.INVISIBLE);

		AnimationFactory.flipTransition(flipCardViewData.viewAnimator,
				AnimationFactory.FlipDirection.RIGHT_LEFT);
		// Each flip swaps which control is shown: if the seek bar was hidden it appears and the
		// check-box panel hides, otherwise the reverse, and the newly shown one fades in.
		if (flipCardActivity.getSeekBar().getVisibility() == View.INVISIBLE) {
			flipCardActivity.getCheckBoxLayout().setVisibility(
					View.INVISIBLE);
			flipCardActivity.getSeekBar().setVisibility(View.VISIBLE);
			animateView(flipCardActivity.getSeekBar());

		} else {
			flipCardActivity.getCheckBoxLayout().setVisibility(
					View.VISIBLE);
			flipCardActivity.getSeekBar().setVisibility(View.INVISIBLE);
			animateView(flipCardActivity.getCheckBoxLayout());
		}
	}

	public void animateView(View view) {
		// The platform fade-in is stretched to 500 ms.
		Animation animation = AnimationUtils.loadAnimation(flipCardActivity,
				android.R.anim.fade_in);
		animation.setDuration(500);
		view.startAnimation(animation);
	}
}
