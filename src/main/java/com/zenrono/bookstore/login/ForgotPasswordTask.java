/*
 * Requests a password reset for one email address off the UI thread: doInBackground calls
 * registerUser, which sends the email as a single name-value pair to a fixed endpoint through
 * LoginLibUtils and reduces the reply to a boolean.
 */
package com.zenrono.bookstore.login;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordTask extends AsyncTask<Void, Integer, Void>{

    /**
     * Email and context are set once in the constructor and read on the background thread.
     */
    private String email;
    private Context context;

    public  ForgotPasswordTask(String email, Context context){
        this.email = email;
        this.context = context;
    }


    @Override
    protected Void doInBackground(Void... params) {
        // The boolean from registerUser is not passed on, so the task finishes with null whatever
        // the outcome.
        registerUser();
        return null;
    }

    private boolean registerUser()
    {
        try {
            String url = "http://learning.example/mobile/user/sendResetPassword";
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(2);
            NameValuePair valuePair = new BasicNameValuePair("email", email);
            valuePairs.add(valuePair);

            LoginLibUtils loginLibUtils = new LoginLibUtils();
            String result = loginLibUtils.getDataFromWebWithoutCookie(context, url, valuePairs, 3000l, true, 5);
            // Only a non-null, non-empty response counts as success; a null or empty reply gives
            // false.
            if (result != null) {
                if ( result.length() == 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
        catch (Exception ex){
            // Any exception from building or sending the request is logged here, and the method
            // then falls through to return false.
            LoginLibUtils.printException(ex);
        }
        return false;
    }
}
