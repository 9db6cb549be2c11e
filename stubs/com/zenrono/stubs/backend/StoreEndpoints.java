package com.zenrono.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the course-store backend's store and home endpoints: the user's library
 * (mobile/home/library), recommended courses in pages (mobile/store/getUserRecommendedCourses),
 * search (mobile/search), the first-time categories (mobile/store/getUserFirstCategoryShow/<tz>),
 * the store hierarchy (mobile/store/getStoreHierarchy/<storeId>), course details
 * (mobile/user/getDetailsOfGroups) and subscribe/unsubscribe (mobile/user/(un)subscribe/<gid>).
 * The courses and categories are read from stubs/store/catalog.json; each user's subscriptions
 * are kept in memory. Answers have the shapes the app parses (LibraryCourseParserUtil.parseResult,
 * GetCatergoyTask, GetFirstTimeStoreCatergoyTask).
 */
public class StoreEndpoints {

	private final Map<Integer, JSONObject> courses = new LinkedHashMap<Integer, JSONObject>();
	private final JSONArray categories;
	private final Map<String, Set<Integer>> subscriptions = new HashMap<String, Set<Integer>>();

	public StoreEndpoints(File catalogFile) throws IOException, JSONException {
		JSONObject catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8));
		JSONArray list = catalog.getJSONArray("courses");
		for (int i = 0; i < list.length(); i++) {
			courses.put(list.getJSONObject(i).getInt("group_id"), list.getJSONObject(i));
		}
		categories = catalog.getJSONArray("categories");
	}

	/**
	 * Answers one request, or returns null for a path that is not a store endpoint. user is the
	 * logged-in user's name from the session cookie, or null without a session.
	 */
	public synchronized String handle(String path, Map<String, String> params, String user) throws JSONException {
		if (path.endsWith("/mobile/home/library")) {
			if (user == null) {
				return failedUser();
			}
			return library(user).toString();
		}
		if (path.endsWith("/mobile/store/getUserRecommendedCourses")) {
			return recommended(params, user).toString();
		}
		if (path.endsWith("/mobile/search")) {
			return search(params.get("q"), user).toString();
		}
		if (path.contains("/mobile/store/getUserFirstCategoryShow/")) {
			return categoryTree().toString();
		}
		if (path.contains("/mobile/store/getStoreHierarchy/")) {
			return categoryTree().toString();
		}
		if (path.endsWith("/mobile/user/getDetailsOfGroups")) {
			return details(params.get("groupIds"), user).toString();
		}
		if (path.contains("/mobile/user/subscribe/") || path.contains("/mobile/user/unsubscribe/")) {
			if (user == null) {
				return failedUser();
			}
			return subscribe(path.contains("/unsubscribe/"), path.substring(path.lastIndexOf('/') + 1), user).toString();
		}
		return null;
	}

	/** True when the user holds a subscription to the course (read by other endpoint classes). */
	public synchronized boolean isSubscribed(String user, int groupId) {
		return subscriptionsOf(user).contains(groupId);
	}

	private Set<Integer> subscriptionsOf(String user) {
		Set<Integer> set = subscriptions.get(user);
		if (set == null) {
			set = new LinkedHashSet<Integer>();
			subscriptions.put(user, set);
		}
		return set;
	}

	private String failedUser() throws JSONException {
		return new JSONObject().put("failedUser", true).toString();
	}

	private JSONArray library(String user) throws JSONException {
		JSONArray array = new JSONArray();
		for (Integer groupId : subscriptionsOf(user)) {
			if (courses.containsKey(groupId)) {
				array.put(courseEntry(courses.get(groupId), user));
			}
		}
		return array;
	}

	/**
	 * Courses of the chosen sub categories first ("categories" query parameter, comma separated),
	 * then the rest; "start" and "limit" cut the page.
	 */
	private JSONArray recommended(Map<String, String> params, String user) throws JSONException {
		List<Integer> order = new ArrayList<Integer>();
		String chosen = params.get("categories");
		if (chosen != null) {
			for (String id : chosen.split(",")) {
				for (Integer groupId : coursesOfCategory(id.trim())) {
					if (!order.contains(groupId)) {
						order.add(groupId);
					}
				}
			}
		}
		for (Integer groupId : courses.keySet()) {
			if (!order.contains(groupId)) {
				order.add(groupId);
			}
		}
		int start = parseInt(params.get("start"), 0);
		int limit = parseInt(params.get("limit"), order.size());
		JSONArray array = new JSONArray();
		for (int i = start; i < order.size() && i < start + limit; i++) {
			array.put(courseEntry(courses.get(order.get(i)), user));
		}
		return array;
	}

	private JSONArray search(String query, String user) throws JSONException {
		JSONArray array = new JSONArray();
		if (query == null || query.trim().length() == 0) {
			return array;
		}
		String q = query.trim().toLowerCase(Locale.US);
		for (JSONObject course : courses.values()) {
			String text = (course.getString("name") + " " + course.getString("category") + " "
					+ course.getString("shortDescription") + " " + course.getString("publisher")).toLowerCase(Locale.US);
			if (text.contains(q)) {
				array.put(courseEntry(course, user));
			}
		}
		return array;
	}

	private JSONArray details(String groupIds, String user) throws JSONException {
		JSONArray array = new JSONArray();
		if (groupIds == null) {
			return array;
		}
		for (String id : groupIds.split(",")) {
			JSONObject course = courses.get(parseInt(id.trim(), -1));
			if (course != null) {
				array.put(courseEntry(course, user));
			}
		}
		return array;
	}

	private JSONObject subscribe(boolean unsubscribe, String groupId, String user) throws JSONException {
		int id = parseInt(groupId, Integer.MIN_VALUE);
		// -10 is the store itself: subscribing to it only opens the user's store.
		if (id != -10 && !courses.containsKey(id)) {
			return new JSONObject().put("status", "failure").put("message", "No such course.");
		}
		if (id != -10) {
			if (unsubscribe) {
				subscriptionsOf(user).remove(id);
			} else {
				subscriptionsOf(user).add(id);
			}
		}
		return new JSONObject().put("status", "success").put("groupId", id)
				.put("subscribed", id != -10 && subscriptionsOf(user).contains(id));
	}

	/**
	 * The category tree, the same for the first-time screen and the store: top categories with
	 * their sub categories in nextSet, each holding its course ids.
	 */
	private JSONArray categoryTree() throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			JSONObject node = new JSONObject().put("id", "" + category.getInt("id")).put("name", category.getString("name"));
			JSONArray nextSet = new JSONArray();
			JSONArray children = category.getJSONArray("nextSet");
			for (int j = 0; j < children.length(); j++) {
				JSONObject child = children.getJSONObject(j);
				nextSet.put(new JSONObject().put("id", "" + child.getInt("id")).put("name", child.getString("name"))
						.put("courseIds", child.getString("courseIds")));
			}
			node.put("nextSet", nextSet);
			array.put(node);
		}
		return array;
	}

	private List<Integer> coursesOfCategory(String categoryId) throws JSONException {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			JSONArray children = category.getJSONArray("nextSet");
			for (int j = 0; j < children.length(); j++) {
				JSONObject child = children.getJSONObject(j);
				if (categoryId.equals("" + child.getInt("id")) || categoryId.equals("" + category.getInt("id"))) {
					for (String id : child.getString("courseIds").split(",")) {
						ids.add(parseInt(id.trim(), -1));
					}
				}
			}
		}
		return ids;
	}

	private int subscriberCount(int groupId) {
		int count = 0;
		for (Set<Integer> set : subscriptions.values()) {
			if (set.contains(groupId)) {
				count++;
			}
		}
		return count;
	}

	/** One course in the shape LibraryCourseParserUtil.parseResult reads. */
	private JSONObject courseEntry(JSONObject course, String user) throws JSONException {
		int groupId = course.getInt("group_id");
		boolean coursePaid = course.getString("isCoursePaid").equalsIgnoreCase("Yes");
		JSONObject groupData = new JSONObject().put("group_id", groupId).put("level", 0).put("parentGroup_id", -1)
				.put("name", course.getString("name")).put("isLeafNode", "NO").put("isMetaGroup", "NO")
				.put("paid", coursePaid ? 1 : 0);
		JSONObject meta = new JSONObject().put("courseName", course.getString("name"))
				.put("category", course.getString("category")).put("publisher", course.getString("publisher"))
				.put("description", course.getString("description"))
				.put("shortDescription", course.getString("shortDescription"))
				.put("image", course.getString("image")).put("wideImage", course.getString("wideImage"))
				.put("isLive", 1).put("rating", "" + course.getDouble("rating"))
				.put("courseAmount", course.getString("courseAmount")).put("currencyTxt", course.getString("currencyTxt"))
				.put("isCoursePaid", course.getString("isCoursePaid")).put("isUserPaid", 0)
				.put("numberOfUsers", "" + (course.getInt("users") + subscriberCount(groupId)));
		JSONObject entry = new JSONObject().put("groupData", groupData).put("groupMetaData", meta);
		if (user != null && subscriptionsOf(user).contains(groupId)) {
			entry.put("completionPercentage", "0");
		}
		return entry;
	}

	private static int parseInt(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
