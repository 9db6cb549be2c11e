/*
 * Builds the analytics Retrofit service once, when the class is first used, and hands out that
 * single instance.
 */
package com.gs.localanalytics;

import retrofit.RestAdapter;

/**
 * sets up a retrofit service for analytics data
 */
public class RestClient {

    /**
     * Base endpoint; the paths declared in APIService are appended to it.
     */
    private static String ROOT = "https://service.example";
    static APIService apiService;

    static {
        // Runs once on class load, so get() returns the already-built service.
        setupRestClient();
    }

    private RestClient() {}

    public static APIService get() {
        return apiService;
    }

    private static void setupRestClient() {

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ROOT)
                .build();

        apiService = restAdapter.create(APIService.class);
    }
}
