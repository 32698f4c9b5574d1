/*
 * Sets the fixed headers on each request, and the user's Token and UserId headers when stored
 * values exist, before sending it on.
 */
package com.dorsario.lock.network.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TerminusApplication;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Adds the identity of the signed-in user to every request of the app's own API: headers
 * "UserId" and "Token" (the token saved at login as access_token). Many calls carry only the
 * placeholder form field, so the server knows the user from these headers alone. Also marks the
 * client as the Android app and asks for JSON.
 */
public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Platform", "Android");
        // Without an application instance, only the fixed headers are sent.
        Context context = TerminusApplication.getInstance();
        if (context != null) {
            String token = AppPreferences.getAccessToken(context);
            // An empty or missing token or user id adds no header, so requests made before login
            // go out without them. header() replaces any value set earlier in the chain.
            if (!TextUtils.isEmpty(token)) {
                builder.header("Token", token);
            }
            String userId = AppPreferences.getUserId(context);
            if (!TextUtils.isEmpty(userId)) {
                builder.header("UserId", userId);
            }
        }
        return chain.proceed(builder.build());
    }
}
