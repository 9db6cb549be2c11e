/*
 * Runs one in-app purchase for a product. A background task first gets a transaction id from a web
 * service; then OpenIAB is set up and the store purchase flow is launched with the user name as
 * payload. The purchase listener stores the outcome, and afterTransactionIdAttained routes it by
 * app store name. It saves successful purchases to SharedPreferences and reports success or
 * failure to the server through UpdateServerTask. Saved purchases are kept as a numbered index in
 * one preferences file plus one details file per product, and tryThisFirst replays them when the
 * store says the item is already owned.
 */
package com.zenrono.reader.inappbilling.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.commonlibrary.objects.ProductPriceTO.PRODUCT_TYPE;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class GoogleInAppBillingActivity extends Activity {

	/**
	 * Passed to both launchPurchaseFlow variants; handleActivityResult matches returned results
	 * against it.
	 */
	private static final int RC_REQUEST = 1001;
	IInAppBillingService mService;
	private String productId;
	ServiceConnection mServiceConn;
	/**
	 * Filled by InitTransactionTask from the web response before the purchase flow starts; every
	 * UpdateServerTask and saved PurchasedInfo carries it.
	 */
	private String transcationId = "";
	private ProgressBar bar;

	private UserLoginData userLoginData;
	/**
	 * Written by the purchase listener and read by afterTransactionIdAttained.
	 */
	private IabResult result;
	Purchase purchase;
	/**
	 * Stores result and purchase in fields first, because afterTransactionIdAttained reads them
	 * from there rather than from its arguments.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			GoogleInAppBillingActivity.this.purchase = purchase;
			GoogleInAppBillingActivity.this.result = result;
			// response 7: item already owned
			if (purchase == null && result.getResponse() == 7) {
				Log.e("sas", "sasa" + productId);
				tryThisFirst();
			}
			afterTransactionIdAttained();
		}
	};

	/**
	 * Sends every purchase saved in SharedPreferences to the server as a successful
	 * UpdateServerTask, with its stored type, ids and price. getStorePurchasedInformation returns
	 * null rather than an empty list when nothing is saved, hence the null check. In that case a
	 * toast is shown and the activity finishes.
	 */
	private void tryThisFirst() {
		tryingMyself = true;
		ArrayList<PurchasedInfo> infos = getStorePurchasedInformation(this);
		if (infos != null && infos.size() > 0) {
			for (int i = 0; i < infos.size(); i++) {
				PurchasedInfo info = infos.get(i);
				new UpdateServerTask(info.productId, this, true, info.type,
						info.transactionId, true, info.orderId, null,
						info.productPrice).execute();
			}
		} else {
			Toast toast = Toast
					.makeText(
							this,
							"You have already purchased this item from different email-id",
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
	}

	/**
	 * Set by tryThisFirst; while true, the failure branches of afterTransactionIdAttained leave
	 * the activity open so the replayed updates can run.
	 */
	private boolean tryingMyself = false;
	private OpenIabHelper mHelper;
	private String productPrice;
	private String googleProductId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		bar = new ProgressBar(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		bar.setLayoutParams(lp);
		relativeLayout.addView(bar);

		setContentView(relativeLayout);

		this.userLoginData = LoginTask.getBookStoreUserLoginData(this);
		// getExtras() must not be null, so the caller has to supply productId, googleProductId and
		// productPrice as extras.
		this.productId = getIntent().getExtras().getString("productId");
		this.transcationId = "";
		this.googleProductId = getIntent().getExtras().getString(
				"googleProductId");
		this.productPrice = getIntent().getExtras().getString("productPrice");
		
		OpenIabHelper.Options opts = new OpenIabHelper.Options();
		opts.verifyMode = 1;
		mHelper = new OpenIabHelper(GoogleInAppBillingActivity.this,
				opts);

		// Without a connection no task starts, so no transaction id is fetched and no purchase
		// flow is launched.
		if (LoginLibUtils.isConnected(this)) {

			InitTransactionTask task = new InitTransactionTask();
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor
			// keeps this network call from waiting behind other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}

		LoginLibUtils.trackPageView(this, "Google Inapp Billing");
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		// Accepts only a purchase whose payload equals the current user name, ignoring case;
		// InitTransactionTask passes that same name as payload, so a purchase started under
		// another login fails.
		boolean verify = false;
		if (p != null) {
			String payload = p.getDeveloperPayload();
			if (payload != null
					&& payload.equalsIgnoreCase(userLoginData.getUserName()))
				verify = true;
		}

		return verify;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mHelper != null) {
			// Releases the helper created in onCreate.
			mHelper.dispose();
		}
		mHelper = null;
	}

	private void afterTransactionIdAttained() {
		// Defaults to google, so a null purchase always takes the non-Amazon branch and ends in
		// its failure report.
		String appStoreName = "google";
		if(purchase!=null){
			appStoreName = purchase.getAppstoreName();
		}
		if (appStoreName.contains("amazon")) {
			// Amazon success needs only a purchase and a successful result, with no payload or SKU
			// check; the original JSON is both saved and sent, and orderId stays empty.
			if (purchase!=null && result.isSuccess()) {

				String originalJson = purchase.getOriginalJson();

				PurchasedInfo info = new PurchasedInfo();
				info.orderId = "";
				info.originalJson = purchase.getOriginalJson();
				info.productId = this.productId;
				info.productPrice = productPrice;
				info.status = 0;
				info.transactionId = this.transcationId;
				info.type = PRODUCT_TYPE.AMAZON;
				info.username = LoginTask.getBookStoreUserLoginData(this)
						.getUserName();
				storePaidProducId(info, GoogleInAppBillingActivity.this);
				new UpdateServerTask(this.productId,
						GoogleInAppBillingActivity.this, true,
						PRODUCT_TYPE.AMAZON, this.transcationId, true, null,
						purchase.getOriginalJson(), productPrice).execute();
			} else {

				// Amazon failure is reported with an empty JSON string.
				new UpdateServerTask(this.productId,
						GoogleInAppBillingActivity.this, true,
						PRODUCT_TYPE.AMAZON, transcationId, false, null, "",
						productPrice).execute();
				if (!tryingMyself) {
					finish();
				}
			}
		} else {
			// A null result counts as not failed here, but the payload must still match the user
			// name.
			if (purchase!=null && (result == null || !result.isFailure()) && verifyDeveloperPayload(purchase)) {
				// The purchased SKU must equal googleProductId, ignoring case; on a mismatch the
				// else branch reports failure and finishes even when tryingMyself is set.
				if (purchase != null
						&& purchase.getSku() != null
						&& purchase.getSku().equalsIgnoreCase(
								googleProductId)) {
					Log.e("TAG", "Purchase successful."
							+ purchase.getAppstoreName());
					String orderId = purchase.getOrderId();
					PurchasedInfo info = new PurchasedInfo();
					info.orderId = orderId;
					info.originalJson = "";
					info.productId = this.productId;
					info.productPrice = productPrice;
					info.status = 0;
					info.transactionId = this.transcationId;
					info.type = PRODUCT_TYPE.GOOGLE_WALLET;
					info.username = LoginTask.getBookStoreUserLoginData(this)
							.getUserName();
					// Saving before the server update means tryThisFirst can later replay this
					// purchase if the store reports it as already owned.
					storePaidProducId(info, GoogleInAppBillingActivity.this);
					new UpdateServerTask(productId,
							GoogleInAppBillingActivity.this, true,
							PRODUCT_TYPE.GOOGLE_WALLET, transcationId, true,
							orderId, null, productPrice).execute();
					// The toast goes to the UI thread, and any RuntimeException it throws is
					// ignored so it cannot disturb the update already started.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								LoginLibUtils
										.showToastInCenter(
												GoogleInAppBillingActivity.this,
												"Please wait.. Updating Course..");
							} catch (RuntimeException e) {
							}
						}
					});
				} else {
					String orderId = "";
					if (purchase != null) {
						orderId = purchase.getOrderId();
					}
					new UpdateServerTask(productId,
							GoogleInAppBillingActivity.this, true,
							PRODUCT_TYPE.GOOGLE_WALLET, transcationId, false,
							orderId, null, productPrice).execute();
					finish();
				}
			} else {
				// Reached when purchase is null, the result failed or the payload didn't match;
				// orderId stays empty unless a purchase exists.
				String orderId = "";
				if (purchase != null) {
					orderId = purchase.getOrderId();
				}
				new UpdateServerTask(productId,
						GoogleInAppBillingActivity.this, true,
						PRODUCT_TYPE.GOOGLE_WALLET, transcationId, false,
						orderId, null, productPrice).execute();
				if (!tryingMyself) {
					finish();
				}
			}
		}

	}

	/**
	 * Reads the index keys productId_0, productId_1 and so on, stopping at the first missing or
	 * empty one, so the keys must stay contiguous. Example: productId_0=a, productId_1=b and no
	 * productId_2 gives {a, b}.
	 */
	private static Set<String> getPaidProducIds(Context context) {
		SharedPreferences tempprefs;
		Context CONTEXT = context.getApplicationContext();
		tempprefs = CONTEXT.getSharedPreferences("productIdSet",
				Context.MODE_PRIVATE);
		String key;
		int i = 0;
		String tempproductId;
		Set<String> productIds = new HashSet<String>();
		while (true) {
			key = "productId_" + i;
			tempproductId = tempprefs.getString(key, "");
			if (tempproductId != null && tempproductId.length() > 0) {
				productIds.add(tempproductId);
				i++;
			} else {
				break;
			}
		}
		return productIds;
	}

	/**
	 * Rebuilds the index without productId, matched ignoring case. It reads all entries, clears
	 * the file, then writes the rest under keys renumbered from 0 so that getPaidProducIds still
	 * finds them all. Example: a, b, c minus B leaves a and c under productId_0 and productId_1 in
	 * HashSet order. The product's purchasedInfo_ file is left in place.
	 */
	private static void removePaidProductIdFromData(String productId,
			Context context) {
		SharedPreferences tempprefs;
		Context CONTEXT = context.getApplicationContext();
		tempprefs = CONTEXT.getSharedPreferences("productIdSet",
				Context.MODE_PRIVATE);
		String key;
		int i = 0;
		String tempproductId;
		Set<String> productIds = new HashSet<String>();
		while (true) {
			key = "productId_" + i;
			tempproductId = tempprefs.getString(key, "");
			if (tempproductId != null && tempproductId.length() > 0) {
				if (!tempproductId.equalsIgnoreCase(productId)) {
					productIds.add(tempproductId);
				}
				i++;
			} else {
				break;
			}
		}
		Editor edit = tempprefs.edit();
		// The clear is committed at once, so the file is empty until the second commit writes the
		// rebuilt keys collected on the same editor.
		edit.clear();
		edit.commit();
		int counter = 0;
		for (String string : productIds) {
			key = "productId_" + counter;
			edit.putString(key, string);
			i++;
			counter++;
		}
		edit.commit();
	}

	/**
	 * Adds the product id to the index, then writes its details under purchasedInfo_ plus the
	 * product id.
	 */
	private static void storePaidProducId(PurchasedInfo info, Context context) {
		Context CONTEXT = context.getApplicationContext();

		insertProductId(info.productId, CONTEXT);

		storePurchasedInformation(info, context);

	}

	/**
	 * Uses the same read, clear and rewrite as removal, but adds productId first. The HashSet
	 * drops an exact duplicate, so saving the same product twice keeps one index entry while its
	 * details file is overwritten.
	 */
	private static void insertProductId(String productId, Context CONTEXT) {
		SharedPreferences tempprefs;
		tempprefs = CONTEXT.getSharedPreferences("productIdSet",
				Context.MODE_PRIVATE);
		String key;
		int i = 0;
		String tempproductId;
		Set<String> productIds = new HashSet<String>();
		while (true) {
			key = "productId_" + i;
			tempproductId = tempprefs.getString(key, "");
			if (tempproductId != null && tempproductId.length() > 0) {
				productIds.add(tempproductId);
				i++;
			} else {
				break;
			}
		}
		Editor edit = tempprefs.edit();
		edit.clear();
		edit.commit();
		int counter = 0;
		productIds.add(productId);
		for (String string : productIds) {
			key = "productId_" + counter;
			edit.putString(key, string);
			i++;
			counter++;
		}
		edit.commit();
	}

	public static void removePaidProducId(String productId, Context context) {
		removePaidProductIdFromData(productId, context);

	}

	/**
	 * One file per product, so a later save for the same product replaces the earlier record; type
	 * is stored as its integer code.
	 */
	private static void storePurchasedInformation(PurchasedInfo info,
			Context context) {
		Context CONTEXT = context.getApplicationContext();
		SharedPreferences tempprefs;
		tempprefs = CONTEXT.getSharedPreferences("purchasedInfo_"
				+ info.productId, Context.MODE_PRIVATE);
		Editor edit = tempprefs.edit();
		edit.putString("productId", info.productId);
		edit.putString("orderId", info.orderId);
		edit.putString("transactionId", info.transactionId);
		edit.putInt("type", info.type.getCode());
		edit.putString("originalJson", info.originalJson);
		edit.putString("productPrice", info.productPrice);

		edit.putString("username", info.username);
		edit.putInt("status", info.status);
		edit.commit();
	}

	/**
	 * Returns null, not an empty list, when the index is empty. Missing values read back as empty
	 * strings, status 0 and type code 2 through PRODUCT_TYPE.getValue, and list order follows
	 * HashSet iteration.
	 */
	public static ArrayList<PurchasedInfo> getStorePurchasedInformation(
			Context context) {
		Context CONTEXT = context.getApplicationContext();

		Set<String> productIds = getPaidProducIds(CONTEXT);
		ArrayList<PurchasedInfo> list = new ArrayList<PurchasedInfo>();

		if (productIds != null && productIds.size() > 0) {
			for (String string : productIds) {
				SharedPreferences tempprefs;
				tempprefs = CONTEXT.getSharedPreferences("purchasedInfo_"
						+ string, Context.MODE_PRIVATE);
				PurchasedInfo info = new PurchasedInfo();
				info.productId = string;
				info.orderId = tempprefs.getString("orderId", "");
				info.transactionId = tempprefs.getString("transactionId", "");
				info.type = ProductPriceTO.PRODUCT_TYPE.getValue(tempprefs
						.getInt("type", 2));
				info.originalJson = tempprefs.getString("originalJson", "");
				info.productPrice = tempprefs.getString("productPrice", "");

				info.username = tempprefs.getString("username", "");
				info.status = tempprefs.getInt("status", 0);

				list.add(info);
			}
		} else {
			list = null;
		}

		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Fetches the transaction id in the background, then on the UI thread sets up the helper and
	 * launches the purchase. This order means transcationId is set before the purchase listener
	 * can read it.
	 */
	public class InitTransactionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The type parameter follows the build's configured app store.
			if (LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON) {
				nameValuePairs
						.add(new BasicNameValuePair("type", "amazon"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("type",
						"googlePlay"));
			}
			nameValuePairs.add(new BasicNameValuePair("productId", productId));
			String url = "http://learnstore.example/mobile/payment/createGooglePlayTransaction";
			// The response string becomes the transaction id exactly as returned.
			transcationId = new LoginLibUtils().getDataFromWeb(
					GoogleInAppBillingActivity.this, url, nameValuePairs,
					-1L, false, 5);
			Log.e("tr", transcationId+'s');
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
					} else {
						// The user name goes in as developer payload, which verifyDeveloperPayload
						// compares when the purchase returns.
						mHelper.launchPurchaseFlow(
								GoogleInAppBillingActivity.this, googleProductId,
								RC_REQUEST, mPurchaseFinishedListener,
								userLoginData.getUserName());
					}
				}
			});

			super.onPostExecute(result);
		}

	}

	/**
	 * Runs queryInventory off the UI thread and calls launchPurchaseFlow when it returns false.
	 */
	public class QueryInventoryTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			boolean correct = queryInventory();
			if (!correct) {
				launchPurchaseFlow();
			}
			return null;
		}

	}

	/**
	 * Returns true only when the owned list comes back empty and a purchase flow has been
	 * launched; a response code other than 0, a non-empty list or any exception gives false. For
	 * each owned entry, it consumes a token built from the package name and googleProductId, so
	 * the same token is used every time. After each consume that returns 0 it launches a new
	 * purchase flow.
	 */
	private boolean queryInventory() {
		boolean flag = true;
		try {
			Bundle ownedItems = mService.getPurchases(3, getPackageName(),
					"inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				flag = false;
				if (ownedSkus.size() == 0) {
					launchPurchaseFlow();
					flag = true;
				} else {
					for (int i = 0; i < ownedSkus.size(); ++i) {
						String token = "inapp:" + getPackageName() + ":"
								+ this.googleProductId;
						int consumeresponse = mService.consumePurchase(3,
								getPackageName(), token);
						if (consumeresponse == 0) {
							launchPurchaseFlow();
						}
					}
				}
			} else {
				flag = false;
			}

		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Requests a buy intent for googleProductId and starts it with RC_REQUEST; when the response
	 * code isn't 0 nothing starts, and exceptions are only printed.
	 */
	private void launchPurchaseFlow() {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3,
					getPackageName(), this.googleProductId, "inapp",
					"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == 0) {
				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
				startIntentSenderForResult(pendingIntent.getIntentSender(),
						RC_REQUEST, new Intent(), Integer.valueOf(0)
								.intValue(), Integer.valueOf(0).intValue(),
						Integer.valueOf(0).intValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
