// Stand-in for AigeStudio MultiThreadDownloader (cn.aigestudio.downloader:Downloader, not served by
// any registry): DLTaskListener, the progress callbacks of one download (all optional).
package cn.aigestudio.downloader.interfaces;

import java.io.File;

public abstract class DLTaskListener {
    public void onStart(String fileName, String url) {
    }

    /** Percent of the file downloaded so far, or -1 when the server gave no length. */
    public void onProgress(int progress) {
    }

    public void onFinish(File file) {
    }

    public void onError(String error) {
    }
}
