/*
 * Subscribes or unsubscribes the user to the course group groupId over the web, then refreshes
 * that group's project metadata. Work runs in this order: the constructor records the group id in
 * LoginLibUtils, doInBackground calls registerUser to hit the subscribe or unsubscribe URL and
 * broadcast COURSE_SUBSCRIBED, and onPostExecute starts ReaderProjectMetaDataTask, which
 * broadcasts COURSE_SUBSCRIBED again when it finishes. The refresh runs whether or not
 * registerUser succeeded, because its result is discarded. The static helpers store a per-group
 * CourseSubscriptionStatus code in the "courseSubscribed" shared preferences.
 */
package com.zenrono.bookstore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.login.ProjectMetaDataTask;
import com.zenrono.loginlibrary.parse.JsonParser;

import java.util.concurrent.Executor;

public class SubscribeUserToCourseUtil extends AsyncTask<Void, Integer, Void>
	
{
	String username, password, groupId;
	boolean subscribe;
	Context context;
	public SubscribeUserToCourseUtil(String username, String password, String groupId, boolean subscribe, Context context) {
		this.username = username;
		this.password = password;
		this.groupId = groupId;
		this.subscribe = subscribe;
		this.context = context;
		// Runs on construction, before the task executes, so groupId must be a decimal integer
		// string or Integer.parseInt throws NumberFormatException here.
		LoginLibUtils.setGroupId(Integer.parseInt(groupId), context);
		
	}
	/**
	 * Points LoginLibUtils back at the store group, opens PostLoginActivity titled "Course Store"
	 * and finishes the caller, so context must be an Activity or the cast throws.
	 */
	private void startPostLoginActivity() {
		
		LoginLibUtils.setGroupId(PostLoginActivity.STORE_GROUP_ID, context);
		Intent loginActivityIntent = new Intent(context, PostLoginActivity.class);
		loginActivityIntent.putExtra("title", "Course Store");
		context.startActivity(loginActivityIntent);
		((Activity) context).finish();
	}
	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
		try
		{
			
			
			// From Honeycomb on, plain execute queues tasks on one serial thread;
			// executeOnExecutor with ThreadPerTaskExecutor gives the refresh its own thread
			// instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// The TextView is created only to satisfy the constructor and is not placed in any
				// layout here.
				new ReaderProjectMetaDataTask(true, context, new TextView(context) ).executeOnExecutor(new ThreadPerTaskExecutor(), new Void[]{});
			}
			else
			{
				new ReaderProjectMetaDataTask(true, context, new TextView(context) ).execute(new Void[]{});
			}
			
		}
		catch (RuntimeException e)
		{
			LoginLibUtils.printException(e);
		}
		catch (Exception e)
		{
			LoginLibUtils.printException(e);
		}
	}
	/**
	 * Returns true only when the response is non-null, non-empty and not reported by JsonParser as
	 * a failed user; any exception is printed and yields false.
	 */
	private boolean registerUser() {
		try {
			String response = "";
			String url = "http://courses.example/mobile/user/subscribe/"+groupId;
			if(this.subscribe == false){
				url = "http://courses.example/mobile/user/unsubscribe/"+groupId;
			}
			response = new LoginLibUtils().getDataFromWeb(context, url, null, 3000L, true, 1);
			if (response == null)
			{
				return false;
			}
			else if (response.length() == 0)
			{
				return false;
			}
			else if (JsonParser.parseFailedUser(response, (Activity)context))
			{
				LoginLibUtils.forceLogout(context);
				return false;
			}
			// Sent for both subscribe and unsubscribe, so receivers must check the stored status,
			// not the action name, to know which happened.
			Intent intent = new Intent("COURSE_SUBSCRIBED");
			intent.putExtra("groupId", groupId);
			this.context.sendBroadcast(intent);
			return true;
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}
	@Override
	protected Void doInBackground(Void... params) {
		registerUser();
		return null;
	}
	/**
	 * Maps each status to the int stored in preferences: NOT is 0, YES is 1, PROGRESS is 2.
	 */
	public static enum CourseSubscriptionStatus{
		NOT(0), YES(1), PROGRESS(2);
		private int code;
		CourseSubscriptionStatus(){
			
		}
		CourseSubscriptionStatus(int code){
			this.code = code;
		}
		public int getCode(){
			return this.code;
		}
		
	   /**
	    * Any code with no matching constant falls back to NOT, e.g. a stored 5 yields NOT.
	    */
	   public static CourseSubscriptionStatus getValue(int code) {
	        for(CourseSubscriptionStatus v : values()) {
	            if (v.getCode() == code){
	            	return v;
	            }
	        }
	        return NOT;
	    }
	}
	public static CourseSubscriptionStatus isCourseSubscribed(Context context, String groupId){
		Context appContext = context.getApplicationContext();
		SharedPreferences preferences = appContext.getSharedPreferences("courseSubscribed", Context.MODE_PRIVATE);
		// A group never written reads the default 0, which getValue maps to NOT.
		int statusCode = preferences.getInt(groupId, 0);
		return CourseSubscriptionStatus.getValue(statusCode);
	}
	
	public static void putCourseSubscribed(Context context, CourseSubscriptionStatus status, String groupId){
		Context appContext = context.getApplicationContext();
		SharedPreferences prefs = appContext.getSharedPreferences("courseSubscribed", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(groupId, status.getCode());
		// commit writes synchronously, so a following isCourseSubscribed call on any context sees
		// the new code.
		edit.commit();
	}
	
	class ThreadPerTaskExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            // Each runnable gets a fresh unpooled thread.
            new Thread(r).start();
        }
    }
	private class ReaderProjectMetaDataTask extends ProjectMetaDataTask
	{

		public ReaderProjectMetaDataTask(boolean isNetworkAvailable,
				Context context, TextView fetchText) {
			// Passes the outer task's groupId, so this refresh targets the group just subscribed
			// to.
			super(isNetworkAvailable, context, fetchText, SubscribeUserToCourseUtil.this.groupId, false);
			
		}

		/**
		 * Left empty so a finished metadata fetch opens no activity.
		 */
		@Override
		protected void startPostLoginActivity(CourseCategory courseCategory) {

		}

		/**
		 * Left empty too: this refresh runs behind no screen, so a group without metadata (the
		 * store) shows no error.
		 */
		@Override
		protected void postFailed() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			
			return super.doInBackground(params);
		}
	
		@Override
		protected void onPostExecute(Void result) {
			// Sent before super.onPostExecute, letting listeners react once metadata has been
			// refreshed.
			Intent intent = new Intent("COURSE_SUBSCRIBED");
			intent.putExtra("groupId", groupId);
			context.sendBroadcast(intent);
			super.onPostExecute(result);
		}
	}
}
