/*
 * Fetches course lists from the backend and turns their JSON into LibraryBook objects. The
 * recommended list (userLibrary 0) is paged by count and numberOfRows; any other value loads the
 * signed-in user's library. Each online fetch also writes a response body to a per-list text file
 * on external storage. parseProjectMetaDataOffline reads that file back, and both paths end in the
 * static parseResult, which SearchStoreTask also uses. parseResult also records each group id it
 * sees in GetCategoryCourses.courseData.
 */
package com.zenrono.bookstore.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryCourseParserUtil {

	/**
	 * Page size sent as "limit" for recommended-course requests.
	 */
	public static final int numberOfRows = 5; 
	/**
	 * Paging offset sent as "start". It is advanced right after the request is built, so the next
	 * call asks for the following page.
	 */
	private int count;
	int userLibrary = -1;
	
	
	/**
	 * The context must be an Activity, because it is cast for the failed-user check and for the
	 * toast. The method returns an empty list when the user id is missing, when there is no
	 * network, or when the server reports a failed user; any other failure is rethrown.
	 */
	public List<LibraryBook> parseLibraryJSON(Context context, int userLibrary,
			boolean setTimeOut, boolean showToast) throws Exception {
		UserLoginData bookStoreUserLoginData = LoginTask
				.getBookStoreUserLoginData(context);
		String url = "http://backend.learnshop.example/mobile/home/library";
		String fileName;
		this.userLibrary = userLibrary;
		// The recommended list always uses the "wholeLibrary" cache name, whatever user is signed
		// in. Categories are added as a query parameter only when one has been selected.
		if (userLibrary == 0) {
			fileName = "wholeLibrary";
			url = "http://backend.learnshop.example/mobile/store/getUserRecommendedCourses";
			String rec_category_selected = LoginLibUtils
					.getCategorySelected(context);
			if (rec_category_selected.length() > 0) {
				url += "?categories=" + rec_category_selected;
			}
		} else {
			// Without a user id there is no cache name and no library to ask for, so the method
			// returns an empty list.
			if (bookStoreUserLoginData.getUserId() != null
					&& bookStoreUserLoginData.getUserId().length() > 0) {
				fileName = "userLibrary" + bookStoreUserLoginData.getUserId();
			} else {
				return new ArrayList<LibraryBook>();
			}
		}
		boolean isNetworkAvailable = LoginLibUtils.isConnected(context);

		if (isNetworkAvailable) {

			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpPost postMethod = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("storeId", "-10"));
			HttpParams httpParameters = new BasicHttpParams();
			// This sets only the connection timeout, 3000 ms; no read timeout is set here.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			httpclient.setParams(httpParameters);
			// With count 0, this request sends start=0 and limit=5, and count becomes 5 before the
			// response arrives.
			if (userLibrary == 0) {
				nameValuePairs.add(new BasicNameValuePair("start",
						count+""));
				nameValuePairs.add(new BasicNameValuePair("limit",
						numberOfRows+""));
				
				setCount(count + numberOfRows);
			}
			HttpContext localContext = null;
			CookieStore cookieStore = new BasicCookieStore();
			Map<String, String> userCookies = LoginTask
					.getCookies(context);
			BasicHttpResponse httpResponse;
			// Stored login cookies are copied into the store with path "/" and the site's domain,
			// so the server receives them on this request. localContext stays null when there are
			// no cookies.
			if (userCookies != null && userCookies.size() > 0) {
				localContext = new BasicHttpContext();
				for (Map.Entry<String, String> entry : userCookies.entrySet()) {

					BasicClientCookie stdCookie = new BasicClientCookie(
							entry.getKey(), entry.getValue());
					stdCookie.setPath("/");
					stdCookie.setDomain(".learnshop.example");
					cookieStore.addCookie(stdCookie);
				}
				localContext.setAttribute(ClientContext.COOKIE_STORE,
						cookieStore);
				httpclient.setCookieStore(cookieStore);
			}
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				// The recommended request goes out without localContext, but the client's cookie
				// store was still set above if cookies exist.
				if (userLibrary == 0) {
					httpResponse = (BasicHttpResponse) httpclient
							.execute(postMethod);
				} else {
					httpResponse = (BasicHttpResponse) httpclient.execute(
							postMethod, localContext);
				}

				BufferedReader in = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";

				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();

				String result1 = sb.toString();
				// A failed-user reply logs the user out and returns an empty list, so callers
				// cannot tell it apart from an empty library.
				if (JsonParser.parseFailedUser(result1, (Activity) context)) {
					LoginLibUtils.forceLogout(context);
					return new ArrayList<LibraryBook>();
				}

				if (result1.length() < 200) {
				}
				

				// Request again and cache the response on external storage
				httpResponse = (BasicHttpResponse) httpclient
						.execute(postMethod);

				in = new BufferedReader(new InputStreamReader(httpResponse
						.getEntity().getContent()));

				createUserLibraryFile(bookStoreUserLoginData, in, context,
						fileName);

				// The count passed here has already been advanced by numberOfRows for paged
				// requests.
				return parseResult(result1, userLibrary, count);

			} catch (final Exception e1) {
				LoginLibUtils.printException(e1);
				// The toast is shown only for an unknown-host failure when showToast is set. It
				// runs on the UI thread because this method runs off it. The exception is rethrown
				// either way.
				if (showToast && e1 instanceof UnknownHostException) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoginLibUtils.showToastInCenter(context,
									"Network not available. Please connect to network");
						}
					});
				}
				throw e1;
			}

		}
		return new ArrayList<LibraryBook>();
	}
	
	
	
	/**
	 * Reads the file that createUserLibraryFile wrote under the same name rule. A missing file
	 * throws an IOException instead of returning an empty list.
	 */
	public List<LibraryBook> parseProjectMetaDataOffline(Context context, int userLibrary)
			throws ClientProtocolException, IOException, JSONException {
		UserLoginData bookStoreUserLoginData = LoginTask.getBookStoreUserLoginData(context);
		String fileName = "userLibrary" + bookStoreUserLoginData.getUserId();
		if (userLibrary == 0) {
			fileName = "wholeLibrary";
		} else {
			fileName = "userLibrary" + bookStoreUserLoginData.getUserId();
		}

		String path = Environment.getExternalStorageDirectory()+ "/Android/data/"+ context.getPackageName() + "/" + fileName + ".txt";
		BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(new File(path))));
		StringBuffer sb = new StringBuffer("");
		String line = "";

		// Lines are joined with no separator; this matches the writer, which also drops line
		// breaks.
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		in.close();

		String result1 = sb.toString();
		return parseResult(result1, userLibrary, count);
	}

	/**
	 * Each book is added to the result before its fields are filled. A JSONException inside
	 * groupMetaData is caught per book, so that book keeps the fields set so far and the loop
	 * continues. A failure outside it, such as a missing groupData, ends the whole loop and
	 * returns the books parsed so far. Input that is not a JSON array gives an empty list.
	 */
	public static List<LibraryBook> parseResult(String result, int userLibrary, int count) {
			List<LibraryBook> libraryBooks = new ArrayList<LibraryBook>();
			try {
				JSONArray libraryArray = new JSONArray(result);
				for (int i = 0; i < libraryArray.length(); i++) {
					LibraryBook libraryBook = new LibraryBook();
					libraryBooks.add(libraryBook);
					JSONObject libraryObject = libraryArray.getJSONObject(i);
					if (libraryObject.has("completionPercentage")) {
						libraryBook.setCompletionPercentage(libraryObject
								.getString("completionPercentage"));
					}
					JSONObject groupObject = libraryObject
							.getJSONObject("groupData");
					if (groupObject.has("group_id")) {
						libraryBook.setGroupId(groupObject.getInt("group_id"));
					}
					// Only the first book seen for a group id is kept in the shared map. Because
					// the map holds that same object, the fields set later in this loop still
					// appear in it.
					if(!GetCategoryCourses.courseData.containsKey(libraryBook.getGroupId())){
						GetCategoryCourses.courseData.put(libraryBook.getGroupId(), libraryBook);
					}
					if (groupObject.has("level")) {
						libraryBook.setLevel(groupObject.getInt("level"));
					}
					if (groupObject.has("parentGroup_id")) {
						libraryBook.setParentGroupId(groupObject
								.getInt("parentGroup_id"));
					}
					if (groupObject.has("name")) {
						libraryBook.setName(groupObject.getString("name"));
					}
					if (groupObject.has("user_id")) {
						libraryBook.setUserId(groupObject.getInt("user_id"));
					}
					if (groupObject.has("isLeafNode")) {
						// Only "YES", in any letter case, counts as true; any other value gives
						// false.
						libraryBook.setLeafNode(groupObject.getString("isLeafNode")
								.equalsIgnoreCase("YES"));
					}
					if (groupObject.has("last_modified")) {
						libraryBook.setLastModified(groupObject
								.getString("last_modified"));
					}
					if (groupObject.has("showingPriority")) {
						libraryBook.setShowingPriority(groupObject
								.getInt("showingPriority"));
					}
					if (groupObject.has("paid")) {
						// Only the integer 1 counts as paid; any other number gives false.
						libraryBook.setPaid(groupObject.getInt("paid") == 1);
					}
					if (groupObject.has("isMetaGroup")) {
						libraryBook.setMetaGroup(groupObject.getString(
								"isMetaGroup").equalsIgnoreCase("YES"));
					}
					if (groupObject.has("completionDetails")) {
						libraryBook.setCompletionDetails(groupObject
								.getDouble("completionDetails"));
					}
					if (libraryObject.has("groupMetaData")) {
						try {
							JSONObject groupMetaDataObject = libraryObject
									.getJSONObject("groupMetaData");
							if (groupMetaDataObject.has("category")) {
								libraryBook.setCategory(groupMetaDataObject
										.getString("category"));
							}
							if (groupMetaDataObject.has("courseName")) {
								libraryBook.setCourseName(groupMetaDataObject
										.getString("courseName"));
							}
							if (groupMetaDataObject.has("description")) {
								libraryBook.setDescription(groupMetaDataObject
										.getString("description"));
							}
							if (groupMetaDataObject.has("image")) {
								// The server sends a relative image path, so the site host is
								// prefixed; wideImage below is handled the same way.
								libraryBook
										.setImage("http://learnshop.example"
												+ groupMetaDataObject
														.getString("image"));
							}
							if (groupMetaDataObject.has("wideImage")) {
								libraryBook
										.setWideImage("http://learnshop.example"
												+ groupMetaDataObject
														.getString("wideImage"));
							}
							if (groupMetaDataObject.has("isLive")) {
								libraryBook.setLive(groupMetaDataObject
										.getInt("isLive") == 1);
							}
							if (groupMetaDataObject.has("moduleId")) {
								// These module fields hold a JSON array encoded as a string, so
								// the string is parsed a second time. Each one is replaced with a
								// fresh list, not appended to.
								JSONArray moduleId = new JSONArray(
										groupMetaDataObject.getString("moduleId"));
								libraryBook.setModuleId(new ArrayList<String>());
								for (int j = 0; j < moduleId.length(); j++) {
									libraryBook.getModuleId().add(
											moduleId.getString(j));
								}
							}
							if (groupMetaDataObject.has("moduleKey")) {
								JSONArray moduleKey = new JSONArray(
										groupMetaDataObject.getString("moduleKey"));
								libraryBook.setModuleKey(new ArrayList<String>());
								for (int j = 0; j < moduleKey.length(); j++) {
									libraryBook.getModuleKey().add(
											moduleKey.getString(j));
								}
							}
							if (groupMetaDataObject.has("moduleValue")) {
								JSONArray moduleValue = new JSONArray(
										groupMetaDataObject.getString("moduleValue"));
								libraryBook
										.setModuleValue(new ArrayList<String>());
								for (int j = 0; j < moduleValue.length(); j++) {
									libraryBook.getModuleValue().add(
											moduleValue.getString(j));
								}
							}
							if (groupMetaDataObject.has("publisher")) {
								libraryBook.setPublisher(groupMetaDataObject
										.getString("publisher"));
							}
							// The app-store setting decides which price key is read: one store
							// reads its own amount key, and every other store reads
							// "courseAmount".
							if(LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON){
								if (groupMetaDataObject.has("amazonAmount")) {
									String amazonAmount = groupMetaDataObject
											.getString("amazonAmount");
									libraryBook.setCoursePrice(amazonAmount);
								}
							}else{		
								if (groupMetaDataObject.has("courseAmount")) {
									libraryBook.setCoursePrice(groupMetaDataObject
											.getString("courseAmount"));
								}
							}
							if (groupMetaDataObject.has("currencyTxt")) {
								libraryBook.setCurrencyTxt(groupMetaDataObject
										.getString("currencyTxt"));
							}
							if (groupMetaDataObject.has("numberOfUsers")) {
								libraryBook.setNumberOfUsers(groupMetaDataObject
										.getString("numberOfUsers"));
							}
							if (groupMetaDataObject.has("isUserPaid")) {
								libraryBook.setUserPaid(groupMetaDataObject
										.getInt("isUserPaid") == 1);
							}
							if (groupMetaDataObject.has("isCoursePaid")) {
								// Any value other than "No", in any letter case, marks the course
								// as paid.
								libraryBook.setCoursePaid(!groupMetaDataObject
										.getString("isCoursePaid").equalsIgnoreCase(
												"No"));
							}
							// An empty rating string is skipped, so it never reaches getDouble.
							if (groupMetaDataObject.has("rating") && groupMetaDataObject.getString("rating").length()>0) {
								libraryBook.setRating(groupMetaDataObject
										.getDouble("rating"));
							}
							if (groupMetaDataObject.has("shortDescription")) {
								libraryBook.setShortDescription(groupMetaDataObject
										.getString("shortDescription"));
							}
							// The list is set to empty first, so a book with groupMetaData always
							// has a non-null list, even when the key below is absent.
							libraryBook.setModuleCompletionDetails(new ArrayList<Double>());
							if(groupMetaDataObject.has("showQuestions")){
								String string = groupMetaDataObject.getString("showQuestions");
								// A value that is not an integer is logged and ignored, so the
								// discussions flag stays at its default instead of ending the
								// parse for this book.
								try{
									if(Integer.parseInt(string) > 0){
										libraryBook.setShowDiscussionsInAboutCourse(true);
									}
								}catch(RuntimeException e){
									LoginLibUtils.printException(e);
								}
							}
							if (groupMetaDataObject.has("moduleCompletionDetails")) {
								JSONArray moduleCompletionDetails = new JSONArray(
										groupMetaDataObject
												.getString("moduleCompletionDetails"));
								libraryBook
										.setModuleCompletionDetails(new ArrayList<Double>());
								for (int j = 0; j < moduleCompletionDetails.length(); j++) {
									libraryBook.getModuleCompletionDetails().add(
											moduleCompletionDetails.getDouble(j));
								}

							}
							if (groupMetaDataObject.has("pgLink")) {
								String link = groupMetaDataObject
										.getString("pgLink");
									libraryBook.setLink(link);
							}
							if (groupMetaDataObject.has("fortumoIds")) {
								String fortumoIds = groupMetaDataObject
										.getString("fortumoIds");
								
									libraryBook.setFortumoIds(fortumoIds);
							}
							if (groupMetaDataObject.has("paymentOptions")) {
								String paymentOptions = groupMetaDataObject
										.getString("paymentOptions");
								// Only the first entry decides the primary product type, but the
								// full string is still stored. For example, "pg,other" gives
								// PAYMENT_GATEWAY.
								if(paymentOptions.contains(",")){
									setPrimaryProductType(paymentOptions
											.split(",")[0], libraryBook);
								}else{
									setPrimaryProductType(paymentOptions,
											libraryBook);
								}
								libraryBook.setPaymentOptions(paymentOptions);
							}
							if (groupMetaDataObject.has("googleProductId")) {
								String productId = groupMetaDataObject
										.getString("googleProductId");
								
									libraryBook.setGoogleProductId(productId);
							}
							if (groupMetaDataObject.has("productId")) {
									libraryBook.setProductId(groupMetaDataObject.getString("productId"));
									Log.e("message",libraryBook.getProductId()+"pro");
							}
						} catch (JSONException je) {

						}
					}

				}
		} catch (JSONException e) {

		}
		return libraryBooks;
	}
	

	/**
	 * Matches ignore letter case. Any value that is neither "pg" nor "fortumo" gets the type in
	 * the final else branch.
	 */
	public static void setPrimaryProductType(String paymentOptions,
			LibraryBook priceTO) {
		if (paymentOptions.equalsIgnoreCase("pg")) {
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.PAYMENT_GATEWAY);
		} else if (paymentOptions.equalsIgnoreCase("fortumo")) {
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.FORTUMO);
		} else {
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET);
		}
	}

	private void createUserLibraryFile(UserLoginData bookStoreUserLoginData,
			BufferedReader in, Context context, String fileName) {

		// The cache lives in the app's folder on external storage, as <fileName>.txt.
		String path = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + context.getPackageName() + "/" + fileName
				+ ".txt";

		try {
			File f = new File(path);
			// mkdirs on the full path also creates a directory with the file's own name. Deleting
			// that empty directory leaves the parent folders in place, so the output stream can
			// then create the file.
			f.mkdirs();
			if (f.exists()) {
				f.delete();

			}
			BufferedWriter b = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(f)));
			String line;
			// Lines are written with no separators, so the cached file holds the body on a single
			// line.
			while ((line = in.readLine()) != null) {
				b.write(line);
			}
			b.flush();
			b.close();
			in.close();
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}

	}
	
	
	/**
	 * Exposes the paging offset, which parseLibraryJSON has already advanced past the last
	 * requested page.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
}
