package com.zenrono.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the course backend's course and chapter endpoints, built from the sample course in
 * stubs/samplecourse (see its README.txt):
 * - mobile/groupData/getProjectMetaData/<groupId>: the course's module tree and chapters, as
 *   ProjectMetaDataTask parses it; a chapter marked free is shown to everyone, any other only to
 *   a user held as paid for the course (setPaid), so the app's access check locks it.
 * - mobile/groupData/getModulesInfo//<groupId>: the modules and their chapter names
 *   (CourseModuleParserUtil).
 * - project/project/download(Encrypt)HTMLBook/<bookId>/version-<n>: the chapter zip, top folder
 *   <bookId>/ holding json/{study,revise,test,flash}/json.txt, images/, pdf/; the encrypted form
 *   carries each json.txt in the app's content encoding (every byte XOR 0x40), the other plain.
 *   Served to any request, as the system's download service sends no session cookie; the app
 *   locks chapters from the metadata's shown flags.
 * - mobile/groupData/mailTestDetails/<groupId>: records a mail of a web-only test's details.
 * Other areas ask it for a course's module groups (withModules).
 */
public class CourseEndpoints implements BackendStandIn.Endpoints {

	/** The app's content encoding of chapter JSON (reader.utils.Utils.parseBookContent decodes it). */
	static final int CONTENT_KEY = 0x40;

	private final File root;
	private final JSONObject course;
	private final Map<String, String> versions = new HashMap<String, String>();
	private final Set<String> paid = new HashSet<String>();
	private final List<String> mails = new ArrayList<String>();

	public CourseEndpoints() {
		this(new File("stubs/samplecourse"));
	}

