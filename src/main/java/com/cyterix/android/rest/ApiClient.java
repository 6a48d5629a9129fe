package com.cyterix.android.rest;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";

    private static Retrofit retrofit;
    private static String baseUrl;

    /**
     * The server address is the system property cyterix.server; the client is built again when it
     * changes. Callbacks run on the main thread.
     */
    public static Retrofit getClient() {
        String url = System.getProperty("cyterix.server", DEFAULT_SERVER);
        if (retrofit == null || !url.equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            baseUrl = url;
        }
        return retrofit;
    }
}
