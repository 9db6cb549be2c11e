/*
 * Drives the payment dialog end to end under Robolectric against the backend rule, which serves
 * products, course state, wallet amounts and the gateway page. Each test first signs a user up
 * through PaymentTestSupport. It then reaches the dialog by one of the app's own paths: a locked
 * chapter row, the starter-kit limit popup, a push notification, or direct construction. It waits
 * for the products to load and reads the product pages by their names. Assertions check both the
 * screen text and the backend's request log, so request counts and indexes only make sense against
 * the earlier getPrice calls and dialog openings in the same test. ShadowDialog and ShadowToast
 * keep their latest values across the steps of a test, which is why a test resets ShadowDialog
 * before it asserts that no payment dialog opened.
 */
package com.zenrono.bookstore.payment;

import static com.zenrono.bookstore.payment.PaymentTestSupport.GATEWAY_PRODUCT;
import static com.zenrono.bookstore.payment.PaymentTestSupport.GOOGLE_PRODUCT;
import static com.zenrono.bookstore.payment.PaymentTestSupport.clickChapter;
import static com.zenrono.bookstore.payment.PaymentTestSupport.page;
import static com.zenrono.bookstore.payment.PaymentTestSupport.payAtGateway;
import static com.zenrono.bookstore.payment.PaymentTestSupport.shownDialog;
import static com.zenrono.bookstore.payment.PaymentTestSupport.signUp;
import static com.zenrono.bookstore.payment.PaymentTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.zenrono.android.bookstore.payment.PushNotificationActivity;
import com.zenrono.android.coursestore.PushMessageHandler;
import com.zenrono.android.setupnotification.SetUpNotificationUtil;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.bookstore.R;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.CourseEndpoints;
import com.zenrono.stubs.backend.PaymentEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The payment dialog: the group's products from the backend, where it opens, the promo key and its expiry. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDialogTest {

	/**
	 * JUnit builds a new test object for each method, so each test gets its own rule instance.
	 * payments() and the CourseEndpoints area both reach the server this rule runs.
	 */
	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The payment area records every product request's promo key in productRequests() and takes
	 * wallet top-ups through putMoney.
	 */
	private PaymentEndpoints payments() {
		return backend.server().area(PaymentEndpoints.class);
	}

	@Test
	public void lockedChapterOpensTheDialogWithTheGroupsProductsWhichAreCachedAndAPaidUserGetsTheChapter() throws Exception {
		signUp(context, "ann@mail.example");
		clickChapter(context, 1);
		PaymentDialog dialog = shownDialog();
		View gateway = page(dialog, GATEWAY_PRODUCT);
		assertEquals("Pay  Rs.99/-", text(gateway, R.id.buyText));
		assertEquals("Through our secure Payment Gateway", text(gateway, R.id.buySubText));
		assertEquals("From your Google Wallet", text(page(dialog, GOOGLE_PRODUCT), R.id.buySubText));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.indicatorLayout).getVisibility());
		// After the first load, the products are stored under the group id as the string "5001":
		// one gateway product and one Google product.
		List<ProductPriceTO> cached = LoginLibUtils.getProducts("5001", context);
		assertEquals(2, cached.size());
		// Exactly one backend request here is the baseline that lets the reopening below prove it
		// was served from the stored products.
		assertEquals(1, payments().productRequests().size());

		dialog.dismiss();
		clickChapter(context, 1);
		assertEquals("Pay  Rs.99/-", text(page(shownDialog(), GATEWAY_PRODUCT), R.id.buyText));
		// The count is still 1 after the second opening, so no new product request went out.
		assertEquals(1, payments().productRequests().size());

		backend.server().area(CourseEndpoints.class).setPaid("ann@mail.example", 5001, true);
		// Without this reset, getLatestDialog would still return the dismissed PaymentDialog and
		// the check below could not tell that no new one opened.
		ShadowDialog.reset();
		clickChapter(context, 1);
		assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentDialog);
	}

	@Test
	public void theStarterKitsDailyLimitOffersTheCourseAndYesOpensTheDialog() throws Exception {
		signUp(context, "ann@mail.example");
		Activity kitHost = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(StarterKitUtils.startStarterKitActivity(5001, kitHost));
		// Setting the kit's counter for the group to 3 is enough to make the next start refuse and
		// show the limit popup instead.
		StarterKitUtils.updateCounter(context, "5001", 3);
		assertFalse(StarterKitUtils.startStarterKitActivity(5001, kitHost));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof LimitExceedPopup);
		// The popup's yes button must close the popup and open the payment dialog, whose gateway
		// page is then read once loaded.
		popup.findViewById(R.id.yesBtn).performClick();
		assertFalse(popup.isShowing());
		assertEquals("Pay  Rs.99/-", text(page(shownDialog(), GATEWAY_PRODUCT), R.id.buyText));
	}

	@Test
	public void withoutNetworkTheDialogOffersToTryAgain() throws Exception {
		signUp(context, "ann@mail.example");
		// With no active network info the app sees itself as offline, both for the product load
		// and for the try-again click.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		new PaymentDialog(context, "5001").show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The product pages never load here, so the test polls the try-again layout instead of
		// using shownDialog.
		PaymentTestSupport.waitFor(() -> dialog.findViewById(R.id.paymentTryAgainLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, dialog.findViewById(R.id.productLoadingProgressBar).getVisibility());
		dialog.findViewById(R.id.paymentTryAgainLayout).performClick();
		// A try-again tap while still offline only shows the toast, and nothing is stored for the
		// group.
		assertEquals("Please connect to internet.", ShadowToast.getTextOfLatestToast());
		assertTrue(LoginLibUtils.getProducts("5001", context).isEmpty());
	}

	@Test
	public void theWalletOptionAsksToTryAgainWhenTheAmountCannotBeHad() throws Exception {
		signUp(context, "ann@mail.example");
		// Products are loaded and stored while the server still runs; after the stop, the push
		// screen's dialog can still build its pages from them.
		PaymentDialog.getPrice(context, "5001", false);
		backend.server().stop();
		Robolectric.buildActivity(PushNotificationActivity.class, new Intent(context, PushNotificationActivity.class)
				.putExtra("pushNotificationJson", "{\"groupId\":\"5001\"}")).setup();
		final View gateway = page(shownDialog(), GATEWAY_PRODUCT);
		// The wallet line falls back to the retry text because the wallet request fails against
		// the stopped server, while the gateway price still comes from the stored products.
		PaymentTestSupport.waitFor(() -> text(gateway, R.id.useCashBackTxtView).equals("Try again to get wallet amount."));
		assertEquals("Pay  Rs.99/-", text(gateway, R.id.buyText));
	}

	@Test
	public void aWalletThatCoversThePricePaysWithoutACardAndUnlocksTheChapter() throws Exception {
		signUp(context, "ann@mail.example");
		// 150 in the wallet covers the price of 99, so the wallet option offers the full price.
		payments().putMoney(backend.server().accounts().byUserName("ann@mail.example").userId, 150);
		MapCategoryActivity map = clickChapter(context, 1);
		final View page = page(shownDialog(), GATEWAY_PRODUCT);
		PaymentTestSupport.waitFor(() -> text(page, R.id.useCashBackTxtView).equals("Pay Rs. 99/- by wallet"));
		page.findViewById(R.id.useCashBackLayout).performClick();
		page.findViewById(R.id.buyCompleteCourseBtnMain).performClick();
		// The wallet pays all of the 99, so the gateway page asks for Rs.0.
		payAtGateway(shadowOf(map).getNextStartedActivity(), "<p>Pay Rs.0 for");
		assertEquals("Payment successful. Updating course..", ShadowToast.getTextOfLatestToast());
		// Worked number: the wallet held 150 and paid 99, leaving 51.
		assertEquals("51", PaymentTestSupport.walletAmount(context));
		ShadowDialog.reset();
		clickChapter(context, 1);
		assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentDialog);
	}

	/** Delivers a payment offer push of the promo key WINTER, valid for the given seconds. */
	private void offer(int expiry) {
		// The push is fed straight to PushMessageHandler as an Intent. Its extras route the tap to
		// PushNotificationActivity, and the expiry is spliced into the json as a bare number of
		// seconds.
		PushMessageHandler.readMessage(context, new Intent().putExtra("message", "Winter offer")
				.putExtra("actionType", "openApp").putExtra("secondaryAction", "PaymentOffer")
				.putExtra("actionClass", PushNotificationActivity.class.getName()).putExtra("json",
						"{\"groupId\":\"5001\",\"productId\":\"6001\",\"promoKey\":\"WINTER\",\"expiry\":" + expiry + "}"));
	}

	@Test
	public void paymentPushKeepsThePromoKeyAndOpensTheDialogAtThePromoPriceUntilTheKeyExpires() throws Exception {
		signUp(context, "ann@mail.example");
		// The first product request (index 0) is made at the normal price, before any promo key
		// exists.
		PaymentDialog.getPrice(context, "5001", false);
		offer(3600);
		// The offer push clears the stored products for the group, so the next opening must fetch
		// again with the key.
		assertTrue(LoginLibUtils.getProducts("5001", context).isEmpty());

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View bell = new View(host);
		SetUpNotificationUtil bellList = new SetUpNotificationUtil(host, bell, false);
		// The notification popup must be created before the bell click can show the list that
		// holds the delivered offer.
		bellList.createNotifiicationPopup();
		bell.performClick();
		ListView list = bellList.getNotificationList();
		// Tapping the first notification row starts PushNotificationActivity; its intent is picked
		// up from the host below.
		list.getAdapter().getView(0, null, list).performClick();
		PushNotificationActivity screen = Robolectric.buildActivity(PushNotificationActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		PaymentDialog dialog = shownDialog();
		assertEquals("Pay  Rs.49/-", text(page(dialog, GATEWAY_PRODUCT), R.id.buyText));
		// The request made for this opening (index 1) carried the stored promo key.
		assertEquals("WINTER", payments().productRequests().get(1));
		// the gateway that the product's link opens charges the promo amount too
		page(dialog, GATEWAY_PRODUCT).findViewById(R.id.buyCompleteCourseBtnMain).performClick();
		payAtGateway(shadowOf(screen).getNextStartedActivity(), "<p>Pay Rs.49 for");
		dialog.cancel();
		PaymentTestSupport.idle();
		// Cancelling the dialog makes the push screen finish once the main looper has run.
		assertTrue(screen.isFinishing());

		offer(1);
		// Worked number: the key lives 1 s, and sleeping 1100 ms on the real clock puts it 100 ms
		// past expiry.
		Thread.sleep(1100);
		assertNull(PaymentDialog.getPromoKey(context, "5001"));
		PaymentDialog.getPrice(context, "5001", false);
		// Once the key has expired, the next request (index 2) goes out with an empty promo key,
		// and every stored product is back at 99.
		assertEquals("", payments().productRequests().get(2));
		for (ProductPriceTO product : LoginLibUtils.getProducts("5001", context)) {
			assertEquals("99", product.getProductPrice());
		}
	}
}
