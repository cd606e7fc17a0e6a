package sunit.at.download;

import com.talnero.common.appertizers.Logger;
import com.talnero.update.openapi.InnerDownloadInterface;

/**
 * The in-app download's progress: a landed file goes to the install, a failure ends the download.
 */
public class InnerDownloadCallback implements InnerDownloadInterface.InnerDownloadCallback {

    @Override
    public void onStart(String url, String downloadId) {
        Logger.d("InnerDownloadUtil", "onStart " + url);
    }

    @Override
    public void onProgress(String url, String downloadId, long total, long written) {
    }

    @Override
    public void onComplete(String url, String downloadId, String path) {
        InnerDownloadUtil.onDownloadComplete(path, true);
    }

    @Override
    public void onFailed(String url, String downloadId) {
        InnerDownloadUtil.onDownloadComplete(null, false);
    }
}
