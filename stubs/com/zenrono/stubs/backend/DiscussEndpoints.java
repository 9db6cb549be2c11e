package com.zenrono.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the discussion backend (mobile/questions/... and mobile/user/getUserProfileData):
 * questions per group, answers per question, one vote per user on each question and answer,
 * follows per user, and the points, levels, weekly and monthly leaderboards and profiles computed
 * from them (a course's leaderboards count its modules' discussions too; the profile's wallet is
 * the one PaymentEndpoints keeps). Lists come newest first in pages of PAGE; a request with a date
 * and before=1 pages on to older items, with before=0 it brings the newer ones. Writing needs a session (else
 * {"failedUser":true}).
 */
public class DiscussEndpoints implements BackendStandIn.Endpoints {

	static final int PAGE = 10;
	/** Points for asking, answering, and for each up or down vote another user gives one's post. */
	static final int ASK_POINTS = 1, ANSWER_POINTS = 2, UP_VOTE_POINTS = 3, DOWN_VOTE_POINTS = -1;
	static final long DAY = 24L * 60 * 60 * 1000;

	static class Post {
		final int id;
		final String userId;
		final String text;
		final long created;
		long modified;
		final Map<String, String> votes = new LinkedHashMap<String, String>();
		final Map<String, Long> voteTimes = new HashMap<String, Long>();

		Post(int id, String userId, String text, long created) {
			this.id = id;
			this.userId = userId;
			this.text = text;
			this.created = created;
			this.modified = created;
		}

		int count(String type) {
			int count = 0;
			for (String vote : votes.values()) {
				if (vote.equals(type)) {
					count++;
				}
			}
			return count;
		}
	}

	static final class Question extends Post {
		final String groupId;
		final List<Answer> answers = new ArrayList<Answer>();
		final Set<String> followers = new LinkedHashSet<String>();

		Question(int id, String userId, String text, long created, String groupId) {
			super(id, userId, text, created);
			this.groupId = groupId;
		}
	}

	static final class Answer extends Post {
		final Question question;

		Answer(int id, String userId, String text, long created, Question question) {
			super(id, userId, text, created);
			this.question = question;
		}
	}

	private final Map<Integer, Question> questions = new LinkedHashMap<Integer, Question>();
	private final Map<Integer, Answer> answers = new LinkedHashMap<Integer, Answer>();
	private int nextId = 1;
	private long lastTime;
	private BackendStandIn server;

	@Override
	public void addTo(BackendStandIn server) {
		this.server = server;
		server.on("/mobile/questions/getQuestionsOfGroup", call -> questionsOfGroup(call, "all"));
		server.on("/mobile/questions/getFeaturedQuestionsOfGroup", call -> questionsOfGroup(call, "featured"));
		server.on("/mobile/questions/getUnAnsweredQuestionsOfGroup", call -> questionsOfGroup(call, "unanswered"));
		server.on("/mobile/questions/getQuestionAnswerDetails", this::questionAnswerDetails);
		server.on("/mobile/questions/getQuestionsForUser", this::questionsForUser);
		server.on("/mobile/questions/getAnswersForUser", this::answersForUser);
		server.on("/mobile/questions/postQuestion", this::postQuestion);
		server.on("/mobile/questions/postAnswer", this::postAnswer);
		server.on("/mobile/questions/voteQuestion", call -> vote(call, true));
		server.on("/mobile/questions/updateAnswerVote", call -> vote(call, false));
		server.on("/mobile/questions/followQuestion", call -> follow(call, true));
		server.on("/mobile/questions/unFollowQuestion", call -> follow(call, false));
		server.on("/mobile/questions/getLeaderBoard", call -> leaderboard(call, 7));
		server.on("/mobile/questions/getMonthlyLeaderBoard", call -> leaderboard(call, 30));
		server.on("/mobile/user/getUserProfileData", this::profile);
	}

	/** A strictly increasing clock, so that paging by date never ties. */
	private synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static JSONObject failedUser() throws JSONException {
		return new JSONObject().put("failedUser", true);
	}

