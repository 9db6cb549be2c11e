/*
 * Fetches one course's metadata tree on a background thread, parses it into a CourseCategory with
 * nested child categories and StoreBook chapters, and then opens a screen for it on the main
 * thread. doInBackground asks the server first when the caller says the network is up. Only an
 * answer that parses into a course is written to the per-group cache file; otherwise the cached
 * text is parsed instead. parse stores its result in the courseCategory field as a side effect,
 * and onPostExecute reads that field to choose between startPostLoginActivity and the failure
 * path. Subclasses can replace the screen launch, the failure toast or the parsing.
 */
package com.zenrono.loginlibrary.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the metadata of one course (its module tree and chapters) from the server, keeps a copy
 * in Android/data/<package>/projectMetaData<groupId>.txt for offline use, and hands the course's
 * root category to startPostLoginActivity, which by default opens the course home.
 */
public class ProjectMetaDataTask extends AsyncTask<Void, Integer, Void> {

	public static final String PROJECT_META_DATA_URL = "http://backend.coursestore.example/mobile/groupData/getProjectMetaData/";
	/**
	 * Both activities are named by class-name strings passed to Intent.setClassName, so renaming
	 * or moving either class breaks the launch only at run time, with no compile error here.
	 */
	public static final String COURSE_HOME_ACTIVITY = "com.zenrono.reader.category.ScrollCategoryActivity";
	public static final String CHAPTER_LIST_ACTIVITY = "com.zenrono.reader.category.MapCategoryActivity";

	/**
	 * Taken as given at construction; when false the server is not contacted and only the cache is
	 * tried.
	 */
	protected boolean isNetworkAvailable;
	protected Context context;
	protected TextView fetchText;
	protected String groupId;
	protected boolean sync;
	/**
	 * Written by parse on the background thread and read in onPostExecute; null there means
	 * neither source yielded a course.
	 */
	protected CourseCategory courseCategory;

