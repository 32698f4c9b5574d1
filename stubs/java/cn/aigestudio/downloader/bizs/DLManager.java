// Stand-in for AigeStudio MultiThreadDownloader (cn.aigestudio.downloader:Downloader, not served by
// any registry): DLManager. Downloads really happen, with the served OkHttp 2.5, one thread per task
// (the library splits a file over several threads). The file is named after the URL's last path
// segment; dlStop cancels a task and keeps the part already written, and a later dlStart of the same
// URL resumes it with an HTTP Range request.
package cn.aigestudio.downloader.bizs;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.aigestudio.downloader.interfaces.DLTaskListener;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DLManager {
    private static final String TAG = "DLManager";
    private static DLManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Call> running = new HashMap<>();

    private DLManager() {
    }

    public static synchronized DLManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLManager();
        }
        return instance;
    }

    /** Starts (or resumes) downloading url into dirPath; a URL already downloading is left alone. */
    public void dlStart(final String url, final String dirPath, final DLTaskListener listener) {
        final DLTaskListener callback = listener != null ? listener : new DLTaskListener() {
        };
        String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(dirPath, TextUtils.isEmpty(name) ? Integer.toHexString(url.hashCode()) : name);
        final long have = file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (have > 0) {
            builder.header("Range", "bytes=" + have + "-");
        }
        final Call call = client.newCall(builder.build());
        synchronized (running) {
            if (running.containsKey(url)) {
                return;
            }
            running.put(url, call);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(call, file, have, url, callback);
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        Log.w(TAG, "download failed: " + url, e);
                        callback.onError(e.toString());
                    }
                } finally {
                    synchronized (running) {
                        if (running.get(url) == call) {
                            running.remove(url);
                        }
                    }
                }
            }
        });
    }

    /** Stops the download of url; what has been written stays for a later dlStart to resume. */
    public void dlStop(String url) {
        Call call;
        synchronized (running) {
            call = running.remove(url);
        }
        if (call != null) {
            call.cancel();
        }
    }

    private void download(Call call, File file, long have, String url, DLTaskListener callback) throws IOException {
        Response response = call.execute();
        try {
            if (response.code() == 416 && have > 0) {
                // The part on disk is already the whole file.
                callback.onFinish(file);
                return;
            }
            if (!response.isSuccessful()) {
                callback.onError("HTTP " + response.code());
                return;
            }
            boolean append = have > 0 && response.code() == 206;
            long done = append ? have : 0;
            long contentLength = response.body().contentLength();
            long total = contentLength < 0 ? -1 : done + contentLength;
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            callback.onStart(file.getName(), url);
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                int lastPercent = -2;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callback.onProgress(percent);
                    }
                }
            } finally {
                out.close();
            }
            callback.onFinish(file);
        } finally {
            response.body().close();
        }
    }
}
