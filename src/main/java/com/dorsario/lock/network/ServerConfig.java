/*
 * Redirects the app's traffic through one system property. url rewrites base URLs when a client is
 * set up, and hostRewriter rewrites each request as it is sent. Both read the property on every
 * call through server(), so a change applies to later calls.
 */
package com.dorsario.lock.network;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The one setting that points the app at another server: the system property
 * {@value #PROPERTY}, e.g. "http://localhost:8080". When it is set, every base URL keeps its path
 * but takes that scheme, host and port, and requests to any other host (such as the absolute
 * WeChat URLs) are sent there too. When it is not set, the app's own hosts are used.
 */
public final class ServerConfig {
    public static final String PROPERTY = "dorsario.server";

    private ServerConfig() {
    }

    /** The server set by the property, or null when none is set. */
    public static HttpUrl server() {
        String value = System.getProperty(PROPERTY);
        // An empty or blank value counts as not set. A value HttpUrl cannot parse also yields
        // null, so the app's own hosts stay in use.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return HttpUrl.parse(value.trim());
    }

    /** The default URL, or the same path on the configured server. */
    public static String url(String defaultUrl) {
        HttpUrl server = server();
        HttpUrl url = HttpUrl.parse(defaultUrl);
        if (server == null || url == null) {
            return defaultUrl;
        }
        String result = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
        // HttpUrl always adds a "/" path; keep a base URL without one as it was written.
        if (!defaultUrl.endsWith("/") && result.endsWith("/") && url.encodedPath().equals("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /** Application interceptor that sends requests for other hosts to the configured server. */
    public static Interceptor hostRewriter() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl server = server();
                HttpUrl url = request.httpUrl();
                // Host and port are compared, but the scheme is not. A request to another host or
                // port is moved to the server, keeping its path and query.
                if (server != null && (!url.host().equals(server.host()) || url.port() != server.port())) {
                    url = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        };
    }
}
