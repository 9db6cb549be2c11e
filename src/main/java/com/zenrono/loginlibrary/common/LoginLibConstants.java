/*
 * Static, mutable settings and texts; nothing here is final, so any code may reassign them and
 * every reader sees the last value.
 */
package com.zenrono.loginlibrary.common;

/**
 * Settings and default texts shared by the login library and the apps built on it. The scales
 * are set by LoginLibUtils.setScales, the store by LoginLibUtils.setAppStore.
 */
public class LoginLibConstants {

	/**
	 * Which store the app links to; setAppStore picks it from the installer, and storePage turns
	 * it into the store-page address.
	 */
	public enum APP_STORE {
		GOOGLE, AMAZON, SAMSUNG
	}

	/**
	 * Stays GOOGLE until setAppStore runs, and setAppStore also falls back to it for an unknown
	 * installer.
	 */
	public static APP_STORE appStore = APP_STORE.GOOGLE;

	// screen size relative to the 800 x 1280 design size
	public static float scaleX = 1f;
	/**
	 * Both stay 1 until setScales runs; a 1080 x 1920 screen gives 1.35 and 1.5.
	 */
	public static float scaleY = 1f;

	/**
	 * These stay null until they are assigned, so code that reads them must handle null.
	 */
	public static String HOME_ACTIVITY = null;
	public static Class<?> PREVIOUS_ACTIVITY = null;
	public static Class<?> APP_RESTART_ACTIVITY = null;

	/**
	 * Feature switches with their defaults; code that reads them sees whatever value was last
	 * assigned.
	 */
	public static boolean APP_REQUIRES_PHONE = false;
	public static boolean SHOW_LOGO = true;
	public static boolean SHOW_PROGRESS_BAR_ONSPLASH = true;
	public static boolean SHOW_SEARCH_IN_STORE = true;
	public static boolean STARTER_KIT_PAID = true;

	// + "/store/<id>" or "/groupId/<id>"
	public static String GET_NOTIFICATION_TEXT_URL = "http://backend.example/mobile/notification/getNotificationText";

	// defaults of the local notifications until the server sends their texts
	public static String REGISTER_FIRST_NOTIFICATION_TITLE = "Create your profile";
	public static String REGISTER_FIRST_NOTIFICATION_MESSAGE = "Sign up to save your progress.";
	public static String REGISTER_FIRST_NOTIFICATION_LONG_MESSAGE = "Sign up to save your progress and continue on any device.";
	public static String REGISTER_SECOND_NOTIFICATION_TITLE = "Your progress is waiting";
	public static String REGISTER_SECOND_NOTIFICATION_MESSAGE = "Sign up so you do not lose your progress.";
	public static String REGISTER_SECOND_NOTIFICATION_LONG_MESSAGE = "Sign up so you do not lose your progress, your notes and your scores.";
	public static String SUBSCRIBE_FIRST_NOTIFICATION_TITLE = "Pick a course";
	public static String SUBSCRIBE_FIRST_NOTIFICATION_MESSAGE = "Subscribe to a course and start learning.";
	public static String SUBSCRIBE_FIRST_NOTIFICATION_LONG_MESSAGE = "Subscribe to a course from the store and start learning today.";
	public static String SUBSCRIBE_SECOND_NOTIFICATION_TITLE = "Courses for you";
	public static String SUBSCRIBE_SECOND_NOTIFICATION_MESSAGE = "New courses are waiting in the store.";
	public static String SUBSCRIBE_SECOND_NOTIFICATION_LONG_MESSAGE = "New courses are waiting in the store. Subscribe to one and start learning.";
	public static String GET_STARTED_FIRST_NOTIFICATION_TITLE = "Get started";
	public static String GET_STARTED_FIRST_NOTIFICATION_MESSAGE = "Your first lesson is ready.";
	public static String GET_STARTED_FIRST_NOTIFICATION_LONG_MESSAGE = "Your first lesson is ready. Open the app and get started.";
	public static String GET_STARTED_SECOND_NOTIFICATION_TITLE = "Keep learning";
	public static String GET_STARTED_SECOND_NOTIFICATION_MESSAGE = "A few minutes a day makes the difference.";
	public static String GET_STARTED_SECOND_NOTIFICATION_LONG_MESSAGE = "A few minutes a day makes the difference. Continue where you left off.";
}
