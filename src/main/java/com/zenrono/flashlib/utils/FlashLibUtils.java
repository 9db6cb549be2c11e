/*
 * Stores small values in private SharedPreferences files: the last flash zip file name, a
 * persisted flag per zip name, per-project dates, scores and counts, and a web path. Each static
 * method first caches the application context in the shared CONTEXT field. It then opens a named
 * preferences file and either reads one key with a default or writes it through an editor and
 * commit(). A getter and setter pair up only by using the same file name and key, so changing a
 * string on one side makes the other stop seeing the value. The file "subject" holds several key
 * families side by side.
 */
package com.zenrono.flashlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class FlashLibUtils {

	/**
	 * Set by the first call to any method here and reused afterwards, so later calls ignore their
	 * own context argument. While it is still null, a null context argument throws
	 * NullPointerException.
	 */
	public static Context CONTEXT;
	
	public static String getLastFlashZipFile(Context context){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("flashZipFile",Context.MODE_PRIVATE);
		// Returns an empty string when nothing has been stored yet.
		return sharedPreferences.getString("flashZipFileName", "");
		
	}
	
	public static void putLastFlashZipFile(Context context,String flashZipFileName){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("flashZipFile",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("flashZipFileName",flashZipFileName);
		// commit() writes to disk synchronously before returning, so a getter called right after
		// sees the new name.
		editor.commit();
		
	}
	
	/**
	 * Despite sharing a name with the getter above, this overload reads the boolean written by
	 * persistFlashZipFile from a separate file per zip name: for "a.zip" the file is
	 * "flashZipa.zip". Unknown names give false.
	 */
	public static boolean getLastFlashZipFile(Context context,String flashZipFileName){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("flashZip"+flashZipFileName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("isPersisted",false);
	}
	
	public static void persistFlashZipFile(Context context,String flashZipFileName,boolean isPersisted){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("flashZip"+flashZipFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isPersisted",isPersisted);
		editor.commit();
		
	}
	
	public static String getLastReviewDate(Context context){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("subject",Context.MODE_PRIVATE);
		return sharedPreferences.getString("java", "");
	}
	
	public static void putLastReviewDate(Context context){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("subject",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so the first month is written as 0 in the day/month/year
		// string. The fixed key "java" cannot clash with the numeric project keys below.
		editor.putString("java",calendar.get(Calendar.DAY_OF_MONTH)+"/"+calendar.get(Calendar.MONTH)+"/"+calendar.get(Calendar.YEAR));
		editor.commit();
	}
	
	
	public static void putLastReviewDate(Context context,int projectId){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("subject",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Calendar calendar = Calendar.getInstance();
		// The key is the project id as text, so project 7 stores its date under "7", next to
		// "7_score" and "7_count" in the same file.
		editor.putString(projectId+"",calendar.get(Calendar.DAY_OF_MONTH)+"/"+calendar.get(Calendar.MONTH)+"/"+calendar.get(Calendar.YEAR));
		editor.commit();
	}
	public static String getLastReviewDate(Context context,int projectId){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("subject",Context.MODE_PRIVATE);
		return sharedPreferences.getString(projectId+"", "");
		
	}
	
	public static void putLastScore(Context context,int projectId,int score){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("subject",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(projectId+"_score", score);
		editor.commit();
	}
	
	public static int getLastScore(Context context,int projectId){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("subject",Context.MODE_PRIVATE);
		// Defaults to 0 for a project with no stored score.
		return sharedPreferences.getInt(projectId+"_score",0);
	}
	
	public static void putReviewCount(Context context,int projectId){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("subject",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Reads the current count and stores it plus one; the first call stores 1 because a
		// missing key reads as 0.
		editor.putInt(projectId+"_count", getReviewCount(context,projectId)+1);
		editor.commit();
	}
	
	
	public static int getReviewCount(Context context,int projectId){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("subject",Context.MODE_PRIVATE);
		return sharedPreferences.getInt(projectId+"_count",0);
	}
	
	
	public static void putWebPath(Context context,String path){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("webPath",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("path", path);
		editor.commit();
	}
	
	
	public static String getWebPath(Context context){
		if(CONTEXT == null){
			CONTEXT = context.getApplicationContext();
		}
		SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("webPath",Context.MODE_PRIVATE);
		return sharedPreferences.getString("path", "");
	}
	
}
