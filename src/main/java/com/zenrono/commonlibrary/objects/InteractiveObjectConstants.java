/*
 * Static registry for interactive-object types: a help text per Type, activity class slots, and
 * per-Type flags kept in SharedPreferences that record whether help is shown.
 */
package com.zenrono.commonlibrary.objects;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class InteractiveObjectConstants {
	/**
	 * Filled once by the static block below with one entry for each Type constant; AddLink and
	 * JUMP share the same text. The map is public and mutable, so any caller can change entries.
	 */
	public static final HashMap<Type, String> helpTextMap = new HashMap<Type, String>();
	static {
		helpTextMap.put(Type.Video, "Click here to watch related video.");
		helpTextMap.put(Type.HTML, "Click here for more.");
		helpTextMap.put(Type.Reference, "Click here for reference.");
		helpTextMap.put(Type.AddLink, "Click here for more information.");
		helpTextMap.put(Type.FlipCard, "Click here for flashcard.");
		helpTextMap
				.put(Type.YVideo, "Click here for related youtube video.");
		helpTextMap.put(Type.Single, "Click here to see related picture.");
		helpTextMap.put(Type.ImageGallery,
				"Click here to see more images.");
		helpTextMap.put(Type.HTMLAssessment,
				"Click here to take a quick test.");
		helpTextMap.put(Type.JUMP,
				"Click here for more information.");
		helpTextMap
				.put(Type.Highlight, "Important text.");
	}

	/**
	 * Various types of interactive objects
	 */
	public static enum Type {
		Video, HTML, Reference, AddLink, FlipCard, YVideo, Single, ImageGallery, HTMLAssessment, JUMP, Highlight
	}

	/**
	 * These slots start as null and nothing in this class assigns them, so any reader must handle
	 * null.
	 */
	public static Class<?> SINGLE_INTERACTIVE_OBJECT_ACTIVITY = null;
	public static Class<?> VIDEO_INTERACTIVE_OBJECT_ACTIVITY = null;
	public static Class<?> HTML_INTERACTIVE_OBJECT_ACTIVITY = null;
	public static Class<?> ADDLINK_INTERACTIVE_OBJECT_ACTIVITY = null;
	public static Class<?> YVIDEO_INTERACTIVE_OBJECT_ACTIVITY = null;
	public static Class<?> IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY = null;
	public static Class<?> HTML_ASSESSMENT_INTERACTIVE_OBJECT_ACTIVITY = null;

	/**
	 * Stores the flag under the enum constant's name in the private "helpView" preferences file;
	 * commit() writes synchronously and its success result is ignored. Renaming a Type constant
	 * leaves its saved flag under the old key.
	 */
	public static void setHelpFlag(Type type, boolean isChecked, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"helpView", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(type.name(), isChecked);
		edit.commit();
	}

	public static boolean getHelpFlag(Context context, Type type) {
		SharedPreferences preferences = context.getSharedPreferences(
				"helpView", Context.MODE_PRIVATE);
		// Defaults to true when no flag has been saved, so help counts as shown until setHelpFlag
		// stores false.
		boolean isChecked = preferences.getBoolean(type.name(), true);
		return isChecked;
	}

	public static Class<?> MY_STUFF_ACTIVITY = null;
}
