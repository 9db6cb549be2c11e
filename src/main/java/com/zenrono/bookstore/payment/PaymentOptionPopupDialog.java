/*
 * Builds a payment-choice dialog whose buttons come from the comma-separated payment options of a
 * product price record: "gp" adds a Google Play button and "fortumo" adds a mobile-balance button.
 * Google Play prices are fetched asynchronously. The listener callbacks store each result in
 * viewPriceMaps, which ties a product id to its button views and price, and then redraw the
 * buttons. A Google button opens the billing screen only once a store price is known; until then a
 * click requests the price again.
 */
package com.zenrono.bookstore.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.inappbilling.activity.GetProductPriceFromGoogle;
import com.zenrono.reader.inappbilling.activity.GoogleInAppBillingActivity;

import java.util.ArrayList;

public class PaymentOptionPopupDialog extends Dialog {

	private ProductPriceTO priceTO;
	private int width, height;
	private float scaleX, scaleY;
	private Context context;
	/**
	 * Holds one entry per Google product id, matched ignoring case. Both the view builder and the
	 * price callbacks may create an entry, so each writer looks it up before adding one.
	 */
	private ArrayList<ViewPriceMap> viewPriceMaps;

	{
		viewPriceMaps = new ArrayList<PaymentOptionPopupDialog.ViewPriceMap>();
	}

	private class ViewPriceMap {
		public String productId;
		public String price;
		public TextView textView;
		public TextView buySubText;
		public View loadingProgressBar;

		/**
		 * Entries are equal when their product ids match ignoring case, so contains and indexOf
		 * can find a stored entry from a freshly built key object.
		 */
		@Override
		public boolean equals(Object o) {
			ViewPriceMap map = (ViewPriceMap) o;
			return map.productId.equalsIgnoreCase(productId);
		}

		/**
		 * A constant hash keeps equal entries, whose ids may differ only in case, in the same
		 * bucket.
		 */
		@Override
		public int hashCode() {
			return 0;
		}

	}

	public PaymentOptionPopupDialog(Context context, ProductPriceTO priceTO) {
		super(context);
		this.context = context;
		this.priceTO = priceTO;

		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;

		// Ratios of the screen to an 800 x 1280 reference, used to size the dialog; a
		// 1080-pixel-wide screen gives scaleX 1.35 and a dialog 945 pixels wide.
		scaleX = (float) ((float) width / (float) 800);
		scaleY = (float) ((float) height / (float) 1280);

		this.getWindow().setLayout((int) (700f * scaleX), (int) (800f * scaleY));
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		requestWindowFeature(1);
		LinearLayout relativeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (700f * scaleX), LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewGroup view = createView();
		view.setBackgroundResource(R.drawable.payment_dialog_background);
		view.setLayoutParams(params);
		relativeLayout.addView(view);
		setContentView(relativeLayout);

		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

	}

	private class LocalGetProductPriceFromGoogle extends
			GetProductPriceFromGoogle {

		/**
		 * Called with a fetched price: stores it on the entry for that id, or adds a new entry,
		 * then refreshes every priced button.
		 */
		@Override
		public void postSKUDetails(String productId, String price) {
			ViewPriceMap priceMap = new ViewPriceMap();
			priceMap.productId = productId;
			if (!viewPriceMaps.contains(priceMap)) {
				priceMap.productId = productId;
				priceMap.price = price;
				viewPriceMaps.add(priceMap);
			} else {
				int indx = viewPriceMaps.indexOf(priceMap);
				priceMap = viewPriceMaps.get(indx);
				priceMap.price = price;
			}
			updatePrice();
		}

		/**
		 * On a failed fetch, makes sure an entry exists for the id and switches its button to the
		 * retry state.
		 */
		@Override
		public void errorOccured(String productId) {
			ViewPriceMap priceMap = new ViewPriceMap();
			priceMap.productId = productId;
			if (!viewPriceMaps.contains(priceMap)) {
				priceMap.productId = productId;
				viewPriceMaps.add(priceMap);
			} else {
				int indx = viewPriceMaps.indexOf(priceMap);
				priceMap = viewPriceMaps.get(indx);
			}
			retryPrice(productId);
		}

	}

	/**
	 * Starts a new price request and shows the spinner in place of both texts until a callback
	 * arrives; priceMap must already hold its views.
	 */
	private void getPriceFromGoogle(String productId, ViewPriceMap priceMap) {
		LocalGetProductPriceFromGoogle getProductPriceFromGoogle = new LocalGetProductPriceFromGoogle();
		getProductPriceFromGoogle.getSKUDetails(productId, context);

		priceMap.buySubText.setVisibility(View.INVISIBLE);
		priceMap.textView.setVisibility(View.INVISIBLE);
		priceMap.loadingProgressBar.setVisibility(View.VISIBLE);
	}

