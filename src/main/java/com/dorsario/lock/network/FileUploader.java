/*
 * Sends one file to an upload URL as a multipart form and hands back the raw HTTP response.
 * Nothing happens until the Observable is subscribed. The request is then built and executed
 * synchronously on the subscribing thread, so the subscriber chooses the scheduler. The response
 * body is not read here; the subscriber reads and closes it.
 */
package com.dorsario.lock.network;

import com.dorsario.baselib.network.HttpClientProvider;
import com.dorsario.lock.network.interceptor.NetworkInterceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Uploads one file as multipart/form-data (part "file", plus any extra form fields), with the
 * user's identity headers and the server override, and emits the raw response: the server
 * answers ApiResponse&lt;String&gt; JSON (e.g. the new photo URL).
 */
public final class FileUploader {

    private FileUploader() {
    }

    public static Observable<Response> upload(final String url, final File file, final MediaType type,
                                              final Map<String, String> fields) {
        return Observable.fromCallable(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
                // A null map sends only the file part. Fields are written before the file, in the
                // map's iteration order.
                if (fields != null) {
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        builder.addFormDataPart(field.getKey(), field.getValue());
                    }
                }
                builder.addFormDataPart("file", file.getName(), RequestBody.create(type, file));
                Request request = new Request.Builder().url(url).post(builder.build()).build();
                // The interceptors are added to a clone, so the shared client is not changed.
                // hostRewriter runs first as an application interceptor, so NetworkInterceptor
                // then sees the rewritten request.
                OkHttpClient client = HttpClientProvider.getClient().clone();
                client.interceptors().add(ServerConfig.hostRewriter());
                client.networkInterceptors().add(new NetworkInterceptor());
                return client.newCall(request).execute();
            }
        });
    }
}
