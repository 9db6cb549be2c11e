/*
 * Walks the app's real screens under Robolectric for the payment tests. It signs a user up with
 * LoginTask, sets the group, and clicks through PostLoginActivity, ScrollCategoryActivity and
 * MapCategoryActivity to a chapter row. The helpers then read the resulting payment dialog, follow
 * the gateway page over HTTP, and read the wallet through GetUserWalletAmount. signUp must run
 * first, because the later screens and the stored products are keyed by the group it sets. Waits
 * go through Screens.waitFor, and main-looper work is run by advancing the Robolectric clock.
 */
package com.zenrono.bookstore.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrono.android.referrer.GetUserWalletAmount;
import com.zenrono.bookstore.PaymentActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.Screens;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Signs a user in against the backend stand-in, walks to the sample course's chapters and reads the payment dialog. */
public final class PaymentTestSupport {

	/**
	 * The group id set after login; the tests pass the same value as the string "5001" when they
	 * read stored products or build dialogs.
	 */
	public static final int GROUP = 5001;

	private PaymentTestSupport() {
	}

	/** Registers the user, who becomes the session of the next requests, with the sample course as the group. */
	public static void signUp(Context context, String userName) throws Exception {
		LoginTask task = new LoginTask(userName, "secret", "", context, 1, "", "Ann");
		task.execute();
		// get() blocks until the AsyncTask finishes and returns true only on a successful
		// registration; idle() then runs the main-looper callbacks it posted.
		assertTrue(task.get());
		idle();
		LoginLibUtils.setGroupId(GROUP, context);
	}

	public static void idle() {
		// Advances the main looper's clock by 50 ms and runs every task due in that window,
		// including posted click and result work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		Screens.waitFor("the payment screens", condition);
	}

	/** Opens the course from PostLoginActivity, its first module from the course home, and clicks the chapter row. */
	public static MapCategoryActivity clickChapter(Context context, int row) throws Exception {
		final PostLoginActivity post = Robolectric.buildActivity(PostLoginActivity.class,
				new Intent(context, PostLoginActivity.class).putExtra("title", "Sample Course")).setup().get();
		// PostLoginActivity finishes once it has started the course home; that started intent is
		// what builds the next screen.
		waitFor(() -> post.isFinishing());
		ScrollCategoryActivity home = Robolectric.buildActivity(ScrollCategoryActivity.class,
				shadowOf(post).getNextStartedActivity()).setup().get();
		ListView modules = (ListView) home.findViewById(R.id.scrollListView);
		// Clicking the row layout of module position 1 is what starts MapCategoryActivity with the
		// module.
		modules.getAdapter().getView(1, null, modules).findViewById(com.gs.something.R.id.bookRowLayout).performClick();
		MapCategoryActivity map = Robolectric.buildActivity(MapCategoryActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().visible().get();
		ViewPager pager = map.getgsSelectionMapView().getmJazzy();
		// The chapter list is taken as the pager child at the index of the current item.
		ListView chapters = (ListView) pager.getChildAt(pager.getCurrentItem());
		// performItemClick gets a freshly built row view, and the row number as both position and
		// id, so the list's item listener runs as if the row were tapped.
		chapters.performItemClick(chapters.getAdapter().getView(row, null, chapters), row, row);
		idle();
		return map;
	}

	/** The payment dialog on screen, once its products have loaded. */
	public static PaymentDialog shownDialog() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails at once unless the latest dialog is a showing PaymentDialog; only then does it
		// wait for the spinner to be hidden.
		assertTrue(dialog instanceof PaymentDialog && dialog.isShowing());
		final View loading = dialog.findViewById(R.id.productLoadingProgressBar);
		waitFor(() -> loading.getVisibility() == View.GONE);
		return (PaymentDialog) dialog;
	}

	public static final String GATEWAY_PRODUCT = "Sample Course: all chapters";
	public static final String GOOGLE_PRODUCT = "Sample Course on Google Play";

	/** The dialog's page of the product with this name (the cached products come in no fixed order). */
	public static View page(PaymentDialog dialog, String productName) {
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.productViewPager);
		// Only the pages the pager has already created as children are searched; if no name
		// matches, the AssertionError names the product.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.productNameTxt).equals(productName)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page of " + productName);
	}

	/** Opens the product's gateway link as the buy button starts it; fetches the page as the WebView would and follows its link. */
	public static PaymentActivity payAtGateway(Intent buy, String expectedPage) throws Exception {
		PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, buy).setup().get();
		// The WebView is taken as the first child of the activity's content view.
		WebView webView = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(webView).getLastLoadedUrl();
		String page;
		// The URL the WebView last loaded is fetched for real, so the page text comes from the
		// backend.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.startsWith(expectedPage));
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(link.find());
		// The first href on the page must be intercepted by the activity's WebViewClient (it
		// returns true), and that interception must finish the screen.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
		assertTrue(screen.isFinishing());
		return screen;
	}

	/** The logged-in user's wallet as GetUserWalletAmount reads it from the backend. */
	public static String walletAmount(Context context) throws Exception {
		// A one-slot array lets the anonymous listener hand the result back. "failed" marks the
		// failure callback so the wait below ends either way.
		final String[] wallet = new String[1];
		new GetUserWalletAmount(context, new GetUserWalletAmount.GetUserWalletAmountListener() {
			public void onSuccess(String amount) {
				wallet[0] = amount;
			}

			public void onFailure() {
				wallet[0] = "failed";
			}
		}).execute();
		waitFor(() -> wallet[0] != null);
		return wallet[0];
	}

	public static String text(View view, int id) {
		// The view with this id must be a TextView, or the cast throws.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
