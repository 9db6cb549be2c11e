/*
 * Sends a Facebook access token to the login service and reports the result through
 * IntroPresenterInterface. The call is an asynchronous Retrofit request. A response whose
 * errorCode is above zero becomes a failure carrying errorDesc. Any other response stores the user
 * data, signals success and records either a signup or a login analytics event.
 */
package com.gs.loginlibrary.presenter;

import android.app.Activity;

import com.gs.apputil.util.AnalyticsUtil;
import com.gs.apputil.util.AppUtils;
import com.gs.loginlibrary.model.objects.GSLoginData;
import com.gs.loginlibrary.model.service.LoginAPIService;
import com.gs.loginlibrary.model.service.LoginRestClient;
import com.gs.loginlibrary.model.sharedprefs.LoginLibSharedPrefs;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IntroPresenter
{
    public interface IntroPresenterInterface
    {
        void onFBLoginSuccess();

        void onFBLoginFailure(String error);
    }


    public static void loginViaFB(String token, final IntroPresenterInterface introPresenterInterface , final Activity activity )
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        LoginAPIService service = LoginRestClient.get();
        service.loginViaFB(params, new Callback<GSLoginData>() {
            @Override
            public void success(GSLoginData gsLoginData, Response response) {
                // A positive errorCode marks a rejection even though the HTTP call itself
                // succeeded; zero or below counts as a login.
                if (gsLoginData.errorCode > 0) {
                    introPresenterInterface.onFBLoginFailure(gsLoginData.errorDesc);
                } else {
                    // User data is stored before onFBLoginSuccess, so the listener finds it
                    // already saved when it moves on.
                    LoginLibSharedPrefs.storeUserData(gsLoginData,activity,response);
                    introPresenterInterface.onFBLoginSuccess();
                    AppUtils.log("gs loginType",gsLoginData.loginType+"s");
                    // A loginType containing "register" means a new account, so the event is
                    // counted as a signup rather than a login.
                    if(gsLoginData.loginType.contains("register"))
                    AnalyticsUtil.trackEvent(activity, "Signup", "FB", "Facebook", 1);
                    else
                    AnalyticsUtil.trackEvent(activity,"Login","FB","Facebook",1);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport failures get a fixed user-facing message instead of the error's own
                // text.
                introPresenterInterface.onFBLoginFailure("Some error occurred. Please try again.");
            }
        });
    }

}
