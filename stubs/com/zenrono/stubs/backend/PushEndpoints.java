/*
 * Part of the backend stand-in (see BackendStandIn): push notifications, reminders and news.
 * - user/user/updateGCMDataOfUser/<user>/<registrationId>/<groupId>/<-10> (ServerUtil), with the form
 *   fields type ("amazon" for ADM, absent for GCM) and timezone: keeps the device's registration per user
 *   and type; answers "1".
 * - mobile/notification/getNotificationText/{store|groupId}/<id> (LoadNotificationsTask): the reminder
 *   texts kept for that store or group (putNotificationText), as [{type,title,msg,longMsg,index}].
 * - mobile/news/getNews/<groupId> (GetNewsData): the group's news (addNews), newest first, as
 *   [{newsId,title,description,date}].
 */
package com.zenrono.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PushEndpoints implements BackendStandIn.Endpoints {

	/** One device registration as ServerUtil sent it. */
	public static class Registration {
		public String user, registrationId, groupId, type, timezone;
	}

	private final Map<String, Registration> registrations = new LinkedHashMap<String, Registration>();
	private final Map<String, JSONArray> notificationTexts = new LinkedHashMap<String, JSONArray>();
	private final Map<String, List<JSONObject>> newsOfGroup = new LinkedHashMap<String, List<JSONObject>>();
	private int lastNewsId;

	@Override
	public void addTo(BackendStandIn server) {
		server.on("/user/user/updateGCMDataOfUser", call -> register(call));
		server.on("/mobile/notification/getNotificationText", call -> notificationTexts(call));
		server.on("/mobile/news/getNews", call -> news(call));
	}

	private synchronized Object register(Call call) throws Exception {
		List<String> args = call.args();
		if (args.size() < 3 || args.get(0).length() == 0 || args.get(1).length() == 0) {
			call.status(400);
			return "user and registration id needed";
		}
		Registration registration = new Registration();
		registration.user = args.get(0);
		registration.registrationId = args.get(1);
		registration.groupId = args.get(2);
		registration.type = call.param("type", "gcm");
		registration.timezone = call.param("timezone");
		registrations.put(registration.user + "/" + registration.type, registration);
		return "1";
	}

	private synchronized Object notificationTexts(Call call) throws Exception {
		List<String> args = call.args();
		if (args.size() < 2) {
			call.status(400);
			return "store or groupId needed";
		}
		JSONArray texts = notificationTexts.get(args.get(0) + "/" + args.get(1));
		return texts == null ? new JSONArray() : texts;
	}

	private synchronized Object news(Call call) throws Exception {
		List<String> args = call.args();
		if (args.isEmpty()) {
			call.status(400);
			return "groupId needed";
		}
		JSONArray answer = new JSONArray();
		List<JSONObject> news = newsOfGroup.get(args.get(0));
		if (news != null) {
			for (int i = news.size() - 1; i >= 0; i--) {
				answer.put(news.get(i));
			}
		}
		return answer;
	}

	/** The registration the user's device sent for the type ("gcm" or "amazon"), or null. */
	public synchronized Registration registration(String user, String type) {
		return registrations.get(user + "/" + type);
	}

	/** Keeps a reminder text for a store ("store") or group ("groupId") id; type: register, subscribe, getStarted. */
	public synchronized void putNotificationText(String kind, String id, String type, String title, String msg,
			String longMsg, int index) throws JSONException {
		String key = kind + "/" + id;
		if (!notificationTexts.containsKey(key)) {
			notificationTexts.put(key, new JSONArray());
		}
		JSONObject text = new JSONObject();
		text.put("type", type);
		text.put("title", title);
		text.put("msg", msg);
		text.put("longMsg", longMsg);
		text.put("index", "" + index);
		notificationTexts.get(key).put(text);
	}

	/** Publishes a news item for the group; its id and date are given here. */
	public synchronized void addNews(String groupId, String title, String description) throws JSONException {
		if (!newsOfGroup.containsKey(groupId)) {
			newsOfGroup.put(groupId, new ArrayList<JSONObject>());
		}
		JSONObject news = new JSONObject();
		news.put("newsId", "" + (++lastNewsId));
		news.put("title", title);
		news.put("description", description);
		news.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		newsOfGroup.get(groupId).add(news);
	}
}
