/*
 * Part of the backend stand-in (see BackendStandIn): products, payments and wallets, over the products and
 * promo keys of stubs/payment/products.json.
 * - mobile/groupData/getAllProductsOfGroup (PaymentDialog.getPrice; form courseId, promoKey): the products
 *   of the group (its own or one they hold in insideGroups), a known promo key's amount in place of the
 *   product's, and the key in its pgLink; [{id,groupId,insideGroups,productName,description,amount,
 *   currencyTxt,paymentOptions,pgLink|googleProductId}].
 * - mobile/payment/createGooglePlayTransaction (GoogleInAppBillingActivity; type, productId): opens a
 *   transaction of the logged-in user for the product and answers its id.
 * - mobile/payment/updateGooglePlayTransaction (UpdateServerTask): closes the transaction. "success" only
 *   for an open transaction of the same user and product reported paid whose order the store (StandInStore,
 *   which stands in for Google Play) holds; the user is then paid for the product's group. Else "failure".
 * - mobile/payment/gateway (PaymentActivity opens a product's pgLink with productId, userName, useWallet):
 *   the gateway's page, the amount due (the promo key's amount when the link carries one, less the wallet
 *   share when asked) and the link to its result page mobile/payment/gateway/result?status=success|failure.
 *   No card can be paid here: only a test's own call (payAtGateway) makes the next visit succeed. A visit
 *   whose wallet share covers the whole amount involves no card and succeeds as well. On success the user
 *   is paid for the group and the wallet share is taken from the wallet.
 * - mobile/user/getUserMoney (GetUserWalletAmount; userId): the wallet amount as integer text, "s0" for a
 *   user without a wallet.
 */
