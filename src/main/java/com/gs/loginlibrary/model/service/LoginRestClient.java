/*
 * Builds the login Retrofit service once, when the class is first used, and shares that single
 * instance.
 */
package com.gs.loginlibrary.model.service;

import retrofit.RestAdapter;

/**
 * class to create the singleton of the login API service class
 */

public class LoginRestClient {
    /**
     * Base endpoint; the LoginAPIService paths are appended to it.
     */
    private static String ROOT = "https://service.example";
    static LoginAPIService apiService;

    static {
        // Static initializer, so the service exists before any caller reaches get().
        setupRestClient();
    }

    /**
     * Private so no instances are made; all access is static.
     */
    private LoginRestClient() {}

    public static LoginAPIService get() {
        return apiService;
    }

    private static void setupRestClient() {

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ROOT)
                .build();

        apiService = restAdapter.create(LoginAPIService.class);
    }
}
