/*
 * Saves and reads the logged-in user's profile in the private "loginSharedPrefs" file and passes
 * the same login to the other components that track it. storeUserData is the single write path
 * after a login response. It commits the profile fields, copies the user id to Analytics, builds a
 * UserLoginData for LoginTask, then pulls cookies from the response headers. The getters open the
 * file per call and return empty strings for missing keys. The update methods each change and
 * commit one field.
 */
package com.gs.loginlibrary.model.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.gs.localanalytics.Analytics;
import com.gs.loginlibrary.model.objects.GSLoginData;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.HashMap;

import retrofit.client.Header;
import retrofit.client.Response;

public class LoginLibSharedPrefs {
    private static SharedPreferences openSharedPrefs(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("loginSharedPrefs", Context.MODE_PRIVATE);
        return sharedPrefs;
    }

    // extracts the cookies from the Set-Cookie headers and hands them to LoginTask
    private static void storeCookies(Context context, Response response){
        // Cookies are keyed by name, so a repeated name keeps the last header's value.
        HashMap<String, String> cookies = new HashMap<String, String>();

        for (Header h : response.getHeaders()) {

            // The header name must match "Set-Cookie" exactly, including case.
            if (h.getName() != null && h.getName().equals("Set-Cookie")) {

                LoginLibUtils.log("h.getName()", "" + h.getName());
                // Trace for "sid=abc; Path=/": ';' is at 7, so substr1 is "sid=abc"; '=' is at 3,
                // so name is "sid" and value is "abc". Without ';', the whole value is used, and a
                // value such as "a=b=c" splits at the first '=' into "a" and "b=c". With no '=',
                // substring(0, -1) throws.
                int index = h.getValue().indexOf(";");
                String substr1 = index < 0 ? h.getValue() : h.getValue().substring(0, index);
                int index1 = substr1.indexOf("=");
                String name = substr1.substring(0, index1);
                String value = substr1.substring(index1 + 1);
                LoginLibUtils.log("name: " + name, "value received");

                cookies.put(name, value);
            }
        }
        LoginTask.putCookies(context, cookies);

    }

    public static void storeUserData(GSLoginData gsLoginData, Context context, Response response) {
        SharedPreferences sharedPrefs = openSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("username", gsLoginData.userName);
        editor.putString("description", gsLoginData.description);
        editor.putString("name", gsLoginData.name);
        editor.putString("profilePicPath", gsLoginData.profilePicPath);
        editor.putString("userId", gsLoginData.userId);
        editor.putString("loginType", gsLoginData.loginType);
        // Also creates the Analytics singleton, with its alarm, if it does not exist yet.
        Analytics.getInstance(context).setCurrentUser(gsLoginData.userId);
        //we are putting password in userlogindata, not here
        editor.commit();
        updateLoginTask(context, gsLoginData);

        storeCookies(context,response );
    }

    private static void updateLoginTask(Context context, GSLoginData gsLoginData) {
        UserLoginData userLoginData = new UserLoginData();

        userLoginData.setUserId(gsLoginData.userId);
        userLoginData.setUserName(gsLoginData.userName);
        userLoginData.setDescription(gsLoginData.description);
        userLoginData.setName(gsLoginData.name);
        userLoginData.setProfilePicPath(gsLoginData.profilePicPath);
        userLoginData.setActivated(true);
        userLoginData.setAutoLogin(false);
        // The password comes from the response object, not from this preferences file.
        userLoginData.setPassword(gsLoginData.password);
        userLoginData.setUserLoggedIn(true);
        // loginType must be non-null here, or this throws after the preferences are already
        // committed. The match is case-sensitive: "FB_LOGIN" counts as Facebook, "fb" does not.
        if(gsLoginData.loginType.contains("FB")){
            userLoginData.setFBLogin(true);
        }else{
            userLoginData.setFBLogin(false);
        }

        LoginLibUtils.log("gsLoginData.userId", gsLoginData.userId + "s");

        LoginTask.setBookStoreUserLoginData(userLoginData, context);
    }


    public static GSLoginData getUserData(Context context) {
        // loginType and password are not read back, so they stay null on the returned object.
        GSLoginData gsLoginData = new GSLoginData();
        SharedPreferences sharedPrefs = openSharedPrefs(context);
        gsLoginData.userName = sharedPrefs.getString("username", "");
        gsLoginData.description = sharedPrefs.getString("description", "");
        gsLoginData.name = sharedPrefs.getString("name", "");
        gsLoginData.profilePicPath = sharedPrefs.getString("profilePicPath", "");
        gsLoginData.userId = sharedPrefs.getString("userId", "");

        return gsLoginData;
    }

    public static String getUsername(Context context) {
        SharedPreferences sharedPrefs = openSharedPrefs(context);
        return sharedPrefs.getString("username", "");
    }

    public static String getDescription(Context context) {
        SharedPreferences sharedPrefs = openSharedPrefs(context);
        return sharedPrefs.getString("description", "");
    }


    public static String getName(Context context) {
        SharedPreferences sharedPrefs = openSharedPrefs(context);
        return sharedPrefs.getString("name", "");
    }

    public static String getProfilePicPath(Context context) {
        SharedPreferences sharedPrefs = openSharedPrefs(context);
        return sharedPrefs.getString("profilePicPath", "");
    }

    public static String getUserId(Context context) {
        SharedPreferences sharedPrefs = openSharedPrefs(context);
        return sharedPrefs.getString("userId", "");
    }

    public static void updateDescription(Context context, String desc) {
        SharedPreferences sharedPrefs = openSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("description", desc);
        editor.commit();
    }

    public static void updateProfilePicPath(Context context, String path) {
        SharedPreferences sharedPrefs = openSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("profilePicPath", path);
        editor.commit();
    }

    public static void updateName(Context context, String name) {
        SharedPreferences sharedPrefs = openSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("name", name);
        editor.commit();
    }
}
