package com.zenrono.bookstore;

import static com.zenrono.bookstore.payment.PaymentTestSupport.GATEWAY_PRODUCT;
import static com.zenrono.bookstore.payment.PaymentTestSupport.clickChapter;
import static com.zenrono.bookstore.payment.PaymentTestSupport.page;
import static com.zenrono.bookstore.payment.PaymentTestSupport.payAtGateway;
import static com.zenrono.bookstore.payment.PaymentTestSupport.shownDialog;
import static com.zenrono.bookstore.payment.PaymentTestSupport.signUp;
import static com.zenrono.bookstore.payment.PaymentTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenrono.bookstore.payment.PaymentDialog;
import com.zenrono.bookstore.payment.PaymentTestSupport;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.CourseEndpoints;
import com.zenrono.stubs.backend.PaymentEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The payment gateway route: the wallet share offered from getUserMoney, the gateway link opened and its outcome. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	private PaymentEndpoints payments() {
		return backend.server().area(PaymentEndpoints.class);
	}

	private boolean paid() {
		return backend.server().area(CourseEndpoints.class).isPaid("ann@mail.example", 5001);
	}

	@Test
	public void gatewayProductOffersTheWalletShareAndOpensTheGatewayWhichFailsUnpaidAndUnlocksOncePaid() throws Exception {
		signUp(context, "ann@mail.example");
		payments().putMoney(backend.server().accounts().byUserName("ann@mail.example").userId, 40);
		MapCategoryActivity map = clickChapter(context, 1);
		final PaymentDialog dialog = shownDialog();
		final View page = page(dialog, GATEWAY_PRODUCT);
		// The wallet text only reads 40 once the dialog's getUserMoney request has answered, so
		// the test waits for it before clicking.
		PaymentTestSupport.waitFor(() -> text(page, R.id.useCashBackTxtView).equals("Pay Rs. 40/- by wallet"));
		page.findViewById(R.id.useCashBackLayout).performClick();
		// With the wallet share taken, the buy text shows the amount still to pay at the gateway,
		// spacing as the dialog writes it.
		assertEquals("Pay  Rs.59/-", text(page, R.id.buyText));
		page.findViewById(R.id.buyCompleteCourseBtnMain).performClick();
		assertFalse(dialog.isShowing());
		// The dialog closes and the map screen starts PaymentActivity, carrying the wallet flag
		// and the price of product 6001.
		Intent buy = shadowOf(map).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), buy.getComponent().getClassName());
		assertTrue(buy.getBooleanExtra("useWallet", false));
		assertEquals("6001", ((ProductPriceTO) buy.getSerializableExtra("priceTO")).getProductId());

		payAtGateway(buy, "<p>Pay Rs.59 for Sample Course: all chapters");
		assertEquals("Payment failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(paid());

		payments().payAtGateway("ann@mail.example", "6001");
		payAtGateway(buy, "<p>Pay Rs.59");
		assertEquals("Payment successful. Updating course..", ShadowToast.getTextOfLatestToast());
		assertTrue(paid());
		assertEquals("0", PaymentTestSupport.walletAmount(context));
		// The reset clears the latest dialog, so the check below only sees what the second chapter
		// click opened.
		ShadowDialog.reset();
		clickChapter(context, 1);
		assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentDialog);
	}
}
