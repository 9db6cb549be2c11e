/*
 * Reuses WebPageLoadActivity for files on the device by turning absolute paths into file URLs and
 * allowing file access.
 */
package com.zenrono.reader.pdf;

import android.os.Bundle;

/**
 * A page kept in the chapter's files (an HTML assessment): "link" is its path on the device.
 */
public class LocalWebPageLoadActivity extends WebPageLoadActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView.getSettings().setAllowFileAccess(true);
	}

	@Override
	protected String pageUrl(String link) {
		return link != null && link.startsWith("/") ? "file://" + link : link;
	}
}