	private void addGoogleView(ViewGroup viewGroup, String productPrice,
			String currencyTxt, final String googleProductId) {
		View view = View.inflate(context, R.layout.payment_button_layout, null);
		TextView buyText = (TextView) view.findViewById(R.id.buyText);
		TextView buySubText = (TextView) view.findViewById(R.id.buySubText);
		// Placeholder text from the record: currency "$" and price "5" give "Pay  $5/-". It is
		// replaced by "Pay " plus the store price once that arrives.
		buyText.setText("Pay  " + currencyTxt + productPrice + "/-");
		buySubText.setText("via Google Play");
		View buyTextLoadingProgressBar = view
				.findViewById(R.id.buyTextLoadingProgressBar);

		ViewPriceMap priceMap = new ViewPriceMap();
		priceMap.productId = priceTO.getGoogleProductId();
		// A price callback may already have created this entry, so in that case the views are
		// attached to the existing entry.
		if (!viewPriceMaps.contains(priceMap)) {
			priceMap.textView = buyText;
			priceMap.buySubText = buySubText;
			priceMap.loadingProgressBar = buyTextLoadingProgressBar;
			viewPriceMaps.add(priceMap);
		} else {
			int indx = viewPriceMaps.indexOf(priceMap);
			priceMap = viewPriceMaps.get(indx);
			priceMap.textView = buyText;
			priceMap.loadingProgressBar = buyTextLoadingProgressBar;
			priceMap.buySubText = buySubText;
		}
		// There is no store price yet, so request it and show the spinner.
		if (priceMap.price == null) {
			getPriceFromGoogle(priceMap.productId, priceMap);
		}
		updatePrice();

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks the entry up again at click time because the price may have arrived, or
				// the fetch failed, since the button was built.
				ViewPriceMap priceMap = new ViewPriceMap();
				priceMap.productId = priceTO.getGoogleProductId();
				if (!viewPriceMaps.contains(priceMap)) {
				} else {
					int indx = viewPriceMaps.indexOf(priceMap);
					priceMap = viewPriceMaps.get(indx);
					// After a failed or pending fetch, the click retries the price instead of
					// opening the purchase screen.
					if (priceMap.price == null) {
						getPriceFromGoogle(priceMap.productId, priceMap);
						return;
					}
				}
				Intent intent = new Intent(context,
						GoogleInAppBillingActivity.class);
				intent.putExtra("googleProductId", googleProductId);
				intent.putExtra("groupId", LoginLibUtils.getGroupId(context)
						+ "");
				intent.putExtra("productId", priceTO.getProductId());
				intent.putExtra("productPrice", priceMap.price);
				context.startActivity(intent);
			}
		});
		viewGroup.addView(view);
	}

	private void addFortumoView(ViewGroup viewGroup, String productPrice,
			String currencyTxt, final String fortumoIds, final String productName) {
		View view = View.inflate(context, R.layout.payment_button_layout, null);
		TextView buyText = (TextView) view.findViewById(R.id.buyText);
		TextView buySubText = (TextView) view.findViewById(R.id.buySubText);
		buyText.setText("Pay  " + currencyTxt + productPrice + "/-");
		buySubText.setText("via Mobile Balance");
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only status 2 goes on to pay, and the dialog closes after the payment call.
				// Status 0 reports a missing SIM, and any other value an unsupported network.
				int simStatus = LoginLibUtils.isSimCardIserted(context);
				if (simStatus == 2) {
					FortumoPaymentFunctionClass fortumoPaymentFunctionClass = new FortumoPaymentFunctionClass();
					fortumoPaymentFunctionClass.payByFortumo(fortumoIds,
							context, productName, 1010);
					dismiss();
				} else {
					if (simStatus == 0) {
						LoginLibUtils
								.showToastInCenter(context, "SIM card not found");
					} else {
						LoginLibUtils.showToastInCenter(context,
								"Netowrk not supported");
					}
				}
			}
		});
		viewGroup.addView(view);
	}

	private ViewGroup createView() {
		ViewGroup viewGroup = (ViewGroup) View.inflate(context,
				R.layout.payment_options_dialog_layout, null);
		if (priceTO != null) {
			String googleProductId = priceTO.getGoogleProductId();
			String paymentOptions = priceTO.getPaymentOptions();
			if (paymentOptions != null) {
				// Options are matched ignoring case and handled in the listed order, so the
				// buttons appear in that order; unknown entries are skipped.
				String[] paymentOptionArray = paymentOptions.split(",");
				for (int i = 0; i < paymentOptionArray.length; i++) {
					if (paymentOptionArray[i].equalsIgnoreCase("gp")) {
						// A Google button is added only when the Google product id is non-empty.
						if (googleProductId != null
								&& googleProductId.length() > 0) {
							LocalGetProductPriceFromGoogle getProductPriceFromGoogle = new LocalGetProductPriceFromGoogle();
							String productId = priceTO.getGoogleProductId();
							getProductPriceFromGoogle.getSKUDetails(productId,
									context);
							addGoogleView(viewGroup, priceTO.getProductPrice(),
									priceTO.getCurrencyTxt(), googleProductId);
						}
					} else if (paymentOptionArray[i]
							.equalsIgnoreCase("fortumo")) {
						addFortumoView(viewGroup, priceTO.getProductPrice(),
								priceTO.getCurrencyTxt(),
								priceTO.getFortumoIds(),
								priceTO.getProductName());
					}
				}
			}
		}
		return viewGroup;
	}

	/**
	 * Marks each entry with this id as failed: shows a toast, sets the button to "Try Again" and
	 * hides the spinner. A later click then takes the null-price path and fetches again.
	 */
	private void retryPrice(String productId) {
		for (int i = 0; i < viewPriceMaps.size(); i++) {
			ViewPriceMap priceMap = viewPriceMaps.get(i);
			if (priceMap.productId.equalsIgnoreCase(productId)) {
				TextView buyText = priceMap.textView;
				LoginLibUtils.showToastInCenter(context,
						"Unable to load prices. Please try again.");
				buyText.setText("Try Again");
				priceMap.textView.setVisibility(View.VISIBLE);
				priceMap.loadingProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Redraws entries that have a price; entries still without one keep their spinner or retry
	 * text.
	 */
	private void updatePrice() {
		for (int i = 0; i < viewPriceMaps.size(); i++) {
			ViewPriceMap priceMap = viewPriceMaps.get(i);
			if (priceMap.price != null) {
				TextView buyText = priceMap.textView;
				buyText.setText("Pay " + priceMap.price);
				priceMap.buySubText.setVisibility(View.VISIBLE);
				priceMap.textView.setVisibility(View.VISIBLE);
				priceMap.loadingProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