	/**
	 * fetchText may be null. sync marks a resync the user asked for: the group's sync flag is
	 * cleared once fresh metadata is stored.
	 */
	public ProjectMetaDataTask(boolean isNetworkAvailable, Context context, TextView fetchText, String groupId,
			boolean sync) {
		this.isNetworkAvailable = isNetworkAvailable;
		this.context = context;
		this.fetchText = fetchText;
		this.groupId = groupId;
		this.sync = sync;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (fetchText != null) {
			// Runs on the main thread before doInBackground, so the label may be touched here;
			// fetchText is optional.
			fetchText.setText("Loading course...");
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		String result = null;
		if (isNetworkAvailable) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The group id travels twice, appended to the URL path and as a POST field.
			nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
			result = new LoginLibUtils().getDataFromWeb(context, PROJECT_META_DATA_URL + groupId, nameValuePairs,
					10000, false, 1);
		}
		// The parse call in this condition is what fills courseCategory; a non-empty answer that
		// lacks group_id or is not JSON counts as a failure and falls through to the cache.
		if (result != null && result.length() > 0 && parse(result) != null) {
			// Written only after a successful parse, so an unusable server answer never replaces
			// the offline copy.
			writeCache(result);
			if (sync) {
				// The sync flag is cleared only with fresh server data; a cache fallback leaves it
				// set.
				LoginLibUtils.setSync(false, context, groupId);
			}
		} else {
			String cached = readCache();
			if (cached != null) {
				// The return value is ignored because parse has already put the course, or null,
				// in courseCategory.
				parse(cached);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (courseCategory != null) {
			startPostLoginActivity(courseCategory);
		} else {
			if (fetchText != null) {
				fetchText.setText("Unable to load the course.");
			}
			postFailed();
		}
	}

	/**
	 * Called when neither the server nor the offline copy gave the course.
	 */
	protected void postFailed() {
		LoginLibUtils.showToastInCenter(context, "Unable to load the course. Please connect to internet.");
	}

	/**
	 * Opens the course home for the root category; a course whose root holds chapters directly
	 * opens its chapter list.
	 */
	protected void startPostLoginActivity(CourseCategory courseCategory) {
		android.content.Intent intent = new android.content.Intent();
		// The same extra key "courseCategory" carries a one-element list for a leaf root but a
		// single parcelable otherwise, so each target activity reads it with a different type.
		if (courseCategory.isLeafNode()) {
			ArrayList<CourseCategory> categories = new ArrayList<CourseCategory>();
			categories.add(courseCategory);
			intent.setClassName(context, CHAPTER_LIST_ACTIVITY);
			intent.putParcelableArrayListExtra("courseCategory", categories);
			intent.putExtra("clickedView", 0);
		} else {
			intent.setClassName(context, COURSE_HOME_ACTIVITY);
			intent.putExtra("courseCategory", courseCategory);
			intent.putExtra("title", courseCategory.getName());
			intent.putExtra("secondActivity", false);
			intent.putExtra("clickedView", 0);
			intent.putExtra("discussionIndex", -1);
		}
		intent.putExtra("hasStarterKit", courseCategory.isHasStarterKit());
		context.startActivity(intent);
	}

	private File getCacheFile() {
		// mkdirs runs on every call and its result is ignored, since an existing folder is fine.
		// For groupId "42" the file is projectMetaData42.txt.
		File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName());
		folder.mkdirs();
		return new File(folder, "projectMetaData" + groupId + ".txt");
	}

	private void writeCache(String result) {
		try {
			FileWriter writer = new FileWriter(getCacheFile());
			writer.write(result);
			writer.close();
		} catch (IOException e) {
			LoginLibUtils.printException(e);
		}
	}

	private String readCache() {
		File file = getCacheFile();
		// No file means no course was ever stored for this group, and the caller then takes the
		// failure path.
		if (!file.exists()) {
			return null;
		}
		try {
			// Reads the whole file back as text; an I/O error is logged and treated like a missing
			// file.
			return LoginLibUtils.slurp(new FileInputStream(file), 1024);
		} catch (IOException e) {
			LoginLibUtils.printException(e);
		}
		return null;
	}

	/**
	 * Fills courseCategory from the metadata JSON; null when the JSON does not hold a course.
	 */
	protected CourseCategory parse(String result) {
		try {
			JSONObject groupObject = new JSONObject(result);
			// An answer without group_id, for example an error object, returns null and leaves
			// courseCategory as it was.
			if (!groupObject.has("group_id")) {
				return null;
			}
			// courseCategory is assigned only once the whole tree has parsed, so a JSONException
			// midway never leaves a half-built tree in it.
			courseCategory = parseCategory(groupObject);
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
			// Clears any course from an earlier call, so a failed parse reads as no course.
			courseCategory = null;
		}
		return courseCategory;
	}

	private static boolean flag(JSONObject object, String name) {
		// A missing key counts as "0". Yes values are "1", "yes" and "true" in any case, so "Yes"
		// and a JSON true give true while "2" or "no" give false.
		String value = object.optString(name, "0");
		return value.equals("1") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
	}

	private CourseCategory parseCategory(JSONObject groupObject) throws JSONException {
		CourseCategory category = new CourseCategory();
		// group_id is the one required key here; getInt throws when it is missing or not a number,
		// which fails the whole parse. parentGroup_id defaults to -1 and the other ints to 0.
		category.setGroupId(groupObject.getInt("group_id"));
		category.setLevel(groupObject.optInt("level"));
		category.setParentGroupId(groupObject.optInt("parentGroup_id", -1));
		category.setName(groupObject.optString("name"));
		category.setChecksum(groupObject.optString("checksum"));
		category.setUserId(groupObject.optInt("user_id"));
		category.setLeafNode(flag(groupObject, "isLeafNode"));
		category.setShowChild(flag(groupObject, "show"));
		category.setHasMeta(flag(groupObject, "hasMeta"));
		category.setProductId(groupObject.optString("productId"));
		category.setStudy(flag(groupObject, "isStudy"));
		category.setRevise(flag(groupObject, "isRevise"));
		category.setTest(flag(groupObject, "isTest"));
		category.setStudyName(groupObject.optString("studyName", "Study"));
		category.setReviseName(groupObject.optString("reviseName", "Revise"));
		category.setTestName(groupObject.optString("testName", "Test"));
		// Number of enabled modes, 0 to 3; with isStudy and isTest set and isRevise unset it is 2.
		category.setTabCounts((category.isStudy() ? 1 : 0) + (category.isRevise() ? 1 : 0) + (category.isTest() ? 1 : 0));
		category.setHasStarterKit(flag(groupObject, "hasStarterKit"));
		category.setShowStarterPopUp(flag(groupObject, "showStarterPopUp"));
		JSONArray courses = groupObject.optJSONArray("coursesArr");
		// Each entry must be an integer; a non-numeric entry throws and fails the whole parse.
		for (int i = 0; courses != null && i < courses.length(); i++) {
			category.getCoursesArr().add(courses.getInt(i));
		}
		JSONArray children = groupObject.optJSONArray("childGroups");
		for (int i = 0; children != null && i < children.length(); i++) {
			// Recurses once per nested level, so the tree's depth follows the JSON nesting.
			category.getChildCategory().add(parseCategory(children.getJSONObject(i)));
		}
		JSONArray projects = groupObject.optJSONArray("projectsArr");
		for (int i = 0; projects != null && i < projects.length(); i++) {
			StoreBook storeBook = parseProject(projects.getJSONObject(i));
			// Each chapter records its owning category's id as text; group 17 gives "17".
			storeBook.setParentGroupId("" + category.getGroupId());
			category.getProjectsArr().add(storeBook);
		}
		return category;
	}

	private static StoreBook.OpenAction action(String showType) {
		// Matching ignores case, so "MCQ" also gives OPEN_TEST; a missing key arrives as an empty
		// string and, like any unknown value, gives OPEN_NONE.
		if (showType.equalsIgnoreCase("flashCard")) {
			return StoreBook.OpenAction.OPEN_FLASH_CARD;
		} else if (showType.equalsIgnoreCase("mcq")) {
			return StoreBook.OpenAction.OPEN_TEST;
		} else if (showType.equalsIgnoreCase("videoArr")) {
			return StoreBook.OpenAction.OPEN_VIDEO;
		} else if (showType.equalsIgnoreCase("videoArrOnly")) {
			return StoreBook.OpenAction.OPEN_VIDEO_ONLY;
		} else if (showType.equalsIgnoreCase("html")) {
			return StoreBook.OpenAction.OPEN_HTML;
		}
		return StoreBook.OpenAction.OPEN_NONE;
	}

	private StoreBook parseProject(JSONObject projectObject) throws JSONException {
		StoreBook storeBook = new StoreBook();
		// project_id is required and its absence fails the whole parse; book_id falls back to it
		// and version to "1".
		storeBook.setProjectID(projectObject.getString("project_id"));
		storeBook.setBookID(projectObject.optString("book_id", storeBook.getProjectID()));
		storeBook.setUserID(projectObject.optString("user_id"));
		storeBook.setName(projectObject.optString("name"));
		storeBook.setProjectPDF(projectObject.optString("projectPDF"));
		storeBook.setCoverImage(projectObject.optString("coverImage"));
		storeBook.setCoverImageFileName(projectObject.optString("coverImageFileName"));
		storeBook.setDownloadLink(projectObject.optString("downloadLink"));
		storeBook.setNoofvideos(projectObject.optInt("noOfVideos"));
		storeBook.setNoofimages(projectObject.optInt("noOfImages"));
		storeBook.setNoofinteractiveobjs(projectObject.optInt("noOfInteractiveObjs"));
		storeBook.setPrice(projectObject.optString("price"));
		storeBook.setPriceCurrency(projectObject.optString("priceCurrency"));
		storeBook.setProjectDesc(projectObject.optString("projectDesc"));
		storeBook.setPublishedOn(projectObject.optString("publishedOn"));
		storeBook.setPublisher(projectObject.optString("publisher"));
		storeBook.setRating(projectObject.optString("rating"));
		storeBook.setVersion(projectObject.optString("version", "1"));
		storeBook.setIsFlashCardProject(projectObject.optInt("isFlashCardProject"));
		storeBook.setFlashCardCount(projectObject.optInt("flashCardCount"));
		storeBook.setCanPublish(projectObject.optInt("canPublish"));
		storeBook.setPoints(projectObject.optInt("points"));
		storeBook.setProductId(projectObject.optString("productId"));
		storeBook.setOrientation_landscape(flag(projectObject, "landscape"));
		storeBook.setStudy(flag(projectObject, "isStudy"));
		storeBook.setRevise(flag(projectObject, "isRevise"));
		storeBook.setTest(flag(projectObject, "isTest"));
		storeBook.setStudyAction(action(projectObject.optString("studyAction")));
		storeBook.setReviseAction(action(projectObject.optString("reviseAction")));
		storeBook.setTestAction(action(projectObject.optString("testAction")));
		storeBook.setContainMultipleStudy(flag(projectObject, "containMultipleStudy"));
		storeBook.setContainMultipleRevise(flag(projectObject, "containMultipleRevise"));
		storeBook.setContainMultipleTest(flag(projectObject, "containMultipleTest"));
		storeBook.setShow(flag(projectObject, "show"));
		storeBook.setShowStudy(flag(projectObject, "showStudy"));
		storeBook.setShowRevise(flag(projectObject, "showRevise"));
		storeBook.setShowTest(flag(projectObject, "showTest"));
		storeBook.setStudyHidden(flag(projectObject, "studyHidden"));
		storeBook.setReviseHidden(flag(projectObject, "reviseHidden"));
		storeBook.setTestHidden(flag(projectObject, "testHidden"));
		storeBook.setProjectAssessmentProject(flag(projectObject, "assessment"));
		// Selections are added in the fixed order study, revise, test, one per enabled mode.
		if (storeBook.isStudy()) {
			storeBook.getSelections().add(LoginLibUtils.UserSelection.STUDY);
		}
		if (storeBook.isRevise()) {
			storeBook.getSelections().add(LoginLibUtils.UserSelection.REVISE);
		}
		if (storeBook.isTest()) {
			storeBook.getSelections().add(LoginLibUtils.UserSelection.TEST);
		}
		return storeBook;
	}
}