package com.zenrono.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.StandInStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaymentEndpoints implements BackendStandIn.Endpoints {

	private static final String GATEWAY = "https://learnstore.example/mobile/payment/gateway";

	/** One in-app purchase transaction as the app opened and reported it. */
	public static class Transaction {
		public String id, user, productId, type, status = "open", orderId;
	}

	private final JSONObject data;
	private final Map<String, Transaction> transactions = new HashMap<String, Transaction>();
	private final Map<String, Integer> wallets = new HashMap<String, Integer>();
	private final Set<String> gatewayPayments = new HashSet<String>();
	private final List<String> productRequests = new ArrayList<String>();
	private BackendStandIn server;

	public PaymentEndpoints() {
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File("stubs/payment/products.json").toPath()),
					StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read stubs/payment/products.json", e);
		}
	}

	@Override
	public void addTo(BackendStandIn server) {
		this.server = server;
		server.on("/mobile/groupData/getAllProductsOfGroup", call -> products(call.param("courseId"),
				call.param("promoKey")));
		server.on("/mobile/payment/createGooglePlayTransaction", call -> open(call));
		server.on("/mobile/payment/updateGooglePlayTransaction", call -> close(call));
		server.on("/mobile/payment/gateway", call -> gateway(call));
		server.on("/mobile/payment/gateway/result", call -> "Payment " + call.param("status", "failure") + ".");
		server.on("/mobile/user/getUserMoney", call -> money(call.param("userId")));
	}

	/** For tests: the user's wallet holds this amount. */
	public synchronized void putMoney(String userId, int amount) {
		wallets.put(userId, amount);
	}

	/** For tests: the user pays for the product at the gateway's page (no card can be paid here). */
	public synchronized void payAtGateway(String userName, String productId) {
		gatewayPayments.add(userName + ":" + productId);
	}

	public synchronized List<Transaction> transactions() {
		return new ArrayList<Transaction>(transactions.values());
	}

	/** The promo key of each products request, "" for none, oldest first. */
	public synchronized List<String> productRequests() {
		return new ArrayList<String>(productRequests);
	}

	private synchronized Object products(String groupId, String promoKey) throws JSONException {
		productRequests.add(promoKey == null ? "" : promoKey);
		JSONArray answer = new JSONArray();
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = new JSONObject(products.getJSONObject(i).toString());
			if (!isOfGroup(product, groupId)) {
				continue;
			}
			String promoAmount = promoAmount(product.getString("id"), promoKey);
			if (promoAmount != null) {
				product.put("amount", promoAmount);
				if (product.has("pgLink")) {
					product.put("pgLink", product.getString("pgLink") + "?promoKey=" + promoKey);
				}
			}
			product.put("description", product.getJSONArray("description").toString());
			answer.put(product);
		}
		return answer;
	}

	/** The amount of a known promo key for the product, else null. */
	private String promoAmount(String productId, String promoKey) throws JSONException {
		JSONArray promos = data.getJSONArray("promos");
		for (int i = 0; promoKey != null && i < promos.length(); i++) {
			JSONObject promo = promos.getJSONObject(i);
			if (promo.getString("promoKey").equals(promoKey) && promo.getString("productId").equals(productId)) {
				return promo.getString("amount");
			}
		}
		return null;
	}

	private static boolean isOfGroup(JSONObject product, String groupId) throws JSONException {
		if (product.getString("groupId").equals(groupId)) {
			return true;
		}
		JSONArray inside = product.optJSONArray("insideGroups");
		for (int i = 0; inside != null && i < inside.length(); i++) {
			if (inside.getString(i).equals(groupId)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject product(String productId) throws JSONException {
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("id").equals(productId)) {
				return products.getJSONObject(i);
			}
		}
		return null;
	}

	private synchronized Object open(Call call) throws JSONException {
		Account user = call.user();
		if (user == null || product(call.param("productId", "")) == null) {
			call.status(403);
			return "no user or no such product";
		}
		Transaction transaction = new Transaction();
		transaction.id = "T" + (transactions.size() + 1);
		transaction.user = user.userName;
		transaction.productId = call.param("productId");
		transaction.type = call.param("type");
		transactions.put(transaction.id, transaction);
		return transaction.id;
	}

	private synchronized Object close(Call call) throws JSONException {
		Account user = call.user();
		Transaction transaction = transactions.get(call.param("transactionId", ""));
		if (user == null || transaction == null || !transaction.user.equals(user.userName)
				|| !transaction.productId.equals(call.param("productId")) || !transaction.status.equals("open")) {
			return "failure";
		}
		JSONObject product = product(transaction.productId);
		String orderId = call.param("orderId", "");
		boolean paid = "success".equals(call.param("status")) && orderId.length() > 0
				&& StandInStore.isPurchased(product.optString("googleProductId"), orderId);
		transaction.status = paid ? "paid" : "failed";
		transaction.orderId = orderId;
		if (!paid) {
			return "failure";
		}
		setPaid(user.userName, product);
		return "success";
	}

	private void setPaid(String userName, JSONObject product) throws JSONException {
		server.area(CourseEndpoints.class).setPaid(userName, product.getInt("groupId"), true);
	}

	private synchronized Object gateway(Call call) throws JSONException {
		JSONObject product = product(call.param("productId", ""));
		Account user = server.accounts().byUserName(call.param("userName", ""));
		if (product == null || user == null) {
			call.status(404);
			return "No such product or user.";
		}
		String promoAmount = promoAmount(product.getString("id"), call.param("promoKey"));
		int price = Integer.parseInt(promoAmount != null ? promoAmount : product.getString("amount"));
		int share = "true".equals(call.param("useWallet")) ? Math.min(price, wallet(user.userId)) : 0;
		String status = "failure";
		if (share == price || gatewayPayments.remove(user.userName + ":" + product.getString("id"))) {
			status = "success";
			wallets.put(user.userId, wallet(user.userId) - share);
			setPaid(user.userName, product);
		}
		return "<p>Pay " + product.getString("currencyTxt") + (price - share) + " for " + product.getString("productName")
				+ "</p><a href=\"" + GATEWAY + "/result?status=" + status + "&productId=" + product.getString("id")
				+ "\">Continue</a>";
	}

	/** The user's wallet amount, 0 without a wallet (the profile shows it too). */
	synchronized int wallet(String userId) {
		Integer amount = wallets.get(userId);
		return amount == null ? 0 : amount;
	}

	private synchronized Object money(String userId) {
		Integer amount = wallets.get(userId);
		return amount == null ? "s0" : "" + amount;
	}
}
