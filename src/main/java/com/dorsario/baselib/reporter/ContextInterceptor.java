/*
 * Adds app, version, device and channel headers to every request that passes through an OkHttp
 * client. The constructor reads the app values once from DeviceInfo and AppInfoUtils and keeps
 * them in final fields, so each intercept only copies them onto a new request. The OS version and
 * the model are read from Build on every call.
 */
package com.dorsario.baselib.reporter;

import android.content.Context;
import android.os.Build;

import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.baselib.utils.AppInfoUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Adds to each upload the headers that tell the server which app, version, device and channel
 * the events come from.
 */
public class ContextInterceptor implements Interceptor {
    private final String versionName;
    private final int versionCode;
    private final String deviceId;
    private final String channel;

    public ContextInterceptor(Context context) {
        versionName = DeviceInfo.getVersionName(context);
        versionCode = DeviceInfo.getVersionCode(context);
        deviceId = AppInfoUtils.getUdid(context);
        channel = AppInfoUtils.getChannel(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value already set under the same name, so these values win over a
        // header of that name that the caller set earlier.
        Request request = chain.request().newBuilder()
                .header("Platform", "android")
                .header("OSVersion", String.valueOf(Build.VERSION.SDK_INT))
                .header("Model", String.valueOf(Build.MODEL))
                .header("AppVersion", versionName)
                .header("AppVersionCode", String.valueOf(versionCode))
                .header("DeviceId", deviceId)
                .header("Channel", channel)
                .build();
        return chain.proceed(request);
    }
}
