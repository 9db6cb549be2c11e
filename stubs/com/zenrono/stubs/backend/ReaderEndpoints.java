package com.zenrono.stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app-link endpoint of the course backend that a lesson's links go to
 * (mobile/home/deepLinking, posted by reader.pdfhandler.LoadAppLinkDataTask with the link as "url"):
 * - a link to a chapter of the sample course (stubs/samplecourse),
 *   .../course/<groupId>/chapter/<bookId>[/lesson/<index>], answers the action that opens it in the
 *   reader: {actionClass: the app's chapter opener, actionJson: the chapter as
 *   reader.category.HandleOpenHTMLPushNotification reads it (bookId, type, projectId, parentGroupId,
 *   name, action, topicIndex)};
 * - such a link to a chapter the course does not hold answers {error, message};
 * - any other link answers "0": the app opens it in a browser.
 */
public class ReaderEndpoints implements BackendStandIn.Endpoints {

	static final String OPEN_CHAPTER = "com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity";
	private static final Pattern CHAPTER_LINK = Pattern.compile("/course/(\\d+)/chapter/(\\w+)(?:/lesson/(\\d+))?/?$");

	private final JSONObject course;

	public ReaderEndpoints() {
		try {
			course = new JSONObject(new String(Files.readAllBytes(new File("stubs/samplecourse/course.json").toPath()),
					StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read stubs/samplecourse/course.json", e);
		}
	}

	@Override
	public void addTo(BackendStandIn server) {
		server.on("/mobile/home/deepLinking", call -> link(call.param("url", "")));
	}

	private Object link(String url) throws Exception {
		Matcher chapterLink = CHAPTER_LINK.matcher(url);
		if (!chapterLink.find()) {
			return "0";
		}
		JSONObject chapter = null;
		String moduleId = null;
		if (chapterLink.group(1).equals(course.optString("group_id"))) {
			JSONArray modules = course.getJSONArray("childGroups");
			for (int i = 0; chapter == null && i < modules.length(); i++) {
				JSONArray projects = modules.getJSONObject(i).getJSONArray("projectsArr");
				for (int j = 0; j < projects.length(); j++) {
					if (projects.getJSONObject(j).getString("project_id").equals(chapterLink.group(2))) {
						chapter = projects.getJSONObject(j);
						moduleId = modules.getJSONObject(i).getString("group_id");
					}
				}
			}
		}
		if (chapter == null) {
			return new JSONObject().put("error", 1).put("message", "This chapter is not in the course.");
		}
		boolean study = chapter.optString("isStudy").equals("1");
		JSONObject open = new JSONObject().put("bookId", chapter.getString("project_id"))
				.put("type", study ? "study" : "test").put("projectId", chapter.getString("project_id"))
				.put("parentGroupId", moduleId).put("name", chapter.optString("name"))
				.put("action", chapter.optString(study ? "studyAction" : "testAction", "html"))
				.put("topicIndex", chapterLink.group(3) == null ? 0 : Integer.parseInt(chapterLink.group(3)));
		return new JSONObject().put("actionClass", OPEN_CHAPTER).put("actionJson", open.toString());
	}
}
