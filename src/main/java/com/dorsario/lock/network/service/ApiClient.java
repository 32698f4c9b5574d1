/*
 * Builds a single Retrofit instance for the app server and hands out services made from it.
 * getInstance creates the one ApiClient, and its constructor builds Retrofit at once, so every
 * later caller sees a ready instance. The HTTP client is a copy of the shared client with a header
 * interceptor added, and responses are parsed with the shared Gson.
 */
package com.dorsario.lock.network.service;

import com.squareup.okhttp.OkHttpClient;
import com.dorsario.baselib.network.HttpClientProvider;
import com.dorsario.lock.network.ServerConfig;
import com.dorsario.lock.network.ApiResponseCallAdapterFactory;
import com.dorsario.lock.network.interceptor.HeaderInterceptor;
import com.dorsario.lock.utils.GsonHolder;

import java.util.Arrays;
import java.util.List;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

/**
 * 网络请求入口
 */
public class ApiClient {

    public static final String BASE_URL = ServerConfig.url("https://api.iot-service.example/");
    /**
     * A fixed-size list from Arrays.asList, so add or remove throws UnsupportedOperationException.
     */
    public static final List<String> IGNORED_FIELDS = Arrays.asList(new String[]{"empty_post_void_filed"});

    /**
     * volatile is what makes the double-checked lock in getInstance correct: without it, a thread
     * could see a non-null reference before construction finishes.
     */
    private static volatile ApiClient instance;

    private Retrofit retrofit;

    private OpenApiService openApiService;

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private ApiClient() {
        initRetrofit();
    }

    private void initRetrofit() {

        HeaderInterceptor headerInterceptor = new HeaderInterceptor();

        // Cloned so that adding the interceptor changes only this copy's interceptor list, not the
        // shared client from HttpClientProvider.
        OkHttpClient okClient = HttpClientProvider.getClient().clone();
        okClient.networkInterceptors().add(headerInterceptor);

        // Call adapter factories are tried in the order they are added, so
        // ApiResponseCallAdapterFactory gets the first chance at every return type before
        // RxJavaCallAdapterFactory.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))
                .addCallAdapterFactory(ApiResponseCallAdapterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public OpenApiService getOpenApiService() {
        // Created on first request and then cached, so later calls return the same proxy.
        if (openApiService == null) {
            openApiService = retrofit.create(OpenApiService.class);
        }
        return openApiService;
    }
}
