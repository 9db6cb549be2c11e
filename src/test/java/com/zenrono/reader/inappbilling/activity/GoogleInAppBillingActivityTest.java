package com.zenrono.reader.inappbilling.activity;

import static com.zenrono.bookstore.payment.PaymentTestSupport.GOOGLE_PRODUCT;
import static com.zenrono.bookstore.payment.PaymentTestSupport.clickChapter;
import static com.zenrono.bookstore.payment.PaymentTestSupport.page;
import static com.zenrono.bookstore.payment.PaymentTestSupport.shownDialog;
import static com.zenrono.bookstore.payment.PaymentTestSupport.signUp;
import static com.zenrono.bookstore.payment.PaymentTestSupport.text;
import static com.zenrono.bookstore.payment.PaymentTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.payment.PaymentDialog;
import com.zenrono.bookstore.payment.PaymentTestSupport;
import com.zenrono.commonlibrary.objects.ProductPriceTO.PRODUCT_TYPE;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.CourseEndpoints;
import com.zenrono.stubs.backend.PaymentEndpoints;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.StandInStore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Google in-app billing through the OpenIAB stand-in: the price from the store, the purchase flow and the server update. */
@RunWith(RobolectricTestRunner.class)
public class GoogleInAppBillingActivityTest {

	/**
	 * The store product id for course 5001; StandInStore holds purchases under it, and the billing
	 * screen receives it as googleProductId.
	 */
	private static final String SKU = "sample_course_5001";

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void emptyTheStore() {
		// StandInStore keeps its purchases in static state, so it is emptied after each test to
		// keep a purchase set in one test out of the next.
		StandInStore.clear();
	}

	private PaymentEndpoints.Transaction lastTransaction() {
		java.util.List<PaymentEndpoints.Transaction> all = backend.server().area(PaymentEndpoints.class).transactions();
		// Takes the list's last entry as the newest; throws IndexOutOfBoundsException if no
		// transaction has been recorded.
		return all.get(all.size() - 1);
	}

	private boolean paid() {
		return backend.server().area(CourseEndpoints.class).isPaid("ann@mail.example", 5001);
	}

	/** Clicks the Google Play product's buy button of a locked chapter's dialog; the started billing screen's intent. */
	private Intent buyOnGooglePlay() throws Exception {
		// Chapter position 1 of the course map is locked, so clicking it shows the payment dialog.
		MapCategoryActivity map = clickChapter(context, 1);
		final PaymentDialog dialog = shownDialog();
		// The payment dialog has one page per product, and GOOGLE_PRODUCT selects the Google Play
		// page.
		final View page = page(dialog, GOOGLE_PRODUCT);
		// the store's price for the item
		waitFor(() -> text(page, R.id.buyText).equals("Pay Rs.99"));
		page.findViewById(R.id.buyCompleteCourseBtnMain).performClick();
		// The billing screen is started from the map activity, so its intent is read from the
		// map's shadow.
		Intent buy = shadowOf(map).getNextStartedActivity();
		assertEquals(GoogleInAppBillingActivity.class.getName(), buy.getComponent().getClassName());
		// SKU is sent for the store, 6002 for the server's product, and the price is the text the
		// store returned.
		assertEquals(SKU, buy.getStringExtra("googleProductId"));
		assertEquals("6002", buy.getStringExtra("productId"));
		assertEquals("Rs.99", buy.getStringExtra("productPrice"));
		return buy;
	}

	private GoogleInAppBillingActivity bill(Intent buy) throws Exception {
		final GoogleInAppBillingActivity screen = Robolectric.buildActivity(GoogleInAppBillingActivity.class, buy).setup().get();
		// The transaction is read only once the screen is finishing, because && stops at the first
		// false; the wait ends when the transaction is paid or failed.
		waitFor(() -> screen.isFinishing() && !lastTransaction().status.equals("open"));
		return screen;
	}

	@Test
	public void anUnpaidPurchaseFlowEndsTheScreenWithTheCourseLocked() throws Exception {
		signUp(context, "ann@mail.example");
		// No purchase is placed in the store, so the flow ends with the transaction failed and
		// nothing kept on the device.
		bill(buyOnGooglePlay());
		assertEquals("failed", lastTransaction().status);
		assertEquals("ann@mail.example", lastTransaction().user);
		assertFalse(paid());
		assertFalse(LoginLibUtils.getProductPurchasedInfo(context, "6002"));
		assertTrue(GoogleInAppBillingActivity.getStorePurchasedInformation(context) == null);
		// With a counter of 3 for course 5001 and the course unpaid, the starter kit stays hidden;
		// in the paid test the same counter shows it.
		StarterKitUtils.updateCounter(context, "5001", 3);
		assertFalse(StarterKitUtils.showStarterKit(context, 5001));
	}

	@Test
	public void aPurchaseTheStoreHoldsIsKeptAndReportedAndTheServerUnlocksTheCourse() throws Exception {
		signUp(context, "ann@mail.example");
		// Places a purchase under SKU with order id GPA.0001, which then reaches both the server's
		// transaction and the purchase kept on the device.
		StandInStore.setPurchase(SKU, "GPA.0001");
		bill(buyOnGooglePlay());
		// The toast can come after the screen has finished, so it is waited for separately.
		waitFor(() -> "Course updated.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("paid", lastTransaction().status);
		assertEquals("GPA.0001", lastTransaction().orderId);
		assertTrue(paid());
		assertTrue(LoginLibUtils.getProductPurchasedInfo(context, "6002"));
		PurchasedInfo kept = GoogleInAppBillingActivity.getStorePurchasedInformation(context).get(0);
		assertEquals("GPA.0001", kept.orderId);
		// The kept record links the store's order id to the server's transaction id.
		assertEquals(lastTransaction().id, kept.transactionId);
		StarterKitUtils.updateCounter(context, "5001", 3);
		assertTrue(StarterKitUtils.showStarterKit(context, 5001));
	}

	@Test
	public void theServerRefusesAPurchaseReportTheStoreDoesNotHold() throws Exception {
		signUp(context, "ann@mail.example");
		// Creates a transaction directly through the payment endpoint, without the billing screen,
		// to obtain a transaction id.
		String transactionId = new LoginLibUtils().getDataFromWeb(context,
				"http://learnstore.example/mobile/payment/createGooglePlayTransaction",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("type", "googlePlay"),
						new BasicNameValuePair("productId", "6002")), -1L, false, 5);
		// Reports an order id the store never issued; StandInStore is empty, so the server marks
		// the transaction failed and the app shows its retry toast.
		new UpdateServerTask("6002", context, false, PRODUCT_TYPE.GOOGLE_WALLET, transactionId, true,
				"GPA.FORGED", null, "Rs. 99.00").execute();
		waitFor(() -> "Could not update the course. It will be retried.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("failed", lastTransaction().status);
		assertFalse(paid());
	}
}
