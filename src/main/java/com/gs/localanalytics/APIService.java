/*
 * Declares the Retrofit call that form-posts a batch of event JSON strings and the user id to the
 * tracking path, and reports an integer result through the callback.
 */
package com.gs.localanalytics;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Retrofit service for sending analytics events
 */

public interface APIService {
    @FormUrlEncoded
    @POST("/new/track")
    public void sendAnalyticsData(@Field("events")List<String> eventString, @Field("userId") String userId, Callback<Integer> callback);
}
