/*
 * Collects email contacts from the device, caches friends data in preferences per user and day,
 * formats contact emails as a JSON array, and posts invitations to a server. getContactList fills
 * a static cache on first use and later calls copy from it; writeContactJson builds on it. The put
 * methods wipe their preference file before writing, so each file holds one entry.
 */
package com.zenrono.points;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUtils 
{
	/**
	 * Shared across callers; after the first device query it is the caller's own list, so later
	 * changes to that list show here.
	 */
	public static List<Contact> allContacts = new ArrayList<Contact>();
	
	/**
	 * With the cache filled, appends the cached entries to the given list and returns the cache
	 * itself; otherwise reads the device's email rows into the given list, which then becomes the
	 * cache.
	 */
	public static List<Contact> getContactList(Context context,
			List<Contact> contacts) {
		if (allContacts != null && allContacts.size() > 0) {
			contacts.addAll(allContacts);
			contacts = allContacts;
		} else {
			ContentResolver cr = context.getContentResolver();
			String[] PROJECTION1 = new String[] { Email.DATA, Email.DISPLAY_NAME };
			String[] PROJECTION = new String[] { Email.DATA, Email.DISPLAY_NAME,
					Email.PHOTO_THUMBNAIL_URI };

			Cursor cur = null;
			try {
				cur = cr.query(Email.CONTENT_URI, PROJECTION, null, null, null);
			} catch (RuntimeException e) {
				// fall back to a query without the thumbnail column
				cur = cr.query(Email.CONTENT_URI, PROJECTION1, null, null, null);
			}
			// Holds the last email, not a name; only a row whose email equals the previous row's
			// is skipped, so rows a, a, b give a, b but a, b, a keep all three.
			String previousName = "";
			while (cur.moveToNext()) {
				Contact contact = new Contact();
				if (!cur.getString(cur.getColumnIndex(Email.DATA)).equals(
						previousName)) {
					previousName = cur
							.getString(cur.getColumnIndex(Email.DATA));

					String name = cur.getString(cur
							.getColumnIndex(Email.DISPLAY_NAME));

					// Looked up by name because rows from the fallback query lack this column;
					// getColumnIndex then gives -1 and the photo stays null.
					int photoIndex = cur
							.getColumnIndex(Email.PHOTO_THUMBNAIL_URI);
					String photoUri = photoIndex >= 0 ? cur
							.getString(photoIndex) : null;

					contact.setProfilePicUri(photoUri);
					contact.setName(name);
					contact.setEmail(previousName);
					contacts.add(contact);
				}
			}

			// With no rows found the cache stays empty, so the next call queries the device again.
			allContacts = contacts;
		}
		return contacts;
	}

	/**
	 * Returns today's value for the logged-in user, or an empty string. The key joins user id and
	 * day of year, e.g. user 42 on day 35 reads friendsData_42_35, so a value stored on another
	 * day is not found.
	 */
	public static String getUserFriendsData(Context context) {
		

		Context CONTEXT = context.getApplicationContext();

		Calendar calendar = new GregorianCalendar();

		UserLoginData loginData = LoginTask.getBookStoreUserLoginData(context);

		SharedPreferences preferences = CONTEXT
				.getSharedPreferences("friendsCompleteData",
						Context.MODE_PRIVATE);
		return preferences.getString("friendsData_" + loginData.getUserId()
				+ "_" + calendar.get(Calendar.DAY_OF_YEAR), "");
	}

	/**
	 * Clears the whole friendsCompleteData file first, so only the current user's entry for today
	 * remains after the second commit.
	 */
	public static void putUserFriendsData(Context context, String accessToken) {

		Context CONTEXT = context.getApplicationContext();

		UserLoginData loginData = LoginTask.getBookStoreUserLoginData(context);

		SharedPreferences preferences = CONTEXT
				.getSharedPreferences("friendsCompleteData",
						Context.MODE_PRIVATE);

		Calendar calendar = new GregorianCalendar();

		Editor editor = preferences.edit();

		editor.clear();
		editor.commit();

		editor = preferences.edit();
		editor.putString("friendsData_" + loginData.getUserId() + "_"
				+ calendar.get(Calendar.DAY_OF_YEAR), accessToken);
		editor.commit();
	}

	/**
	 * Same lookup as getUserFriendsData, in the separate friendsCompleteDataUri file.
	 */
	public static String getUserFriendsDataWithUri(Context context) {
		

		Context CONTEXT = context.getApplicationContext();

		Calendar calendar = new GregorianCalendar();

		UserLoginData loginData = LoginTask.getBookStoreUserLoginData(context);

		SharedPreferences preferences = CONTEXT
				.getSharedPreferences("friendsCompleteDataUri",
						Context.MODE_PRIVATE);
		return preferences.getString("friendsData_" + loginData.getUserId()
				+ "_" + calendar.get(Calendar.DAY_OF_YEAR), "");
	}

	public static void putUserFriendsDataWithUri(Context context,
			String accessToken) {

		Context CONTEXT = context.getApplicationContext();

		UserLoginData loginData = LoginTask.getBookStoreUserLoginData(context);

		SharedPreferences preferences = CONTEXT
				.getSharedPreferences("friendsCompleteDataUri",
						Context.MODE_PRIVATE);

		Calendar calendar = new GregorianCalendar();

		Editor editor = preferences.edit();

		editor.clear();
		editor.commit();

		editor = preferences.edit();
		editor.putString("friendsData_" + loginData.getUserId() + "_"
				+ calendar.get(Calendar.DAY_OF_YEAR), accessToken);
		editor.commit();
	}

	/**
	 * Adds one Contact per array element, setting only fields whose keys are present; malformed
	 * JSON stops parsing and keeps contacts already added.
	 */
	private static void parseContactList(List<Contact> notes, String erorData) {

		try {

			JSONArray userArray = new JSONArray(erorData);

			for (int i = 0; i < userArray.length(); i++) {

				Contact contact = new Contact();

				JSONObject object1 = userArray.getJSONObject(i);

				if (object1.has("email"))
				{
					contact.setEmail(object1.getString("email"));
				}
				if (object1.has("name"))
				{
					contact.setName(object1.getString("name"));
				}
				if (object1.has("uri")) 
				{
					contact.setProfilePicUri(object1.getString("uri"));
				}
				
				notes.add(contact);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills contactList through getContactList, then joins the emails into a JSON string array,
	 * e.g. a@x and b@y give ["a@x","b@y"].
	 */
	public static String writeContactJson(Context context,
			List<Contact> contactList, boolean selected) {
		getContactList(context,contactList);
		String parameter = "[";
		for (Contact contact : contactList) {

			parameter += "\"" + contact.getEmail() + "\",";
		}
		// Drops the loop's trailing comma; with no emails nothing is removed and the result is [].
		if (parameter.endsWith(",")) {
			parameter = parameter.substring(0, parameter.length() - 1);
		}
		parameter += "]";

		return parameter;
	}

	/**
	 * Posts the user's email and networkData as a form and hands the response body to
	 * JsonParser.parsePointsData. It runs synchronously, so it must be called off the main thread;
	 * it returns the body, or an empty string when the request fails.
	 */
	public static String inviteUser(Context context,
			String networksUser, int manualEntrySize) {

		
		
		String url="http://learning-portal.example/user/user/inviteUser";
		String response="";

		DefaultHttpClient hc = new DefaultHttpClient();
		// Returns the body for success statuses and throws otherwise, which the generic catch
		// handles.
		ResponseHandler<String> res = new BasicResponseHandler();
		try {
			HttpPost getMethod = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("userId",
					UserEmailFetcher.getEmail(context)));
			nameValuePairs.add(new BasicNameValuePair("networkData",
					networksUser));

			getMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = hc.execute(getMethod, res);

			JsonParser.parsePointsData(response, context);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
			
			
			e1.printStackTrace();
		} catch (Exception e1) {

			LoginLibUtils.printException(e1);
		}

		
		return response;
	}

}