	public CourseEndpoints(File root) {
		this.root = root;
		try {
			course = new JSONObject(new String(Files.readAllBytes(new File(root, "course.json").toPath()),
					StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + root + "/course.json", e);
		}
	}

	@Override
	public void addTo(BackendStandIn server) {
		server.on("/mobile/groupData/getProjectMetaData", call -> {
			List<String> args = call.args();
			String groupId = args.isEmpty() ? call.param("groupId") : args.get(0);
			return metaData(groupId, userOf(call));
		});
		server.on("/mobile/groupData/getModulesInfo", call -> {
			String groupId = call.param("groupId");
			for (String arg : call.args()) {
				if (arg.length() > 0) {
					groupId = arg;
				}
			}
			return modules(groupId);
		});
		BackendStandIn.Handler chapter = call -> {
			List<String> args = call.args();
			if (args.isEmpty() || project(args.get(0)) == null) {
				return null;
			}
			return zip(args.get(0), call.path().contains("downloadEncryptHTMLBook"));
		};
		server.on("/project/project/downloadEncryptHTMLBook", chapter);
		server.on("/project/project/downloadHTMLBook", chapter);
		server.on("/mobile/groupData/mailTestDetails", call -> {
			String user = userOf(call);
			if (user == null) {
				return new JSONObject().put("failedUser", true);
			}
			List<String> args = call.args();
			synchronized (this) {
				mails.add(user + ":" + (args.isEmpty() ? call.param("groupId") : args.get(0)));
			}
			return "1";
		});
	}

	private static String userOf(Call call) {
		Account account = call.user();
		return account == null ? null : account.userName;
	}

	/** Marks the user as paid (or not) for the course: its paid chapters are then shown. */
	public synchronized void setPaid(String user, int groupId, boolean isPaid) {
		if (isPaid) {
			paid.add(user + ":" + groupId);
		} else {
			paid.remove(user + ":" + groupId);
		}
	}

	public synchronized boolean isPaid(String user, int groupId) {
		return user != null && paid.contains(user + ":" + groupId);
	}

	/** Publishes a new version of a chapter: the metadata and its download link name it. */
	public synchronized void setVersion(String bookId, String version) {
		versions.put(bookId, version);
	}

	/** The test-detail mails asked for, as "user:groupId". */
	public synchronized List<String> mails() {
		return new ArrayList<String>(mails);
	}

	/** The group and, for the course or one of its modules, every module below it. */
	public Set<String> withModules(String groupId) {
		Set<String> groups = new HashSet<String>();
		groups.add(groupId);
		addModules(course, groupId, false, groups);
		return groups;
	}

	private static void addModules(JSONObject group, String groupId, boolean below, Set<String> groups) {
		String id = String.valueOf(group.optInt("group_id"));
		below = below || id.equals(groupId);
		if (below) {
			groups.add(id);
		}
		JSONArray children = group.optJSONArray("childGroups");
		for (int i = 0; children != null && i < children.length(); i++) {
			addModules(children.optJSONObject(i), groupId, below, groups);
		}
	}

	private synchronized String versionOf(JSONObject project) {
		String bookId = project.optString("project_id");
		return versions.containsKey(bookId) ? versions.get(bookId) : project.optString("version", "1");
	}

	private boolean isShown(JSONObject project, String user) {
		return project.optString("free").equals("1") || isPaid(user, course.optInt("group_id"));
	}

	private JSONObject project(String bookId) throws JSONException {
		JSONArray modules = course.getJSONArray("childGroups");
		for (int i = 0; i < modules.length(); i++) {
			JSONArray projects = modules.getJSONObject(i).getJSONArray("projectsArr");
			for (int j = 0; j < projects.length(); j++) {
				if (projects.getJSONObject(j).getString("project_id").equals(bookId)) {
					return projects.getJSONObject(j);
				}
			}
		}
		return null;
	}

	/** The course (or one of its modules) with each chapter's shown flags and download link. */
	private Object metaData(String groupId, String user) throws JSONException {
		JSONObject group = null;
		if (String.valueOf(course.getInt("group_id")).equals(groupId)) {
			group = new JSONObject(course.toString());
		} else {
			JSONArray modules = course.getJSONArray("childGroups");
			for (int i = 0; i < modules.length(); i++) {
				if (String.valueOf(modules.getJSONObject(i).getInt("group_id")).equals(groupId)) {
					group = new JSONObject(modules.getJSONObject(i).toString());
				}
			}
		}
		if (group == null) {
			return null;
		}
		fillProjects(group, user);
		return group;
	}

	private void fillProjects(JSONObject group, String user) throws JSONException {
		JSONArray projects = group.optJSONArray("projectsArr");
		for (int i = 0; projects != null && i < projects.length(); i++) {
			JSONObject project = projects.getJSONObject(i);
			String shown = isShown(project, user) ? "1" : "0";
			project.put("show", shown);
			project.put("showStudy", shown);
			project.put("showRevise", shown);
			project.put("showTest", shown);
			String version = versionOf(project);
			project.put("version", version);
			project.put("book_id", project.getString("project_id"));
			project.put("downloadLink", "http://courses.example/project/project/downloadHTMLBook/"
					+ project.getString("project_id") + "/version-" + version);
		}
		JSONArray children = group.optJSONArray("childGroups");
		for (int i = 0; children != null && i < children.length(); i++) {
			fillProjects(children.getJSONObject(i), user);
		}
	}

	private Object modules(String groupId) throws JSONException {
		if (!String.valueOf(course.getInt("group_id")).equals(groupId)) {
			return new JSONArray();
		}
		JSONArray answer = new JSONArray();
		JSONArray modules = course.getJSONArray("childGroups");
		for (int i = 0; i < modules.length(); i++) {
			JSONArray names = new JSONArray();
			JSONArray projects = modules.getJSONObject(i).getJSONArray("projectsArr");
			for (int j = 0; j < projects.length(); j++) {
				names.put(projects.getJSONObject(j).getString("name"));
			}
			answer.put(new JSONObject().put("name", modules.getJSONObject(i).getString("name")).put("projectsArr", names));
		}
		return answer;
	}

	/** The chapter folder zipped under <bookId>/, json.txt files encoded when asked. */
	private byte[] zip(String bookId, boolean encrypt) throws IOException {
		File folder = new File(root, bookId);
		if (!folder.isDirectory()) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		addFolder(zip, folder, bookId + "/", encrypt);
		zip.close();
		return bytes.toByteArray();
	}

	private void addFolder(ZipOutputStream zip, File folder, String prefix, boolean encrypt) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files);
		zip.putNextEntry(new ZipEntry(prefix));
		zip.closeEntry();
		for (File file : files) {
			if (file.isDirectory()) {
				addFolder(zip, file, prefix + file.getName() + "/", encrypt);
			} else {
				byte[] content = Files.readAllBytes(file.toPath());
				if (encrypt && file.getName().equals("json.txt")) {
					content = encode(content);
				}
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				zip.write(content);
				zip.closeEntry();
			}
		}
	}

	/** Every byte XOR 0x40; the same operation decodes. */
	static byte[] encode(byte[] plain) {
		byte[] encoded = new byte[plain.length];
		for (int i = 0; i < plain.length; i++) {
			encoded[i] = (byte) (plain[i] ^ CONTENT_KEY);
		}
		return encoded;
	}
}
