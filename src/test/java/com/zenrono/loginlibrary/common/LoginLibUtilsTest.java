/*
 * Exercises LoginLibUtils in a Robolectric application context in three ways: a StoreBook parcel
 * round trip of user selections, group and product data kept across instances, and getDataFromWeb
 * against a local HTTP server. The server's handler writes the request method, the body and the
 * Cookie header back as the response text, so each assertion reads exactly what the client sent.
 * The last test depends on call order: the /login response sets the session cookie that later
 * calls send, and forceLogout ends that.
 */
package com.zenrono.loginlibrary.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.parse.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class LoginLibUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Created only by the HTTP test and null in the others.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		// Guards tests that never started a server; stop(0) closes it without waiting for open
		// exchanges.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void selectionCodesRoundTripThroughAStoreBookParcel() {
		StoreBook book = new StoreBook();
		book.setSelections(new ArrayList<UserSelection>(
				Arrays.asList(UserSelection.TEST, UserSelection.REVISE, UserSelection.STUDY)));
		Parcel parcel = Parcel.obtain();
		book.writeToParcel(parcel, 0);
		// Rewinds to the start so createFromParcel reads what writeToParcel just wrote; without
		// it, reading would begin at the end of the data.
		parcel.setDataPosition(0);
		StoreBook copy = StoreBook.CREATOR.createFromParcel(parcel);
		assertEquals(book.getSelections(), copy.getSelections());
		// Every constant's code must map back to that same constant, which also proves no two
		// selections share a code.
		for (UserSelection selection : UserSelection.values()) {
			assertEquals(selection, UserSelection.getValue(selection.getCode()));
		}
	}

	@Test
	public void groupAndProductsSurviveANewLoginLibUtilsAndStayUnpaid() {
		LoginLibUtils.setGroupId(42, context);
		LoginLibUtils.putProductPrice(product("p1", "42", null), context);
		LoginLibUtils.putProductPrice(product("p2", null, "7"), context);
		// A fresh instance must not reset what the static setters stored, so the reads below prove
		// the values live in shared storage rather than in an object.
		new LoginLibUtils(context);
		assertEquals(42, LoginLibUtils.getGroupId(context));
		// getProducts matches a product either by its paid group id or by its group list, so p1 is
		// found for "42" and p2 for "7", one each.
		assertEquals(1, LoginLibUtils.getProducts("42", context).size());
		assertEquals(1, LoginLibUtils.getProducts("7", context).size());
		// A product naming group 42 as its paid group does not by itself make the user paid for
		// that group.
		assertFalse(LoginLibUtils.isUserPaidForTheGroup(context, 42));
		// Clearing group "42" removes only p1, and p2, listed under "7", remains.
		LoginLibUtils.clearAllProductsForGroup("42", context);
		assertEquals(0, LoginLibUtils.getProducts("42", context).size());
		assertEquals(1, LoginLibUtils.getProducts("7", context).size());
	}

	private static ProductPriceTO product(String id, String paidGroupId, String insideGroup) {
		ProductPriceTO product = new ProductPriceTO();
		product.setProductId(id);
		product.setPaidGroupId(paidGroupId);
		if (insideGroup != null) {
			product.setGroupIds(new ArrayList<String>(Arrays.asList(insideGroup)));
		}
		return product;
	}

	@Test
	public void getDataFromWebPostsThePairsWithTheSessionCookie() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("backend.example"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String path = exchange.getRequestURI().getPath();
				// Sleeps longer than the 300 ms timeout that the /slow call passes, so that call
				// gets no answer in time.
				if (path.equals("/slow")) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				if (path.equals("/login")) {
					// Only /login sets the cookie, and later calls must send it back.
					exchange.getResponseHeaders().add("Set-Cookie", "SESSION=s1; Path=/");
				}
				String body = exchange.getRequestMethod() + " "
						+ LoginLibUtils.slurp(exchange.getRequestBody(), 64) + " cookie="
						+ exchange.getRequestHeaders().getFirst("Cookie");
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		String base = "http://backend.example:" + server.getAddress().getPort();
		LoginLibUtils utils = new LoginLibUtils();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("email", "a@b.example"));

		// With no pairs the request is a GET with an empty body, hence the two spaces before
		// cookie=, and no session exists yet.
		assertEquals("GET  cookie=null", utils.getDataFromWeb(context, base + "/login", null, 3000, false, 5));
		assertTrue(LoginLibUtils.isLoggedInWithNewApi(context));
		// The pairs go into a form-encoded POST body with @ escaped as %40, and the cookie from
		// /login is attached.
		assertEquals("POST email=a%40b.example cookie=SESSION=s1",
				utils.getDataFromWeb(context, base + "/echo", pairs, 3000, false, 5));
		// Same request, but this variant leaves the session cookie off even though one is stored.
		assertEquals("POST email=a%40b.example cookie=null",
				utils.getDataFromWebWithoutCookie(context, base + "/echo", pairs, 3000, false, 5));
		// The 1500 ms sleep exceeds the 300 ms timeout, so the call returns null instead of a
		// body.
		assertNull(utils.getDataFromWeb(context, base + "/slow", pairs, 300, false, 5));

		// a refused session logs the user out, and the cookie is no longer sent
		assertTrue(JsonParser.parseFailedUser("{\"failedUser\":true}", null));
		LoginLibUtils.forceLogout(context);
		assertFalse(LoginLibUtils.isLoggedInWithNewApi(context));
		// After forceLogout the stored cookie is gone, so no Cookie header reaches the server.
		assertEquals("GET  cookie=null", utils.getDataFromWeb(context, base + "/echo", null, 3000, false, 5));
	}
}
