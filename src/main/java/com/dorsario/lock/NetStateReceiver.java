/*
 * Reacts to connectivity broadcasts. When a network is available, it posts a task to its own
 * background HandlerThread. On Wi-Fi it starts the saved town-map download into the public
 * Downloads directory; on any other network type it stops that download. register creates a new
 * instance for each call and registers it for CONNECTIVITY_ACTION. continueLogout sends a stored
 * logout token to the API and clears it once the API reports success.
 */
package com.dorsario.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.aigestudio.downloader.bizs.DLManager;

import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.network.service.ServiceManager;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 网络连接状态广播监听器
 *
 */
public class NetStateReceiver extends BroadcastReceiver {
    /**
     * Bound to the looper of the HandlerThread started in the constructor, so posted tasks run off
     * the main thread.
     */
    private final Handler mHandler;
    private final Context context;

    public NetStateReceiver(Context context) {
        this.context = context;
        HandlerThread mHandlerThread = new HandlerThread("NetStateReceiver");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new NetStateReceiver(context), filter);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        log(intent.getAction());
        // The network type from NetworkUtils is compared against ConnectivityManager.TYPE_WIFI
        // below.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        int networkType = NetworkUtils.getNetworkType(context);
        log("networkAvailable: " + networkAvailable);
        if (networkAvailable) {
            mHandler.post(NetStateReceiverRunnable.create(this));
        }
        // Every non-Wi-Fi type, including mobile data and no network at all, counts as
        // disconnected and stops the download.
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                onConnected();
                break;
            default:
                onDisconnected();
        }
    }

    private void onConnected() {
        //下载待下载文件
        downloadPendingFile();
    }

    private void onDisconnected() {
        //暂停正在下载的文件
        pausePendingDownload();
    }

    void continueLogout() {
        String accessToken = AppPreferences.getLogoutToken(context);
        if (!TextUtils.isEmpty(accessToken)) {
            log("continueLogout");
            // The token must be of the form first:second; for example "u:t" calls logout("u",
            // "t"), while a token without a colon makes split[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] split = accessToken.split(":");
            // The response is delivered on the main thread, success to onLogoutResponse through
            // the bean consumer and errors to the error consumer.
            ServiceManager.getInstance().getApiService().logout(split[0], split[1])
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NetStateBeanConsumer.create(this), NetStateErrorConsumer.getInstance());
        }
    }

    final void onLogoutResponse(ApiResponse apiResponse) {
        if (apiResponse.isSuccess()) {
            // Saving an empty token makes later calls to continueLogout skip the request, because
            // TextUtils.isEmpty is then true.
            AppPreferences.setLogoutToken(context, "");
        }
    }

    static void logThrowable(Throwable throwable) {

    }

    void log(String text) {

    }

    void downloadPendingFile() {
        String townMapUrl = AppPreferences.getTownMapUrl(context);
        if (!TextUtils.isEmpty(townMapUrl)) {
            // The URL is the download key, and the destination is the public Downloads directory;
            // the listener argument is null.
            DLManager.getInstance(context).dlStart(townMapUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), null);
        }
    }

    void pausePendingDownload() {
        String townMapUrl = AppPreferences.getTownMapUrl(context);
        if (!TextUtils.isEmpty(townMapUrl)) {
            // Stops the download under the same URL key that dlStart used.
            DLManager.getInstance(context).dlStop(townMapUrl);
        }
    }
}
