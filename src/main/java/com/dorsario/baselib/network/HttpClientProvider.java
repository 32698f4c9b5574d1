/*
 * Builds the shared client lazily with double-checked locking on the volatile field, with a 15 s
 * connect timeout and 30 s read and write timeouts. download wraps downloadNow in a cold
 * Observable, so nothing is fetched until subscription, and each subscription downloads again.
 * downloadNow makes a blocking call on the subscribing thread and returns the path.
 */
package com.dorsario.baselib.network;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * The app's one OkHttp client. Callers that add interceptors clone() it first, so they share its
 * connection pool but not each other's interceptors.
 */
public final class HttpClientProvider {
    private static volatile OkHttpClient client;

    private HttpClientProvider() {
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    OkHttpClient c = new OkHttpClient();
                    c.setConnectTimeout(15, TimeUnit.SECONDS);
                    c.setReadTimeout(30, TimeUnit.SECONDS);
                    c.setWriteTimeout(30, TimeUnit.SECONDS);
                    client = c;
                }
            }
        }
        return client;
    }

    /**
     * Downloads url into target when subscribed, and emits target's absolute path. The bytes go to
     * a ".tmp" file beside target first, which replaces target only once complete, so target is
     * never left half-written. An HTTP error status or an I/O failure goes to onError.
     */
    public static Observable<String> download(final String url, final File target) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return downloadNow(url, target);
            }
        });
    }

    static String downloadNow(String url, File target) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        // execute() blocks, so downloadNow must not run on the main thread; the caller chooses the
        // thread through subscribeOn.
        Response response = getClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            // The body is closed before throwing, so the connection goes back to the pool.
            response.body().close();
            throw new IOException("download failed: HTTP " + response.code() + " " + url);
        }
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The temporary file is target's path plus ".tmp" in the same directory, so renameTo stays
        // within one file system.
        File tmp = new File(target.getAbsolutePath() + ".tmp");
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closing out before the rename makes sure all bytes reach tmp. An exception in the
            // loop propagates after both streams are closed, with target untouched.
            out.close();
            in.close();
        }
        // The old target is deleted first because File.renameTo can fail when the destination
        // exists. If either the delete or the rename fails, tmp is removed and an IOException goes
        // to onError.
        if (target.exists() && !target.delete()) {
            tmp.delete();
            throw new IOException("cannot replace " + target);
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot write " + target);
        }
        return target.getAbsolutePath();
    }
}
