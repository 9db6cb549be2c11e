/*
 * Retrofit endpoints for the login flows. Each call form-encodes every entry of the given map as a
 * field and answers asynchronously.
 */
package com.gs.loginlibrary.model.service;

import com.gs.loginlibrary.model.objects.GSLoginData;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * API Service class to communicate with GS server
 */
public interface LoginAPIService {

    /**
     * Plain credential login; the response is parsed into GSLoginData.
     */
    @FormUrlEncoded
    @POST("/new/login")
    public void login(@FieldMap Map<String, String> params, Callback<GSLoginData> callback);

    /**
     * One call that either logs in or registers a Facebook user.
     */
    @FormUrlEncoded
    @POST("/new/login/facebookLoginOrRegister")
    public void loginViaFB(@FieldMap Map<String, String> params, Callback<GSLoginData> callback);

    /**
     * Creates a new account; success and failure are both described in GSLoginData.
     */
    @FormUrlEncoded
    @POST("/new/login/registerUser")
    public void register(@FieldMap Map<String, String> params, Callback<GSLoginData> callback);

    /**
     * Unlike the other calls, the response is delivered as a raw String.
     */
    @FormUrlEncoded
    @POST("/mobile/user/sendResetPassword")
    public void resetPassword(@FieldMap Map<String, String> params, Callback<String> callback);
}
