/*
 * Loads one link in a WebView with JavaScript enabled and keeps navigation inside the view. The
 * link is shown as the title until the page's own title arrives. Subclasses change only how the
 * link becomes a URL, through pageUrl, and may adjust webView after super.onCreate.
 */
package com.zenrono.reader.pdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * The web page of a link ("link") opened from a lesson or the dictionary, browsed in place, with
 * its title shown above it and a spinner while it loads.
 */
public class WebPageLoadActivity extends Activity {

	/**
	 * Protected so that subclasses can change its settings after onCreate has built it.
	 */
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_page_load);
		final TextView titleTxt = (TextView) findViewById(R.id.webPageTitleTxt);
		final View progress = findViewById(R.id.webPageProgress);
		webView = (WebView) findViewById(R.id.webPageView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every clicked link itself instead of
				// handing it to another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
				// Replaces the link shown at start with the document's title once loading ends.
				titleTxt.setText(view.getTitle());
			}
		});
		findViewById(R.id.closeWebPageBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String link = getIntent().getStringExtra("link");
		titleTxt.setText(link);
		// pageUrl is the hook subclasses override; the base version returns the link unchanged.
		webView.loadUrl(pageUrl(link));
		LoginLibUtils.trackPageView(this, "Web Page");
	}

	protected String pageUrl(String link) {
		return link;
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and leaves the activity only when there is no
		// history left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
