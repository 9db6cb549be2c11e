/*
 * Runs the email login, registration and password-reset requests as asynchronous Retrofit calls,
 * and reports their results through LoginPresenterInterface. Login and registration follow one
 * pattern: a positive errorCode in the body becomes onFailure with errorDesc. Otherwise the user
 * data is stored, onSuccess fires, an analytics event is recorded and a LoginEvent is posted on
 * the default EventBus, so other screens such as IntroActivity can react. Network failures pass
 * the RetrofitError message straight to the listener.
 */
package com.gs.loginlibrary.presenter;

import android.app.Activity;

import com.gs.apputil.util.AnalyticsUtil;
import com.gs.apputil.util.AppUtils;
import com.gs.loginlibrary.eventobject.LoginEvent;
import com.gs.loginlibrary.model.objects.GSLoginData;
import com.gs.loginlibrary.model.service.LoginAPIService;
import com.gs.loginlibrary.model.service.LoginRestClient;
import com.gs.loginlibrary.model.sharedprefs.LoginLibSharedPrefs;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginPresenter {

	public interface LoginPresenterInterface {
		void onSuccess();

		void showMessage(String msg);

		void finishActivity();

		void onFailure(String msg);
	}


	public static void loginUser(String username, String password, final LoginPresenterInterface loginPresenterInterface , final Activity activity) {
		Map<String, String> params = new HashMap<>();
		params.put("username", username);
		params.put("password", password);
		LoginAPIService service = LoginRestClient.get();
		service.login(params, new Callback<GSLoginData>() {
			@Override
			public void success(GSLoginData gsLoginData, Response response) {
				if (gsLoginData.errorCode > 0) {
					loginPresenterInterface.onFailure(gsLoginData.errorDesc);
				} else {
					LoginLibSharedPrefs.storeUserData(gsLoginData,activity,response);
					loginPresenterInterface.onSuccess();
					AnalyticsUtil.trackEvent(activity,"Login","Email","Email",1);
					// Posted last, after storage and onSuccess, so subscribers such as
					// IntroActivity close only after the login has been fully handled.
					EventBus.getDefault().post(new LoginEvent());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				loginPresenterInterface.onFailure(error.getMessage());
			}
		});
	}

	public static void register(String username, String password, String name, final LoginPresenterInterface loginPresenterInterface, final Activity activity) {
		Map<String, String> params = new HashMap<>();
		params.put("username", username);
		params.put("password", password);
		params.put("name", name);
		LoginAPIService service = LoginRestClient.get();
		service.register(params, new Callback<GSLoginData>() {
			@Override
			public void success(GSLoginData gsLoginData, Response response) {

				if (gsLoginData.errorCode > 0) {
					loginPresenterInterface.onFailure(gsLoginData.errorDesc);
				} else {
					AppUtils.log("loginTYpe",gsLoginData.loginType+"s");
					// Here loginType must equal "register" exactly to count as a signup; any other
					// value is tracked as a login.
					if(gsLoginData.loginType.equals("register"))
						AnalyticsUtil.trackEvent(activity,"Signup","Email","Email",1);
					else{
						AnalyticsUtil.trackEvent(activity,"Login","Email","Email",1);
					}
					// Registration stores the user data only after the analytics event, but still
					// before onSuccess and the LoginEvent.
					LoginLibSharedPrefs.storeUserData(gsLoginData,activity,response);
					loginPresenterInterface.onSuccess();
					EventBus.getDefault().post(new LoginEvent());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				loginPresenterInterface.onFailure(error.getMessage());
			}
		});
	}

	public static void forgotPassword(String username, final LoginPresenterInterface loginPresenterInterface) {
		LoginAPIService service = LoginRestClient.get();
		Map<String, String> params = new HashMap<>();
		// The username is sent under the "email" key.
		params.put("email", username);
		service.resetPassword(params,new Callback<String>(){

			@Override
			public void success(String response , Response response2) {
				// Only a body of exactly "1" produces the confirmation message.
				if(response.equals("1"))
					loginPresenterInterface.showMessage("Reset password link sent to your email-id.");
			}

			@Override
			public void failure(RetrofitError error) {
				// Failures reuse showMessage rather than onFailure, so the error text reaches the
				// listener the same way as the confirmation.
				loginPresenterInterface.showMessage(error.getMessage());
			}
		});
	}
}
