/*
 * Looks up the store price of one SKU through OpenIAB and passes it to the subclass through
 * postSKUDetails. Each getSKUDetails call builds and sets up a fresh helper. Once setup succeeds,
 * it queries the inventory with details for only that SKU. When the query throws, getSKUDetails
 * calls itself again, and the shared numberOfTimes counter decides when to stop and call
 * errorOccured instead.
 */
package com.zenrono.reader.inappbilling.activity;

import android.content.Context;

import java.util.ArrayList;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public abstract class GetProductPriceFromGoogle {
	/**
	 * Counts every getSKUDetails call on this instance, retries included, and is only ever
	 * incremented, so it also counts calls made for other SKUs.
	 */
	int numberOfTimes = 0;

	public abstract void postSKUDetails(String productId,
			String priceFromGoogle);

	public abstract void errorOccured(String productId);

	public void getSKUDetails(final String sku, final Context context) {
		OpenIabHelper.Options opts = new OpenIabHelper.Options();
		opts.verifyMode = 1;
		numberOfTimes++;
		final OpenIabHelper mHelper = new OpenIabHelper(
				context, opts);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
				} else {
					ArrayList<String> moreSkus = new ArrayList<String>();
					moreSkus.add(sku);
					try {
						Inventory inventory = mHelper.queryInventory(true,
								moreSkus);
						SkuDetails skuDetails = inventory.getSkuDetails(sku);
						String price = skuDetails.getPrice();
						postSKUDetails(sku,price);
					} catch (IabException e) {
						e.printStackTrace();
						// retry until more than three attempts have been made
						if(numberOfTimes>3){
							errorOccured(sku);
						}else{
							getSKUDetails(sku,context);
						}
					}catch (RuntimeException e2) {
						e2.printStackTrace();
						// Both catch branches use the same check, so there are four attempts in
						// all: calls 1, 2 and 3 fail with counts 1 to 3 and retry, and the fourth
						// failure sees 4 > 3 and reports errorOccured.
						if(numberOfTimes>3){
							errorOccured(sku);
						}else{
							getSKUDetails(sku,context);
						}
					}
				}
			}
		});
	}

}
