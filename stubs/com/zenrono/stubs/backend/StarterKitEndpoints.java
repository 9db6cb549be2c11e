package com.zenrono.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the starter kit, challenge, daily test and teacher test backend: starterkit/kit/...
 * (the kit's questions at kit/getKitQuestions, results, challenges, registered friends),
 * mobile/testaday/... (today's test, submit, a past attempt, the history),
 * mobile/assessment/starterKitAsTest and teacherPush/teacher/... (a teacher's tests, pushing one,
 * its results). Questions and tests come from stubs/starterkit/bank.json; results, challenges and
 * attempts are kept per user in memory, and scores, winners, ranks and percentiles are computed
 * from the answers held. Every call needs a session (else {"failedUser":true}).
 */
public class StarterKitEndpoints implements BackendStandIn.Endpoints {

	static final int CHALLENGE_QUESTIONS = 5;
	static final int POINTS_PER_ANSWER = 10;

	static final class Challenge {
		final int id;
		final String groupId;
		final Account challenger;
		final Account receiver;
		final String receiverName;
		final List<JSONObject> questions;
		final long created;
		JSONArray challengerAnswers;
		JSONArray receiverAnswers;
		long completed;

		Challenge(int id, String groupId, Account challenger, Account receiver, String receiverName, List<JSONObject> questions,
				long created) {
			this.id = id;
			this.groupId = groupId;
			this.challenger = challenger;
			this.receiver = receiver;
			this.receiverName = receiverName;
			this.questions = questions;
			this.created = created;
		}

		int score(JSONArray answers) throws JSONException {
			int score = 0;
			for (int i = 0; answers != null && i < answers.length(); i++) {
				JSONObject question = questionById(answers.getJSONObject(i).optString("questionId"));
				if (question != null && question.getInt("answer") == answers.getJSONObject(i).optInt("optionChecked", -1)) {
					score += POINTS_PER_ANSWER;
				}
			}
			return score;
		}

		JSONObject questionById(String questionId) {
			for (JSONObject question : questions) {
				if (question.optString("questionId").equals(questionId)) {
					return question;
				}
			}
			return null;
		}

		/** The answer of one player to one question, or null. */
		JSONObject answerOf(JSONArray answers, String questionId) throws JSONException {
			for (int i = 0; answers != null && i < answers.length(); i++) {
				if (answers.getJSONObject(i).optString("questionId").equals(questionId)) {
					return answers.getJSONObject(i);
				}
			}
			return null;
		}

		/** The user id of the winner, "" for a tie, null while not completed. */
		String winner() throws JSONException {
			if (completed == 0) {
				return null;
			}
			int challengerScore = score(challengerAnswers), receiverScore = score(receiverAnswers);
			return challengerScore == receiverScore ? "" : challengerScore > receiverScore ? challenger.userId : receiver.userId;
		}
	}

	static final class Attempt {
		final Account user;
		final double score;
		final long time;
		final JSONArray answers;
		final String date;

		Attempt(Account user, double score, long time, JSONArray answers, String date) {
			this.user = user;
			this.score = score;
			this.time = time;
			this.answers = answers;
			this.date = date;
		}
	}

	private final JSONObject bank;
	private final Map<String, JSONObject> kitQuestions = new LinkedHashMap<String, JSONObject>();
	/** kitId -> userId -> the user's last score (percent). */
	private final Map<String, Map<String, Integer>> kitScores = new HashMap<String, Map<String, Integer>>();
	private final Map<Integer, Challenge> challenges = new LinkedHashMap<Integer, Challenge>();
	/** Daily tests handed out, by test id, and their attempts by user id. */
	private final Map<Integer, JSONObject> dailyTests = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, Map<String, Attempt>> attempts = new HashMap<Integer, Map<String, Attempt>>();
	/** Teacher tests by id; pushed ones list the students they went to, and their marks once submitted. */
	private final Map<Integer, JSONObject> teacherTests = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, List<Account>> pushedTo = new HashMap<Integer, List<Account>>();
	private final Map<Integer, Map<String, Integer>> teacherMarks = new HashMap<Integer, Map<String, Integer>>();
	private int nextChallengeId = 1;
	private BackendStandIn server;

	public StarterKitEndpoints() {
		try {
			bank = new JSONObject(new String(Files.readAllBytes(new File("stubs/starterkit/bank.json").toPath()),
					StandardCharsets.UTF_8));
			JSONArray kit = bank.getJSONArray("kit");
			for (int i = 0; i < kit.length(); i++) {
				kitQuestions.put(kit.getJSONObject(i).getString("questionId"), kit.getJSONObject(i));
			}
			JSONArray tests = bank.getJSONArray("teacherTests");
			for (int i = 0; i < tests.length(); i++) {
				teacherTests.put(tests.getJSONObject(i).getInt("testId"), tests.getJSONObject(i));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read stubs/starterkit/bank.json", e);
		}
	}

	@Override
	public void addTo(BackendStandIn server) {
		this.server = server;
		on("/starterkit/kit/getKitQuestions", (call, user) -> kitQuestions(call, user));
		on("/starterkit/kit/storeKitResult", (call, user) -> storeKitResult(call, user));
		on("/starterkit/kit/checkUsersAlreadyThere", (call, user) -> registeredUsers(call, user));
		on("/starterkit/kit/challengeUser", (call, user) -> challengeUser(call, user));
		on("/starterkit/kit/getChallenges", (call, user) -> openChallenges(call, user));
		on("/starterkit/kit/getChallengeDetails", (call, user) -> challengeDetails(call, user));
		on("/starterkit/kit/submitChallengeOfChallenger", (call, user) -> submitChallenge(call, user, true));
		on("/starterkit/kit/submitChallengeFor2ndPlayer", (call, user) -> submitChallenge(call, user, false));
		on("/starterkit/kit/getUserLastCompletedChallenges", (call, user) -> completedChallenges(call, user));
		on("/starterkit/kit/getChallengeResultDetails", (call, user) -> challengeResult(call, user));
		on("/starterkit/kit/getHistoryOfChallenges", (call, user) -> history(call, user));
		on("/mobile/testaday/getTodaysTestDetails", (call, user) -> todaysTest(call, user));
		on("/mobile/testaday/submitTest", (call, user) -> submitTest(call, user));
		on("/mobile/testaday/getPreviousAttemptStatusOfTest", (call, user) -> previousAttempt(call, user));
		on("/mobile/testaday/getPrevAttempts", (call, user) -> previousAttempts(call, user));
		on("/mobile/assessment/starterKitAsTest", (call, user) -> submitTeacherTest(call, user));
		on("/teacherPush/teacher/getTestList", (call, user) -> teacherTestList(call, user));
		on("/teacherPush/teacher/pushTestToUsers", (call, user) -> pushTest(call, user));
		on("/teacherPush/teacher/checkTestDetails", (call, user) -> teacherTestResults(call, user));
	}

	/** Routes a path to a handler run with the session's account; without one it answers failedUser. */
	private void on(String path, final UserHandler handler) {
		server.on(path, call -> {
			Account user = call.user();
			if (user == null) {
				return new JSONObject().put("failedUser", true);
			}
			synchronized (StarterKitEndpoints.this) {
				return handler.handle(call, user);
			}
		});
	}

	private interface UserHandler {
		Object handle(Call call, Account user) throws Exception;
	}

	// ------------------------------------------------------------------ starter kit

	/** The kit of the group (all bank questions), or a pushed teacher test's questions for testId. */
	private Object kitQuestions(Call call, Account user) throws JSONException {
		int testId = Integer.parseInt(call.param("testId", "0"));
		JSONArray questions = new JSONArray();
		String kitId = "kit-" + call.param("groupId", "0");
		if (testId != 0) {
			JSONObject test = teacherTests.get(testId);
			if (test == null || !pushedTo.containsKey(testId)) {
				return new JSONObject().put("questions", questions);
			}
			JSONArray ids = test.getJSONArray("questionIds");
			for (int i = 0; i < ids.length(); i++) {
				questions.put(kitQuestions.get(ids.getString(i)));
			}
			kitId = "test-" + testId;
		} else {
			for (JSONObject question : kitQuestions.values()) {
				questions.put(question);
			}
		}
		return new JSONObject().put("kitId", kitId).put("questions", questions);
	}

	/** True when the picked option indexes (strings) are exactly the question's answers. */
	private boolean rightPicks(JSONObject question, JSONArray picks) throws JSONException {
		List<Integer> answers = new ArrayList<Integer>();
		JSONArray many = question.optJSONArray("answers");
		if (many == null) {
			answers.add(question.getInt("answer"));
		} else {
			for (int i = 0; i < many.length(); i++) {
				answers.add(many.getInt(i));
			}
		}
		List<Integer> picked = new ArrayList<Integer>();
		for (int i = 0; picks != null && i < picks.length(); i++) {
			picked.add(Integer.parseInt(picks.getString(i)));
		}
		Collections.sort(answers);
		Collections.sort(picked);
		return answers.equals(picked);
	}

	/**
	 * responseJson {kitId, userResponses:[{questionId, userAnswers, time, correct}]}: the score is
	 * the share of the kit answered right, judged from the picks; rank and percentile among the
	 * users who played the kit (each with their last score).
	 */
	private Object storeKitResult(Call call, Account user) throws JSONException {
		JSONObject responses = new JSONObject(call.param("responseJson"));
		String kitId = responses.optString("kitId");
		int right = 0;
		JSONArray list = responses.optJSONArray("userResponses");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject question = kitQuestions.get(list.getJSONObject(i).optString("questionId"));
			if (question != null && rightPicks(question, list.getJSONObject(i).optJSONArray("userAnswers"))) {
				right++;
			}
		}
		Map<String, Integer> scores = kitScores.get(kitId);
		if (scores == null) {
			scores = new HashMap<String, Integer>();
			kitScores.put(kitId, scores);
		}
		int score = 100 * right / kitQuestions.size();
		scores.put(user.userId, score);
		int above = 0, atOrBelow = 0;
		for (int other : scores.values()) {
			if (other > score) {
				above++;
			} else {
				atOrBelow++;
			}
		}
		return new JSONObject().put("percentile", 100 * atOrBelow / scores.size()).put("totalUser", scores.size())
				.put("rank", above + 1);
	}

	/** emails: a JSON array of addresses; answers the accounts among them, the caller left out. */
	private Object registeredUsers(Call call, Account user) throws JSONException {
		JSONArray emails = new JSONArray(call.param("emails", "[]"));
		JSONArray users = new JSONArray();
		for (int i = 0; i < emails.length(); i++) {
			Account account = server.accounts().byUserName(emails.getString(i));
			if (account != null && account != user) {
				users.put(info(account).put("email", account.userName));
			}
		}
		return users;
	}

	private static JSONObject info(Account account) throws JSONException {
		return new JSONObject().put("user_id", account.userId).put("name", account.name).put("username", account.userName)
				.put("profileImg", account.profilePicPath);
	}

	// ------------------------------------------------------------------ challenges

	/**
	 * Challenges the account of the e-mail, or (without one) the other user who has been
	 * challenged least; five single-answer questions of the kit, rotating with the challenge id.
	 */
	private Object challengeUser(Call call, Account user) throws JSONException {
		String email = call.param("email");
		Account receiver = email == null ? null : server.accounts().byUserName(email);
		if (email == null) {
			int fewest = Integer.MAX_VALUE;
			for (Account account : server.accounts().all()) {
				int count = 0;
				for (Challenge challenge : challenges.values()) {
					count += challenge.receiver == account ? 1 : 0;
				}
				if (account != user && count < fewest) {
					fewest = count;
					receiver = account;
				}
			}
		}
		List<JSONObject> single = new ArrayList<JSONObject>();
		for (JSONObject question : kitQuestions.values()) {
			if (question.has("answer")) {
				single.add(question);
			}
		}
		int id = nextChallengeId++;
		List<JSONObject> questions = new ArrayList<JSONObject>();
		for (int i = 0; i < CHALLENGE_QUESTIONS && i < single.size(); i++) {
			questions.add(single.get((id + i) % single.size()));
		}
		Challenge challenge = new Challenge(id, call.param("groupId", ""), user, receiver,
				receiver != null ? receiver.name : call.param("name"), questions, System.currentTimeMillis());
		challenges.put(id, challenge);
		JSONObject reply = new JSONObject().put("challengeId", "" + id).put("questions", new JSONArray(questions))
				.put("challengerInfo", info(user));
		if (receiver != null) {
			reply.put("receiverInfo", info(receiver));
		} else if (challenge.receiverName != null) {
			reply.put("receiverInfo", new JSONObject().put("name", challenge.receiverName));
		}
		return reply.put("challengerWonCount", wins(user, receiver)).put("receiverWonCount", wins(receiver, user));
	}

	/** How many completed challenges between the two the first one won. */
	private int wins(Account one, Account other) throws JSONException {
		int wins = 0;
		for (Challenge challenge : challenges.values()) {
			boolean between = (challenge.challenger == one && challenge.receiver == other)
					|| (challenge.challenger == other && challenge.receiver == one);
			if (one != null && between && one.userId.equals(challenge.winner())) {
				wins++;
			}
		}
		return wins;
	}

	/** The challenges waiting for the user: the challenger has played, the user not yet. */
	private Object openChallenges(Call call, Account user) throws JSONException {
		JSONArray list = new JSONArray();
		for (Challenge challenge : challenges.values()) {
			if (challenge.receiver == user && challenge.challengerAnswers != null && challenge.completed == 0
					&& challenge.groupId.equals(call.param("groupId", challenge.groupId))) {
				list.put(new JSONObject().put("challengeId", "" + challenge.id).put("groupId", challenge.groupId)
						.put("challengerId", challenge.challenger.userId).put("challengerName", challenge.challenger.name)
						.put("challengerEmail", challenge.challenger.userName)
						.put("challengerProfilePic", challenge.challenger.profilePicPath)
						.put("challengerWonCount", wins(challenge.challenger, user)).put("receiverId", user.userId)
						.put("receiverName", user.name).put("receiverProfilePic", user.profilePicPath)
						.put("showTime", showTime(challenge.created)).put("receiverWonCount", wins(user, challenge.challenger)));
			}
		}
		return list;
	}

	/** The questions with one player's answers: key names for the challenger or for the taker. */
	private JSONArray questionsWithAnswers(Challenge challenge, boolean withTaker) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject source : challenge.questions) {
			JSONObject question = new JSONObject(source.toString());
			String id = question.getString("questionId");
			JSONObject mine = challenge.answerOf(challenge.challengerAnswers, id);
			if (mine != null) {
				int picked = mine.optInt("optionChecked", -1);
				question.put("challengerAns", picked).put("isCorrect", picked == question.getInt("answer") ? 1 : 0)
						.put("challengerTime", mine.optString("time"));
			}
			JSONObject taker = challenge.answerOf(challenge.receiverAnswers, id);
			if (withTaker && taker != null) {
				int picked = taker.optInt("optionChecked", -1);
				question.put("takerAns", picked).put("takerIsCorrect", picked == question.getInt("answer") ? 1 : 0)
						.put("takerTime", taker.optString("time"));
			}
			list.put(question);
		}
		return list;
	}

	private Object challengeDetails(Call call, Account user) throws JSONException {
		Challenge challenge = challenges.get(Integer.parseInt(call.param("challengeId", "0")));
		if (challenge == null || challenge.receiver != user) {
			return new JSONObject().put("challengeId", 0).put("questions", new JSONArray());
		}
		return new JSONObject().put("challengeId", challenge.id).put("questions", questionsWithAnswers(challenge, false));
	}

	/** jsonData {challengeId, userResponses:[{questionId, optionChecked, time, correct}]} -> "1". */
	private Object submitChallenge(Call call, Account user, boolean challenger) throws JSONException {
		JSONObject data = new JSONObject(call.param("jsonData"));
		Challenge challenge = challenges.get(Integer.parseInt(data.optString("challengeId", "0")));
		if (challenge == null || (challenger ? challenge.challenger : challenge.receiver) != user) {
			return "0";
		}
		if (challenger) {
			challenge.challengerAnswers = data.getJSONArray("userResponses");
		} else if (challenge.challengerAnswers != null) {
			challenge.receiverAnswers = data.getJSONArray("userResponses");
			challenge.completed = System.currentTimeMillis();
		} else {
			return "0";
		}
		return "1";
	}

	/** The user's completed challenges, newest first. */
	private Object completedChallenges(Call call, Account user) throws JSONException {
		List<Challenge> done = new ArrayList<Challenge>();
		for (Challenge challenge : challenges.values()) {
			if (challenge.completed != 0 && (challenge.challenger == user || challenge.receiver == user)) {
				done.add(0, challenge);
			}
		}
		JSONArray list = new JSONArray();
		for (Challenge challenge : done) {
			list.put(new JSONObject().put("challengeId", "" + challenge.id).put("challengerId", challenge.challenger.userId)
					.put("takerId", challenge.receiver.userId).put("email", challenge.receiver.userName)
					.put("challengerScore", "" + challenge.score(challenge.challengerAnswers))
					.put("takerScore", "" + challenge.score(challenge.receiverAnswers)).put("takerName", challenge.receiver.name)
					.put("challengerName", challenge.challenger.name).put("showTime", showTime(challenge.completed))
					.put("profileImg", challenge.receiver.profilePicPath));
		}
		return list;
	}

	private Object challengeResult(Call call, Account user) throws JSONException {
		Challenge challenge = challenges.get(Integer.parseInt(call.param("challengeId", "0")));
		if (challenge == null || challenge.completed == 0) {
			return new JSONObject().put("questions", new JSONArray());
		}
		return new JSONObject().put("questions", questionsWithAnswers(challenge, true))
				.put("challengerData", info(challenge.challenger)).put("takerData", info(challenge.receiver))
				.put("challengerWonCount", wins(challenge.challenger, challenge.receiver))
				.put("receiverWonCount", wins(challenge.receiver, challenge.challenger));
	}

	/** otherId -> {mine, other}: the wins of each in their completed challenges. */
	private Object history(Call call, Account user) throws JSONException {
		Account other = server.accounts().byUserId(call.param("otherId", ""));
		return new JSONObject().put("mine", other == null ? 0 : wins(user, other)).put("other", wins(other, user));
	}

	private static String showTime(long time) {
		long minutes = (System.currentTimeMillis() - time) / 60000;
		return minutes < 1 ? "just now" : minutes < 60 ? minutes + " min ago" : (minutes / 60) + " hours ago";
	}

	// ------------------------------------------------------------------ daily test

	private static int today() {
		return (int) (System.currentTimeMillis() / (24L * 60 * 60 * 1000));
	}

	private JSONObject bankTest(int day) throws JSONException {
		JSONArray tests = bank.getJSONArray("dailyTests");
		return tests.getJSONObject(day % tests.length());
	}

	/** Today's test: one of the bank's tests a day in turn, its id made of the day. */
	private Object todaysTest(Call call, Account user) throws JSONException {
		int testId = today();
		JSONObject test = dailyTests.get(testId);
		if (test == null) {
			JSONObject source = bankTest(testId);
			JSONArray questions = source.getJSONArray("questions");
			double totalMarks = 0;
			for (int i = 0; i < questions.length(); i++) {
				totalMarks += questions.getJSONObject(i).getDouble("positiveMarks");
			}
			test = new JSONObject(source.toString()).put("testId", testId).put("totalMarks", (int) totalMarks)
					.put("totQues", questions.length());
			dailyTests.put(testId, test);
		}
		return test;
	}

	/** Marks of one answer ("A,C", a fill-in text, or "###-1###" for none). */
	private static double marks(JSONObject question, String answer) throws JSONException {
		if (answer == null || answer.equals("###-1###")) {
			return 0;
		}
		boolean right;
		if (question.getString("type").equalsIgnoreCase("Fill")) {
			String match = question.getString("matchStr");
			right = match.equalsIgnoreCase(answer.trim());
			try {
				right |= Double.parseDouble(match) == Double.parseDouble(answer.trim());
			} catch (NumberFormatException e) {
			}
		} else {
			StringBuilder expected = new StringBuilder();
			JSONArray options = question.getJSONArray("options");
			for (int i = 0; i < options.length(); i++) {
				if (options.getJSONObject(i).optString("isAnswer").equalsIgnoreCase("yes")) {
					expected.append(expected.length() > 0 ? "," : "").append((char) ('A' + i));
				}
			}
			String[] picks = answer.split(",");
			java.util.Arrays.sort(picks);
			right = expected.toString().equals(String.join(",", picks));
		}
		return right ? question.getDouble("positiveMarks") : -question.optDouble("negativeMarks", 0);
	}

	/** The user's rank and percentile among the attempts of the test, and a message. */
	private JSONObject standing(int testId, Account user) throws JSONException {
		Map<String, Attempt> all = attempts.get(testId);
		Attempt mine = all.get(user.userId);
		int above = 0, atOrBelow = 0;
		for (Attempt other : all.values()) {
			if (other.score > mine.score || (other.score == mine.score && other.time < mine.time)) {
				above++;
			} else {
				atOrBelow++;
			}
		}
		String msg = above == 0 ? "Top of the class today!" : "You beat " + (all.size() - above - 1) + " of " + all.size()
				+ " students today.";
		return new JSONObject().put("rank", above + 1).put("total", all.size())
				.put("percentile", 100 * atOrBelow / all.size()).put("msg", msg)
				.put("nextDaySubject", bankTest(testId + 1).getString("subject"));
	}

	/** topicId, answers (JSON array), time: the score is computed from the answers. */
	private Object submitTest(Call call, Account user) throws JSONException {
		int testId = Integer.parseInt(call.param("topicId", "0"));
		JSONObject test = dailyTests.get(testId);
		if (test == null) {
			return new JSONObject();
		}
		JSONArray answers = new JSONArray(call.param("answers", "[]"));
		JSONArray questions = test.getJSONArray("questions");
		double score = 0;
		for (int i = 0; i < questions.length(); i++) {
			score += marks(questions.getJSONObject(i), i < answers.length() ? answers.getString(i) : null);
		}
		Map<String, Attempt> all = attempts.get(testId);
		if (all == null) {
			all = new LinkedHashMap<String, Attempt>();
			attempts.put(testId, all);
		}
		if (!all.containsKey(user.userId)) {
			all.put(user.userId, new Attempt(user, score, Long.parseLong(call.param("time", "0")), answers,
					new SimpleDateFormat("dd MMM", Locale.US).format(new Date())));
		}
		return standing(testId, user);
	}

	private Object previousAttempt(Call call, Account user) throws JSONException {
		int testId = Integer.parseInt(call.param("testId", "0"));
		JSONObject test = dailyTests.get(testId);
		Map<String, Attempt> all = attempts.get(testId);
		if (test == null || all == null || !all.containsKey(user.userId)) {
			return new JSONObject();
		}
		JSONObject standing = standing(testId, user);
		Attempt mine = all.get(user.userId);
		return new JSONObject(test.toString()).put("percentile", standing).put("userScore", "" + mine.score)
				.put("totalScore", "" + test.getInt("totalMarks")).put("msg", standing.getString("msg"))
				.put("nextDaySubject", standing.getString("nextDaySubject")).put("answers", mine.answers.toString());
	}

	/** The user's attempts, newest first. */
	private Object previousAttempts(Call call, Account user) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, Map<String, Attempt>> entry : attempts.entrySet()) {
			Attempt mine = entry.getValue().get(user.userId);
			if (mine != null) {
				JSONObject test = dailyTests.get(entry.getKey());
				Calendar day = Calendar.getInstance();
				day.setTimeInMillis(entry.getKey() * 24L * 60 * 60 * 1000);
				list.put(0, new JSONObject().put("name", test.getString("testName")).put("testId", "" + entry.getKey())
						.put("day", new SimpleDateFormat("EEE", Locale.US).format(day.getTime())).put("date", mine.date)
						.put("imgUrl", test.optString("imgUrl")).put("score", "" + mine.score)
						.put("totalScore", "" + test.getInt("totalMarks")));
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ teacher tests

	private Object teacherTestList(Call call, Account user) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject test : teacherTests.values()) {
			if (test.getString("teacher").equals(user.userName) && call.param("groupId", "").equals("" + test.getInt("groupId"))) {
				int count = test.getJSONArray("questionIds").length();
				list.put(new JSONObject().put("testId", test.getInt("testId")).put("testName", test.getString("testName"))
						.put("testDescription", test.getString("testDescription")).put("questionCount", count)
						.put("totalMarks", count * test.getInt("marksPerQuestion")).put("chapters", test.getString("chapters"))
						.put("testStatus", pushedTo.containsKey(test.getInt("testId")) ? 2 : 0));
			}
		}
		return list;
	}

	/** Pushes the teacher's test to every other user: they may then take it. */
	private Object pushTest(Call call, Account user) throws JSONException {
		int testId = Integer.parseInt(call.param("testId", "0"));
		JSONObject test = teacherTests.get(testId);
		if (test == null || !test.getString("teacher").equals(user.userName)) {
			return "0";
		}
		List<Account> students = new ArrayList<Account>();
		for (Account account : server.accounts().all()) {
			if (account != user) {
				students.add(account);
			}
		}
		pushedTo.put(testId, students);
		teacherMarks.put(testId, new HashMap<String, Integer>());
		return "1";
	}

	/** responseJson {testId, userResponses:[{questionId, userAnswers}]}: marks from the picks -> "1". */
	private Object submitTeacherTest(Call call, Account user) throws JSONException {
		JSONObject responses = new JSONObject(call.param("responseJson"));
		int testId = responses.getInt("testId");
		JSONObject test = teacherTests.get(testId);
		if (test == null || !pushedTo.containsKey(testId)) {
			return "0";
		}
		int marks = 0;
		JSONArray list = responses.optJSONArray("userResponses");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject question = kitQuestions.get(list.getJSONObject(i).optString("questionId"));
			if (question != null && rightPicks(question, list.getJSONObject(i).optJSONArray("userAnswers"))) {
				marks += test.getInt("marksPerQuestion");
			}
		}
		teacherMarks.get(testId).put(user.userId, marks);
		return "1";
	}

	/** Every student the test went to, in roll order, with marks and a colour (pass, fail, not attempted). */
	private Object teacherTestResults(Call call, Account user) throws JSONException {
		int testId = Integer.parseInt(call.param("testId", "0"));
		JSONObject test = teacherTests.get(testId);
		JSONArray list = new JSONArray();
		if (test == null || !pushedTo.containsKey(testId) || !test.getString("teacher").equals(user.userName)) {
			return list;
		}
		int total = test.getJSONArray("questionIds").length() * test.getInt("marksPerQuestion");
		List<Account> students = pushedTo.get(testId);
		for (int i = 0; i < students.size(); i++) {
			Integer marks = teacherMarks.get(testId).get(students.get(i).userId);
			String color = marks == null ? "#9E9E9E" : 2 * marks >= total ? "#388E3C" : "#D32F2F";
			list.put(new JSONObject().put("userId", Integer.parseInt(students.get(i).userId)).put("marks", marks == null ? 0 : marks)
					.put("color", color).put("rollNumber", "" + (i + 1)).put("isAttempted", marks == null ? 0 : 1)
					.put("totalMarks", total).put("name", students.get(i).name).put("profilePic", students.get(i).profilePicPath));
		}
		return list;
	}
}