	private static int intParam(Call call, String name) {
		try {
			return Integer.parseInt(call.param(name, "").trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The page of items after date (before 1: older, newest first) or all since it (before 0); no
	 * date gives the newest page.
	 */
	private static <T extends Post> List<T> page(List<T> items, String date, String before, boolean byCreation) {
		List<T> sorted = new ArrayList<T>(items);
		Collections.sort(sorted, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				return Long.compare(time(b, byCreation), time(a, byCreation));
			}
		});
		List<T> result = new ArrayList<T>();
		long mark = -1;
		if (date != null && date.length() > 5) {
			try {
				mark = Long.parseLong(date.trim());
			} catch (NumberFormatException e) {
				mark = -1;
			}
		}
		for (T item : sorted) {
			long time = time(item, byCreation);
			if (mark < 0 || ("0".equals(before) ? time > mark : time < mark)) {
				result.add(item);
			}
		}
		if (!"0".equals(before) && result.size() > PAGE) {
			result = result.subList(0, PAGE);
		}
		return result;
	}

	private static long time(Post post, boolean byCreation) {
		return byCreation ? post.created : post.modified;
	}

	private synchronized Object questionsOfGroup(Call call, String kind) throws JSONException {
		String groupId = call.param("groupId", "");
		Account user = call.user();
		List<Question> ofGroup = new ArrayList<Question>();
		for (Question question : questions.values()) {
			if (!question.groupId.equals(groupId)) {
				continue;
			}
			if ("featured".equals(kind) && question.count("up") - question.count("down") < 1) {
				continue;
			}
			if ("unanswered".equals(kind) && question.answers.size() > 0) {
				continue;
			}
			ofGroup.add(question);
		}
		JSONArray array = new JSONArray();
		for (Question question : page(ofGroup, call.param("modifiedDate"), call.param("beforeModified"), false)) {
			array.put(questionJson(question, user));
		}
		return array;
	}

	private synchronized Object questionAnswerDetails(Call call) throws JSONException {
		Question question = questions.get(intParam(call, "questionId"));
		if (question == null) {
			return new JSONObject().put("error", "no such question");
		}
		Account user = call.user();
		JSONArray array = new JSONArray();
		for (Answer answer : page(question.answers, call.param("lastDate"), call.param("before"), true)) {
			array.put(answerJson(answer, user));
		}
		return new JSONObject().put("question", questionJson(question, user)).put("answerArr", array);
	}

	private synchronized Object questionsForUser(Call call) throws JSONException {
		String userId = call.param("userId", "");
		List<Question> asked = new ArrayList<Question>();
		for (Question question : questions.values()) {
			if (question.userId.equals(userId)) {
				asked.add(question);
			}
		}
		Account user = call.user();
		JSONArray array = new JSONArray();
		for (Question question : page(asked, call.param("creationDate"), call.param("beforeModified"), true)) {
			array.put(questionJson(question, user));
		}
		return array;
	}

	private synchronized Object answersForUser(Call call) throws JSONException {
		String userId = call.param("userId", "");
		List<Answer> given = new ArrayList<Answer>();
		for (Answer answer : answers.values()) {
			if (answer.userId.equals(userId)) {
				given.add(answer);
			}
		}
		Account user = call.user();
		JSONArray array = new JSONArray();
		for (Answer answer : page(given, call.param("creationDate"), call.param("beforeModified"), true)) {
			array.put(new JSONObject().put("question", questionJson(answer.question, user)).put("answer",
					answerJson(answer, user)));
		}
		return array;
	}

	private synchronized Object postQuestion(Call call) throws JSONException {
		Account user = call.user();
		if (user == null) {
			return failedUser();
		}
		String text = call.param("questionText", "").trim();
		String groupId = call.param("groupId", "").trim();
		if (text.length() == 0 || groupId.length() == 0) {
			return "";
		}
		Question question = new Question(nextId++, user.userId, text, now(), groupId);
		question.followers.add(user.userId);
		questions.put(question.id, question);
		return questionJson(question, user);
	}

	private synchronized Object postAnswer(Call call) throws JSONException {
		Account user = call.user();
		if (user == null) {
			return failedUser();
		}
		Question question = questions.get(intParam(call, "questionId"));
		String text = call.param("answerText", "").trim();
		if (question == null || text.length() == 0) {
			return "";
		}
		Answer answer = new Answer(nextId++, user.userId, text, now(), question);
		answers.put(answer.id, answer);
		question.answers.add(answer);
		question.modified = answer.created;
		question.followers.add(user.userId);
		return answerJson(answer, user);
	}

	/**
	 * One vote per user and post: the same vote again changes nothing, the other one replaces it.
	 * An up vote on a question follows it.
	 */
	private synchronized Object vote(Call call, boolean isQuestion) throws JSONException {
		Account user = call.user();
		if (user == null) {
			return failedUser();
		}
		String type = call.param("type", "");
		Post post = isQuestion ? questions.get(intParam(call, "questionId")) : answers.get(intParam(call, "answerId"));
		if (post == null || !(type.equals("up") || type.equals("down"))) {
			return "";
		}
		if (!type.equals(post.votes.get(user.userId))) {
			post.votes.put(user.userId, type);
			post.voteTimes.put(user.userId, now());
		}
		Question question = isQuestion ? (Question) post : ((Answer) post).question;
		if (isQuestion && type.equals("up")) {
			question.followers.add(user.userId);
		}
		question.modified = now();
		return new JSONObject().put("upVotes", post.count("up")).put("downVotes", post.count("down"))
				.put("userVoteStatus", type);
	}

	private synchronized Object follow(Call call, boolean follow) throws JSONException {
		Account user = call.user();
		if (user == null) {
			return failedUser();
		}
		Question question = questions.get(intParam(call, "questionId"));
		if (question == null) {
			return "";
		}
		if (follow) {
			question.followers.add(user.userId);
		} else {
			question.followers.remove(user.userId);
		}
		return new JSONObject().put("followStatus", follow ? "follow" : "unfollow");
	}

	/** Points a user earned in the group and its modules (all groups for null) since the time given. */
	private Map<String, Integer> points(String groupId, long since) {
		Map<String, Integer> points = new HashMap<String, Integer>();
		Set<String> groups = groupId == null ? null : server.area(CourseEndpoints.class).withModules(groupId);
		for (Question question : questions.values()) {
			if (groups != null && !groups.contains(question.groupId)) {
				continue;
			}
			add(points, question, ASK_POINTS, since);
			for (Answer answer : question.answers) {
				add(points, answer, ANSWER_POINTS, since);
			}
		}
		return points;
	}

	private static void add(Map<String, Integer> points, Post post, int postPoints, long since) {
		if (post.created >= since) {
			increase(points, post.userId, postPoints);
		}
		for (Map.Entry<String, String> vote : post.votes.entrySet()) {
			if (!vote.getKey().equals(post.userId) && post.voteTimes.get(vote.getKey()) >= since) {
				increase(points, post.userId, vote.getValue().equals("up") ? UP_VOTE_POINTS : DOWN_VOTE_POINTS);
			}
		}
	}

	private static void increase(Map<String, Integer> points, String userId, int by) {
		Integer current = points.get(userId);
		points.put(userId, (current == null ? 0 : current) + by);
	}

	private static JSONObject level(int points) throws JSONException {
		JSONObject level = new JSONObject();
		if (points < 10) {
			level.put("title", "Beginner").put("r", 120).put("g", 144).put("b", 156);
		} else if (points < 50) {
			level.put("title", "Learner").put("r", 67).put("g", 160).put("b", 71);
		} else if (points < 200) {
			level.put("title", "Expert").put("r", 30).put("g", 136).put("b", 229);
		} else {
			level.put("title", "Master").put("r", 229).put("g", 57).put("b", 53);
		}
		return level;
	}

	/** The writers with points in the group and its modules in the last days, most first. */
	private synchronized Object leaderboard(Call call, int days) throws JSONException {
		String groupId = call.param("groupId", "");
		final Map<String, Integer> period = points(groupId, System.currentTimeMillis() - days * DAY);
		Map<String, Integer> total = points(null, 0);
		List<String> userIds = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : period.entrySet()) {
			if (entry.getValue() > 0) {
				userIds.add(entry.getKey());
			}
		}
		Collections.sort(userIds, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int byPoints = period.get(b).compareTo(period.get(a));
				return byPoints != 0 ? byPoints : a.compareTo(b);
			}
		});
		JSONArray array = new JSONArray();
		for (String userId : userIds) {
			Account account = server.accounts().byUserId(userId);
			int points = total.containsKey(userId) ? total.get(userId) : 0;
			array.put(new JSONObject().put("userId", userId).put("name", account == null ? "" : account.name)
					.put(days == 7 ? "weekPoints" : "monthPoints", period.get(userId)).put("points", points)
					.put("profileImg", imagePath(account)).put("level", level(points)));
		}
		return array;
	}

	private synchronized Object profile(Call call) throws JSONException {
		String userId = call.param("userId", "");
		Account account = server.accounts().byUserId(userId);
		if (account == null) {
			return new JSONObject().put("error", "no such user");
		}
		int questionsCount = 0, answersCount = 0;
		for (Question question : questions.values()) {
			if (question.userId.equals(userId)) {
				questionsCount++;
			}
		}
		for (Answer answer : answers.values()) {
			if (answer.userId.equals(userId)) {
				answersCount++;
			}
		}
		Integer points = points(null, 0).get(userId);
		Object gender = account.state.get("gender");
		return new JSONObject().put("name", account.name).put("aboutMe", account.description)
				.put("gender", gender == null ? "" : gender.toString()).put("profileImg", imagePath(account))
				.put("points", points == null ? 0 : points).put("questionsCount", questionsCount)
				.put("answersCount", answersCount)
				.put("walletAmount", "" + server.area(PaymentEndpoints.class).wallet(userId))
				.put("level", level(points == null ? 0 : points));
	}

	private JSONObject writer(JSONObject json, String userId) throws JSONException {
		Account account = server.accounts().byUserId(userId);
		return json.put("userId", userId).put("username", account == null ? "" : account.userName)
				.put("name", account == null ? "" : account.name)
				.put("profileImg", imagePath(account)).put("postedFrom", "mobile");
	}

	/**
	 * The picture as the app wants it: a path on the site, which it puts behind its own image host
	 * (all of them reach this stand-in); a Facebook address stays whole.
	 */
	private static String imagePath(Account account) {
		String path = account == null ? "" : account.profilePicPath;
		if (path.startsWith("http") && !path.contains("facebook")) {
			int start = path.indexOf('/', path.indexOf("://") + 3);
			path = start < 0 ? "" : path.substring(start + 1);
		}
		return path;
	}

	private static String vote(Post post, Account user) {
		String vote = user == null ? null : post.votes.get(user.userId);
		return vote == null ? "" : vote;
	}

	private JSONObject questionJson(Question question, Account user) throws JSONException {
		JSONObject json = new JSONObject().put("quesId", question.id).put("questionText", question.text)
				.put("groupId", question.groupId).put("noOfAns", question.answers.size())
				.put("upVotes", question.count("up")).put("downVotes", question.count("down"))
				.put("impAnswerText", question.answers.isEmpty() ? "" : bestAnswer(question).text)
				.put("followStatus", user != null && question.followers.contains(user.userId) ? "follow" : "unfollow")
				.put("showTime", showTime(question.created))
				.put("questionCreationDate", "" + question.created).put("questionModifiedDate", "" + question.modified)
				.put("questionCreationDateShow", date(question.created))
				.put("questionModifiedDateShow", date(question.modified)).put("userVoteStatus", vote(question, user));
		return writer(json, question.userId);
	}

	private static Answer bestAnswer(Question question) {
		Answer best = question.answers.get(0);
		for (Answer answer : question.answers) {
			if (answer.count("up") - answer.count("down") > best.count("up") - best.count("down")) {
				best = answer;
			}
		}
		return best;
	}

	private JSONObject answerJson(Answer answer, Account user) throws JSONException {
		JSONObject json = new JSONObject().put("id", answer.id).put("questionId", answer.question.id)
				.put("answerText", answer.text).put("upVotes", answer.count("up"))
				.put("downVotes", answer.count("down")).put("answerCreationDate", "" + answer.created)
				.put("answerCreationDateShow", date(answer.created)).put("showTime", showTime(answer.created))
				.put("userVoteStatus", vote(answer, user));
		return writer(json, answer.userId);
	}

	private static String date(long time) {
		return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(time));
	}

	private static String showTime(long time) {
		long minutes = Math.max(0, System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "just now";
		} else if (minutes < 60) {
			return minutes + " min ago";
		} else if (minutes < 24 * 60) {
			return (minutes / 60) + " hours ago";
		}
		return (minutes / (24 * 60)) + " days ago";
	}
}
