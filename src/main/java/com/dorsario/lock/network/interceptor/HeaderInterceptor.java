/*
 * Sets the Accept and Platform headers on each request, replacing any value the request already
 * had, and otherwise passes it on unchanged; no user identity is added.
 */
package com.dorsario.lock.network.interceptor;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Headers of the open (IoT) API: it answers JSON and is told the caller is the Android app. The
 * app key travels in the form field "Token" of each call.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Platform", "Android")
                .build();
        return chain.proceed(request);
    }
}
