/*
 * Sets the Accept header, sends the request, then checks the status. A response outside 2xx has
 * its body closed and becomes an IOException, which the upload loop catches as a failed post.
 */
package com.dorsario.baselib.reporter;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Asks for a JSON answer and turns an HTTP error status into an IOException, so a failed upload
 * is never taken for a delivered one (the events then stay in EventStore for the next try).
 */
public class UploadInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .build();
        Response response = chain.proceed(request);
        if (!response.isSuccessful()) {
            int code = response.code();
            // The response is not returned, so its body is closed here to release the connection.
            response.body().close();
            throw new IOException("upload failed: HTTP " + code);
        }
        return response;
    }
}
