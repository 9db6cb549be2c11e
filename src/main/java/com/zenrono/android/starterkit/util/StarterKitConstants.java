/*
 * Holds the backend endpoint addresses used by the starter kit's challenge and daily test
 * features. Each built address joins the https scheme, the BACKEND_TEXT host prefix and a fixed
 * host and path at compile time. Changing the prefix therefore moves all the built addresses at
 * once.
 */
package com.zenrono.android.starterkit.util;

public class StarterKitConstants {

	/**
	 * Host prefix placed in front of the shared host name in the addresses below.
	 */
	public static final String BACKEND_TEXT = "backend.";

	public static final String CHALLENGE_FRIEND_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/starterkit/kit/challengeUser";
	
	public static final String GET_LIVE_CHALLENGES_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/starterkit/kit/getChallenges";
	
	public static final String CHALLENGE_GET_QUESTIONS_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/starterkit/kit/getChallengeDetails";
	
	public static final String CHALLENGE_ACCEPT_API = "";
	
	public static final String CHALLENGE_COMPLETED_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/starterkit/kit/submitChallengeFor2ndPlayer";
	public static final String GET_COMPLETED_CHALLENGES_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/starterkit/kit/getUserLastCompletedChallenges";
	public static final String CHALLENGE_GET_RESULT_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/starterkit/kit/getChallengeResultDetails";
	public static final String GET_REGISTERED_USERS_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/starterkit/kit/checkUsersAlreadyThere";
	
	public static final String CHALLENGE_GET_WONCOUNT_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/starterkit/kit/getHistoryOfChallenges";
	
	public static final String CHALLENGE_TEST_COMPLETED_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/starterkit/kit/submitChallengeOfChallenger";
	
	/**
	 * These two end with an open groupId query parameter, so callers append the group id value
	 * directly.
	 */
	public static final String DAILY_TEST_LIST_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/mobile/testaday/getPrevAttempts?groupId=";
	
	public static final String TODAY_TEST_DETAIL_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/mobile/testaday/getTodaysTestDetails?groupId=";
	
	/**
	 * The remaining daily test endpoints carry no query string here.
	 */
	public static final String PREV_TEST_DETAIL_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/mobile/testaday/getPreviousAttemptStatusOfTest";
	
	public static final String SUBMIT_TEST_API = "https://"
			+ BACKEND_TEXT + "quizhost.example/mobile/testaday/submitTest";

}
