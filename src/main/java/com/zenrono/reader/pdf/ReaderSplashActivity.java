/*
 * Decides where the app's entry screen goes. A user with stored login data and a true
 * isLoggedInWithNewApi goes straight to PostLoginActivity. An online user without that goes
 * through the inherited doUseridentification flow. An offline user only sees a centred toast and
 * stays on the splash. authenticationCompleted sends an identified user down the same
 * startPostLoginActivity path, which finishes the splash so Back does not return to it.
 */
package com.zenrono.reader.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.CommonSplashActivity;
import com.zenrono.loginlibrary.login.PostLoginActivity;

public class ReaderSplashActivity extends CommonSplashActivity {

    public ReaderSplashActivity() {
        super();

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final UserLoginData userLoginData = LoginTask
                .getBookStoreUserLoginData(this);

        // All three conditions must hold; a null or empty user name, or a false
        // isLoggedInWithNewApi, sends control to the identification branch.
        if (userLoginData != null && userLoginData.getUserName() != null
                && userLoginData.getUserName().length() > 0
                && LoginLibUtils.isLoggedInWithNewApi(this)) {
            startPostLoginActivity();
        } else {

            if (LoginLibUtils.isConnected(this)) {

                doUseridentification();

            } else {
                Toast toast = Toast
                        .makeText(
                                this,
                                "Please connect to network for first usage!",
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        // Runs on every branch, even after startPostLoginActivity has called finish, because
        // finish does not end onCreate early.
        LoginLibUtils.setScales(this);
        LoginLibUtils.trackPageView(this, "Splash Screen without signup");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // broadcastReceiver is an inherited field and is unregistered only when non-null, since
        // unregistering a receiver that is not registered throws.
        if (broadcastReceiver != null) {
            this.unregisterReceiver(broadcastReceiver);
        }
        System.gc();
    }

    private void startPostLoginActivity() {
        int groupId = -1;
        String userGroupId = "-1";
        // groupId always ends up -1 here, whatever the stored login data holds.
        groupId = Integer.parseInt(userGroupId);
        LoginLibUtils.setGroupId(groupId, this);

        final Intent loginActivityIntent = new Intent(this,
                PostLoginActivity.class);
        loginActivityIntent.putExtra("title", "Studyhub Store");
        startActivity(loginActivityIntent);
        finish();
    }

    @Override
    protected void authenticationCompleted() {
        startPostLoginActivity();
    }

    @Override
    protected void authenticationFailed() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
