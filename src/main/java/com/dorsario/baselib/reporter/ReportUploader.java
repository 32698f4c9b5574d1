/*
 * Sends form-encoded POST requests to a fixed upload path under a base URL and returns the
 * response body as text. The OkHttp client is cloned from a shared provider when the uploader is
 * built, then given context and upload network interceptors, plus a Stetho interceptor in debug
 * mode.
 */
package com.dorsario.baselib.reporter;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dorsario.baselib.network.HttpClientProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Map;

public class ReportUploader {
    private OkHttpClient client;
    private String url;

    private Context context;

    public ReportUploader(String baseUrl, Context context) {
        this.url = baseUrl + "/V3/User/Upload";
        // The application context is kept so the uploader can outlive the screen that created it.
        this.context = context.getApplicationContext();
        client = createClient();
    }

    /**
     * Http Post请求
     */
    public String post2(Map<String, String> map) throws IOException {

        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Each map entry becomes one form field; execute below blocks until the server answers, so
        // this method must run off the main thread.
        for (String key : map.keySet()) {
            builder.add(key, map.get(key));
        }

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();

        // The body is read whatever the status code; only transport failures raise IOException.
        Response response = client.newCall(request).execute();
        String ret = null;

        InputStream is = response.body().byteStream();
        ret = readStream(is);
        return ret;
    }

    private OkHttpClient createClient() {
        OkHttpClient client = HttpClientProvider.getClient().clone();
        client.networkInterceptors().add(new ContextInterceptor(context));
        client.networkInterceptors().add(new UploadInterceptor());

        if (TSLAnalyticsManager.debugEnabled) {
            try {
                // Stetho is loaded by name so the build does not depend on it; if the class is
                // missing or cannot be created, the exception is swallowed and the client works
                // without it.
                Interceptor interceptor = (Interceptor) Class.forName("com.facebook.stetho.okhttp.StethoInterceptor").newInstance();
                client.networkInterceptors().add(interceptor);
            } catch (Exception e) {
            }
        }

        return client;
    }

    public String readStream(InputStream is) throws IOException {
        StringWriter sw = new StringWriter(1024);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        int c;
        // Characters are copied one at a time until end of stream, decoded with the platform
        // default charset.
        while ((c = reader.read()) != -1) {
            sw.write(c);
        }
        return sw.toString();
    }

}
