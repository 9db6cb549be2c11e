/*
 * Sends the phone's contact e-mails with the group id to the server in the background and turns
 * the reply into Contact objects. It then reports to the listener on the UI thread. onSuccess
 * receives only a non-empty list; a contact read error, a bad reply or an empty result all end in
 * onFailure.
 */
package com.zenrono.android.starterkit.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.android.starterkit.util.StarterKitConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.points.Contact;
import com.zenrono.points.ContactUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds which of the phone's e-mail contacts already use the app (kit/checkUsersAlreadyThere with
 * the contacts' addresses), so they can be challenged directly.
 */
public class GetRegisterdUsersList extends AsyncTask<Void, Integer, Void> {

	private Context context;
	private String groupId;
	private GetRegisterdUsersListListener getRegisterdUsersListListener;
	private List<Contact> contactList;

	public interface GetRegisterdUsersListListener {
		public void onSuccess(List<Contact> contactList);

		public void onFailure();
	}

	public GetRegisterdUsersList(String groupId, Context context,
			GetRegisterdUsersListListener getRegisterdUsersListListener) {
		this.context = context;
		this.groupId = groupId;
		this.getRegisterdUsersListListener = getRegisterdUsersListListener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String emails;
		try {
			// A RuntimeException here skips the request, and contactList stays null, so the
			// listener gets onFailure.
			emails = ContactUtils.writeContactJson(context, new ArrayList<Contact>(), false);
		} catch (RuntimeException e) {
			// no readable contacts
			LoginLibUtils.printException(e);
			return null;
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
		nameValuePairs.add(new BasicNameValuePair("emails", emails));
		String response = new LoginLibUtils().getDataFromWeb(context, StarterKitConstants.GET_REGISTERED_USERS_API,
				nameValuePairs, 3000L, true, 5);
		// Parsing runs on the background thread; onPostExecute reads only the contactList field it
		// leaves behind.
		parseResponse(response);
		return null;
	}

	/**
	 * [{user_id, name, email, profileImg}]
	 */
	private void parseResponse(String response) {
		// Any exception drops the whole list to null, such as a reply that is not a JSON array or
		// an entry without user_id, name or email.
		try {
			JSONArray jsonArray = new JSONArray(response);
			contactList = new ArrayList<Contact>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Contact contact = new Contact();
				contact.setUserId(jsonObject.getString("user_id"));
				contact.setName(jsonObject.getString("name"));
				contact.setEmail(jsonObject.getString("email"));
				// profileImg is optional and becomes an empty string when missing.
				contact.setProfilePicPath(jsonObject.optString("profileImg"));
				contactList.add(contact);
			}
		} catch (Exception e) {
			contactList = null;
			LoginLibUtils.printException(e);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// An empty array also counts as failure.
		if (contactList == null || contactList.isEmpty()) {
			getRegisterdUsersListListener.onFailure();
		} else {
			getRegisterdUsersListListener.onSuccess(contactList);
		}
	}
}
