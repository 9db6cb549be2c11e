/*
 * Receives a ProductPriceTO and a useWallet flag and builds the gateway address from the product's
 * link plus productId, userName and useWallet query parameters. It shows that address in a WebView
 * that fills the whole screen. Every link the page navigates to passes through reportOutcome,
 * which ends the activity when a status parameter is present and otherwise lets the WebView follow
 * the link.
 */
package com.zenrono.bookstore;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Payment gateway screen: opens the product's pgLink (with the user and, when
 * asked, the wallet share) and reports the gateway's outcome. The gateway ends
 * on a page whose address carries status=success or status=failure; only
 * success marks the course for a resync, which reads the paid state from the
 * server. Nothing here unlocks a course by itself.
 */
public class PaymentActivity extends Activity {

	private ProductPriceTO priceTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		priceTO = (ProductPriceTO) getIntent().getSerializableExtra("priceTO");
		// An absent extra means false, so the gateway is told not to use the wallet.
		boolean useWallet = getIntent().getBooleanExtra("useWallet", false);
		// A missing or empty link would load nothing, so the screen closes with a toast before any
		// WebView is made.
		if (priceTO == null || priceTO.getLink() == null
				|| priceTO.getLink().length() == 0) {
			LoginLibUtils.showToastInCenter(this, "Payment is not available for this course.");
			finish();
			return;
		}
		WebView webView = new WebView(this);
		// JavaScript is switched on so the gateway page's scripts run inside the view.
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, link clicks would leave for an outside browser and the status
		// page would never reach reportOutcome.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return reportOutcome(url);
			}
		});
		setContentView(webView);
		// appendQueryParameter encodes each value and keeps any query the link already has; for
		// example, a link ending ?a=1 becomes ?a=1&productId=…&userName=…&useWallet=true.
		Uri link = Uri.parse(priceTO.getLink()).buildUpon()
				.appendQueryParameter("productId", "" + priceTO.getProductId())
				.appendQueryParameter("userName", LoginLibUtils.getUserDataUserName(this))
				.appendQueryParameter("useWallet", "" + useWallet).build();
		webView.loadUrl(link.toString());
		LoginLibUtils.trackPageView(this, "Payment Gateway");
	}

	/**
	 * Ends the screen on the gateway's last page; true when the page was one.
	 */
	boolean reportOutcome(String url) {
		// getQueryParameter returns null when there is no status, and equalsIgnoreCase(null) is
		// false, so ordinary pages reach the final false.
		String status = Uri.parse(url).getQueryParameter("status");
		if ("success".equalsIgnoreCase(status)) {
			// Falls back to the user's current group when the product names no paid group.
			String groupId = priceTO.getPaidGroupId() != null ? priceTO.getPaidGroupId()
					: "" + LoginLibUtils.getGroupId(this);
			LoginLibUtils.setSync(true, this, groupId);
			LoginLibUtils.showToastInCenter(this, "Payment successful. Updating course..");
			finish();
			return true;
		} else if ("failure".equalsIgnoreCase(status)) {
			LoginLibUtils.showToastInCenter(this, "Payment failed.");
			finish();
			return true;
		}
		// false lets the WebView load the page itself; true on the two status pages stops that
		// load, since the activity is finishing.
		return false;
	}
}
