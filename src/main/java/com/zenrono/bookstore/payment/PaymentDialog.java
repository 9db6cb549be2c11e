/*
 * Shows a dialog that pages through the products of one group and fetches their prices when none
 * are stored yet. The constructor sizes the window and builds the content through createView,
 * which reads stored products through LoginLibUtils and either fills the JazzyViewPager at once or
 * starts LocalGetPriceFromServer. In the background, getPrice sends any unexpired promo key from
 * getPromoKey with the request, and parseResponse with parseSingleProduct replaces the group's
 * stored products. When the task finishes, resetPager reads the store again and either builds the
 * pager and its page dots or shows the try-again layout, whose click restarts the same load.
 */
package com.zenrono.bookstore.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.payment.to.PromoKeyTO;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.payment.adapter.PaymentProductAdapter;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDialog extends Dialog {

	private ViewGroup view;
	private JazzyViewPager productViewPager;
	private PaymentProductAdapter productAdapter;
	private List<ProductPriceTO> productList;
	/**
	 * One dot per product, indexed like the pager's pages; stays empty (but not null) when there
	 * is one product or none.
	 */
	private View[] indicatorViewArray;
	/**
	 * Index of the page whose dot is highlighted; it starts at 0 because setIndicatorViews
	 * highlights the first dot when it builds them.
	 */
	private int currentPage = 0;
	/**
	 * Ratio of screen size to the 800x1280 reference, used to scale the dialog size and passed to
	 * the adapter.
	 */
	private float scaleX;
	private float scaleY;
	private int width;
	private int height;
	private Context context;
	private String groupId;
	private View productLoadingProgressBar;
	private View paymentTryAgainLayout;

	public PaymentDialog(Context context, String groupId) {
		super(context);
		this.context = context;
		this.groupId = groupId;
		// Full screen pixel sizes; the window below takes a fixed share of them, not the size of
		// its content.
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		// scale relative to an 800x1280 reference screen
		scaleX = width / 800.0F;
		scaleY = height / 1280.0F;

		// Example: on a 1080x1920 screen scaleX is 1.35 and scaleY is 1.5, so the window becomes
		// 945x1650 pixels (700 and 1100 scaled).
		getWindow().setLayout((int) (scaleX * 700.0F),
				(int) (scaleY * 1100.0F));
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Drops the title bar; this is done before setContentView, as Android requires window
		// features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Wraps the inflated layout so that it keeps the same scaled size as the window.
		LinearLayout relativeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (scaleX * 700.0F),
				(int) (scaleY * 1100.0F));

		ViewGroup group = createView();

		group.setBackgroundResource(R.drawable.payment_dialog_background);
		group.setLayoutParams(params);
		relativeLayout.addView(group);
		setContentView(relativeLayout);
	}

	private ViewGroup createView() {
		view = (ViewGroup) View.inflate(context, R.layout.buy_dialog_layout, null);
		
		paymentTryAgainLayout = view.findViewById(R.id.paymentTryAgainLayout);
		// Hidden until resetPager finds no products after a load; tapping it then retries.
		paymentTryAgainLayout.setVisibility(View.INVISIBLE);
		paymentTryAgainLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Retries only when connected; otherwise the layout stays visible so the user can
				// tap again.
				if(LoginLibUtils.isConnected(context))
				{
					paymentTryAgainLayout.setVisibility(View.INVISIBLE);
					productLoadingProgressBar.setVisibility(View.VISIBLE);	
					loadPrices(true);
				}else
				{
					LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
				}
			}});
		
		productLoadingProgressBar = view.findViewById(R.id.productLoadingProgressBar);
		DiscussUtils.setProgressAnimation(productLoadingProgressBar);
		productLoadingProgressBar.setVisibility(View.VISIBLE);
		
		productViewPager = (JazzyViewPager) view.findViewById(R.id.productViewPager);
		
		productViewPager.setPageMargin(20);
		// Products already stored for this group; when there are some, no request is made while
		// the dialog opens.
		productList = LoginLibUtils.getProducts(groupId,context);

		if (productList == null || productList.size() == 0) {
			
			// Empty list so that later code reading productList does not meet null while the
			// request runs; the spinner stays visible until resetPager.
			productList = new ArrayList<ProductPriceTO>();
			loadPrices(true);
			 
		} else {			
			productLoadingProgressBar.setVisibility(View.GONE);
			productAdapter = new PaymentProductAdapter(context, productList, productViewPager, groupId, this, scaleX);
			productViewPager.setAdapter(productAdapter);
			
			// setting indicator views
			setIndicatorViews();
		}
		
		return view;
	}
	
	/**
	 * showToast is only passed on to the web request through getPrice.
	 */
	private void loadPrices(boolean showToast) {
		LocalGetPriceFromServer getPriceTask = new LocalGetPriceFromServer(showToast);
		// From API 11 on, the task runs on the shared thread pool instead of the serial executor,
		// so it does not wait behind other AsyncTasks.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			getPriceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}
		else
			getPriceTask.execute(new Void[] {});
	}

	/** 
	 * 
	 * This method will set number of indicator views according to number of products
	 */
	private void setIndicatorViews() {

		ViewGroup indicatorLayout = (ViewGroup) view.findViewById(R.id.indicatorLayout);
		// Sized from the current productList, so it must be called after productList has been set.
		indicatorViewArray = new View[productList.size()];
		// A single product gets no dots and no page listener.
		if (productList.size() <= 1) {
			indicatorLayout.setVisibility(View.GONE);
		} else {

			for (int i = 0; i < productList.size(); i++) {
				View indicator = View.inflate(context, R.layout.buy_page_selected_indicator, null);
				
				View indicatorImage = indicator.findViewById(R.id.indicatorImage);
				if (i == 0) {
					indicatorImage.setBackgroundResource(R.drawable.current_page_dot);
				} else {
					indicatorImage.setBackgroundResource(R.drawable.not_current_page_dot);
				}
				indicatorViewArray[i] = indicatorImage;
				indicatorLayout.addView(indicator);
			}
			productViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageSelected(int pageSelected) {
					// Example: moving from page 0 to page 2 dims dot 0 and highlights dot 2; the
					// length checks skip an index with no dot.
					if (indicatorViewArray != null) {
						if (indicatorViewArray.length > currentPage && indicatorViewArray[currentPage] != null)
							indicatorViewArray[currentPage].setBackgroundResource(R.drawable.not_current_page_dot);
						if (indicatorViewArray.length > pageSelected && indicatorViewArray[pageSelected] != null)
							indicatorViewArray[pageSelected].setBackgroundResource(R.drawable.current_page_dot);
					}
					currentPage = pageSelected;
				}
			});
		}
	}

	/**
	 * Runs the network request off the main thread, then hands the result back through the shared
	 * product store rather than a return value.
	 */
	private class LocalGetPriceFromServer extends AsyncTask<Void, Integer, Void> {

		private boolean showToast;

		public LocalGetPriceFromServer(boolean showToast) {
			this.showToast = showToast;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Blocking call; it returns after the response, if any, has been parsed and stored.
			getPrice(context, groupId, showToast);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// resetting productPager
			resetPager();
		}
	}

	private void resetPager() {
    	
    	// Reads the store again instead of using data from the task, so the products written by
    	// parseResponse are picked up here on the main thread.
    	productList = LoginLibUtils.getProducts(groupId,context);
		
		if (productList != null && productList.size() > 0) {
			 
			productLoadingProgressBar.setVisibility(View.GONE);
			
			productAdapter = new PaymentProductAdapter(context, productList, productViewPager, groupId, this, scaleX);
			productViewPager.setAdapter(productAdapter);
			
			// setting indicator views
			setIndicatorViews();
		}else
		{
			// Reached when the request failed or returned no products; the spinner is hidden and
			// the retry layout is shown.
			productLoadingProgressBar.setVisibility(View.GONE);
			paymentTryAgainLayout.setVisibility(View.VISIBLE);
			LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
		}
    }
	
	/**
	 * This method will set the promo key in shared preferences of a group.
	 *
	 * @param context is the context
	 * @param promoKeyTO is the TO object for the promo key
	 */
	public static void setPromoKey(Context context, PromoKeyTO promoKeyTO) {
		// Promo data is kept under keys built from groupId and promoKey, so each group keeps only
		// its latest key.
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("promoKeyStorage", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(promoKeyTO.groupId, promoKeyTO.promoKey);
		edit.putString(promoKeyTO.groupId + "_" + promoKeyTO.promoKey, promoKeyTO.expiry);
		// Saves the time of storing; getPromoKey counts the expiry from this moment.
		edit.putLong(promoKeyTO.groupId + "_" + promoKeyTO.promoKey + "_time", System.currentTimeMillis());
		edit.putString(promoKeyTO.groupId + "_" + promoKeyTO.promoKey + "_productId", promoKeyTO.productId);
		edit.commit();
	}

	/**
	 * This method will get the promo key from shared preferences for a group. If found and not expired then return the promoKeyTO object
	 *
	 * @param context is the context
	 * @param groupId is the id of the group
	 */
	public static PromoKeyTO getPromoKey(Context context, String groupId) {
		PromoKeyTO promoKeyTO = null;
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("promoKeyStorage", Context.MODE_WORLD_WRITEABLE);
		// The empty-string defaults mark a missing entry; each missing piece makes the method
		// return null.
		String promoKey = prefs.getString(groupId, "");
		if (promoKey.length() == 0)
			return null;
		String expiry = prefs.getString(groupId + "_" + promoKey, "");
		if (expiry.length() == 0)
			return null;
		long expiryInInt = 0;
		try {
			// A value that is not a number is logged and leaves 0, which is then treated as no
			// promo key.
			expiryInInt = Long.parseLong(expiry);
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
		}
		if (expiryInInt == 0)
			return null;
		// A missing time reads as 0, which always counts as expired below.
		long insertionTime = prefs.getLong(groupId + "_" + promoKey + "_time", 0);
		// expiry is read as seconds. Example: expiry "3600" stored at time T expires once the
		// current time passes T plus 3600000 ms.
		if (insertionTime < System.currentTimeMillis() - 1000 * expiryInInt) {
			// expired , clear the prices and return null
			String productId = prefs.getString(groupId + "_" + promoKey + "_productId", "");
			// An expired key also removes the stored price of the product it was saved with, so
			// that price is not shown again.
			LoginLibUtils.clearProductPrice(productId,context);
			return null;
		}
		// productId is not set on the returned object; getPrice only reads promoKey.
		promoKeyTO = new PromoKeyTO();
		promoKeyTO.groupId = groupId;
		promoKeyTO.expiry = expiry;
		promoKeyTO.promoKey = promoKey;
		return promoKeyTO;
	}

	/**
	 * This method will call the api for getting the prices of products of a group.
	 * A stored promo key of the group is sent along with the request.
	 *
	 * @param context is the context
	 * @param groupId is the group Id for which we want to get the prices
	 * @param showToast is passed on to the web request to decide whether to show toasts
	 */
	public static void getPrice(Context context,
							   String groupId,
							   final boolean showToast) {
		try {
			PromoKeyTO promoKeyTO = getPromoKey(context, groupId);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The group id is sent to the server under the name courseId.
			String courseId = groupId;
			nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
			if (promoKeyTO != null) {
				nameValuePairs.add(new BasicNameValuePair("promoKey", promoKeyTO.promoKey));
			}
			// The timeout of 3000L and the count of 5 are passed unchanged to getDataFromWeb; an
			// empty result leaves the stored products as they were.
			String result = new LoginLibUtils().getDataFromWeb(context,
					"https://backend.app.example/mobile/groupData/getAllProductsOfGroup", nameValuePairs, 3000L,
					showToast, 5);
			if (result.length() > 0)
				parseResponse(result,context,groupId);
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
	}
	
	/**
	 * this is for parsing the response of the products api; the stored products of the group
	 * are cleared and every received product is stored
	 *
	 * @param result is the string got from the products api
	 * @param context is the context
	 * @param grpId is the id of the group
	 */
	public static void parseResponse(String result,Context context,String grpId) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			// Stored products are cleared only when at least one product arrives, so an empty
			// array keeps the old ones.
			if (jsonArray.length() > 0)
				LoginLibUtils.clearAllProductsForGroup(grpId, context);
			// A JSONException stops the loop; products stored before it are kept, the rest are
			// lost.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				parseSingleProduct(jsonObject,context);
			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}

	/**
	 * this is the method in which we parse a single product and store it
	 *
	 * @param jsonObject is the jsonObject of a single product
	 * @param context is the context
	 */
	public static void parseSingleProduct(JSONObject jsonObject,Context context) {
		try {
			ProductPriceTO priceTO = new ProductPriceTO();
			// The description field holds a JSON array as a string. Example: ["A","B"] becomes
			// "<ul><li>A</li><li>B</li></ul>".
			if (jsonObject.has("description")) {
				String descriptionJson = jsonObject.getString("description");
				JSONArray dArray = new JSONArray(descriptionJson);
				String finalDesc = "";
				finalDesc += "<ul>";
				for (int j = 0; j < dArray.length(); j++) {
					finalDesc += "<li>" + dArray.getString(j) + "</li>";
				}
				finalDesc += "</ul>";
				priceTO.setDescription(finalDesc);
			}
			if (jsonObject.has("productName")) {
				String productName = jsonObject.getString("productName");
				priceTO.setProductName(productName);
			}
			if (jsonObject.has("productImage")) {
				String productImage = jsonObject.getString("productImage");
				priceTO.setImagePath(productImage);
			}
			
			// Which price field is read depends on the store the app is built for; a product
			// missing that field is stored without a price.
			if(LoginLibConstants.appStore==LoginLibConstants.APP_STORE.AMAZON){
				if(jsonObject.has("amazonAmount")){
					String amazonAmount = jsonObject.getString("amazonAmount");
					priceTO.setProductPrice(amazonAmount);
				}
			}else{
				if (jsonObject.has("amount")) {
					String amount = jsonObject.getString("amount");
					priceTO.setProductPrice(amount);
				}
			}
			if (jsonObject.has("groupId")) {
				String groupIdValue = jsonObject.getString("groupId");
				priceTO.setPaidGroupId(groupIdValue);
			}
			if (jsonObject.has("currencyTxt")) {
				String currencyTxt = jsonObject.getString("currencyTxt");
				priceTO.setCurrencyTxt(currencyTxt);
			}
			// The list is set on priceTO before it is filled, so the filled list is what the
			// product holds.
			if (jsonObject.has("insideGroups")) {
				JSONArray groupArray = jsonObject.getJSONArray("insideGroups");
				ArrayList<String> groupIds = new ArrayList<String>();
				priceTO.setGroupIds(groupIds);
				for (int j = 0; j < groupArray.length(); j++) {
					groupIds.add(groupArray.getString(j));
				}
			}
			if (jsonObject.has("id")) {
				String productId = jsonObject.getString("id");
				priceTO.setProductId(productId);
			}
			if (jsonObject.has("pgLink")) {
				String link = jsonObject.getString("pgLink");
				priceTO.setLink(link);
			}
			if (jsonObject.has("fortumoIds")) {
				String fortumoIds = jsonObject.getString("fortumoIds");
				priceTO.setFortumoIds(fortumoIds);
			}
			if (jsonObject.has("paymentOptions")) {
				String paymentOptions = jsonObject.getString("paymentOptions");
				// Only the first option picks the product type. Example: "fortumo,pg" gives
				// FORTUMO, while the full string is still stored as the payment options.
				if (paymentOptions.contains(",")) {
					String primaryProcutType = paymentOptions.split(",")[0];
					setPrimaryProductType(primaryProcutType, priceTO);
				} else {
					setPrimaryProductType(paymentOptions, priceTO);
				}
				priceTO.setPaymentOptions(paymentOptions);
			}
			if (jsonObject.has("googleProductId")) {
				String googleProductId = jsonObject.getString("googleProductId");
				priceTO.setGoogleProductId(googleProductId);
			}
			// Each product is stored as soon as it is parsed, even if optional fields were absent.
			LoginLibUtils.putProductPrice(priceTO,context);
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}

	/**
	 * Case is ignored, and any value other than pg, fortumo or coupon, including an empty one,
	 * becomes GOOGLE_WALLET.
	 */
	public static void setPrimaryProductType(String primaryProcutType, ProductPriceTO priceTO) {
		if (primaryProcutType.equalsIgnoreCase("pg"))
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.PAYMENT_GATEWAY);
		else if (primaryProcutType.equalsIgnoreCase("fortumo"))
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.FORTUMO);
		else if (primaryProcutType.equalsIgnoreCase("coupon"))
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.COUPON);
		else
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET);
	}
}
