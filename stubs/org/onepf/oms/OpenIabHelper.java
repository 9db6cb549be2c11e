/*
 * Stand-in for org.onepf.oms.OpenIabHelper of OpenIAB (One Platform Foundation's open in-app billing
 * library), which no registry serves. Setup succeeds; prices and purchases come from StandInStore, which
 * lists the items it sells and holds no purchase: a purchase flow answers unpaid
 * (BILLING_RESPONSE_RESULT_ERROR, no purchase) unless a test has itself put a purchase there. Results reach
 * the listeners on the main thread, as OpenIAB's do.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class OpenIabHelper {

	public static class Options {
		public static final int VERIFY_EVERYTHING = 0;
		public static final int VERIFY_SKIP = 1;
		public static final int VERIFY_ONLY_KNOWN = 2;

		public int verifyMode = VERIFY_EVERYTHING;
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone;
	private boolean disposed;

	public OpenIabHelper(Context context, Options options) {
		// options is ignored here, while OpenIAB's helper uses it to choose stores and how
		// purchases are verified.
		this.context = context.getApplicationContext();
	}

	public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
		if (disposed) {
			throw new IllegalStateException("OpenIabHelper was disposed of, so it cannot be used.");
		}
		// Setup always reports success here, even with no store on the device, where OpenIAB's
		// setup can report a failure.
		handler.post(new Runnable() {
			@Override
			public void run() {
				setupDone = true;
				listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/** Details of the asked items that the store knows; an unknown item has none. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus) throws IabException {
		checkSetupDone("queryInventory");
		Inventory inventory = new Inventory();
		if (querySkuDetails && moreItemSkus != null) {
			for (String sku : moreItemSkus) {
				String price = StandInStore.getPrice(sku);
				if (price != null) {
					inventory.addSkuDetails(new SkuDetails(sku, price));
				}
			}
		}
		return inventory;
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final IabHelper.OnIabPurchaseFinishedListener listener, final String extraData) {
		checkSetupDone("launchPurchaseFlow");
		final String orderId = StandInStore.getOrderId(sku);
		// activity and requestCode are ignored. No store screen opens and the answer goes straight
		// to the listener, whereas OpenIAB opens the store's purchase screen and answers through
		// handleActivityResult.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (orderId == null) {
					listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ERROR,
							"Purchase failed: no payment was made for " + sku), null);
				} else {
					Purchase purchase = new Purchase(OpenIabHelper.NAME_GOOGLE, sku, orderId, extraData,
							context.getPackageName());
					listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"),
							purchase);
				}
			}
		});
	}

	/** The stand-in starts no store screen, so no activity result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setupDone = false;
		disposed = true;
	}

	public static final String NAME_GOOGLE = "com.google.play";

	private void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("OpenIabHelper is not set up. Can't perform operation: " + operation);
		}
	}
}
