/*
 * Each callback checks InnerDownloadUtil.videoItem to decide whether video stats go out.
 * Completion and failure then both hand off to InnerDownloadUtil.onDownloadComplete, which clears
 * the downloading flag.
 */
package sunit.at.download;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.update.openapi.InnerDownloadInterface;

import sunit.promotionvideo.stats.StatsReporter;

/**
 * The in-app download's progress: a landed file goes to the install, a failure ends the download.
 * A promotion video's download reports its start, finish and error.
 */
public class InnerDownloadCallback implements InnerDownloadInterface.InnerDownloadCallback {

    @Override
    public void onStart(String url, String downloadId) {
        Logger.d("InnerDownloadUtil", "onStart " + url);
        if (InnerDownloadUtil.videoItem != null) {
            StatsReporter.reportDownloadStart(ObjectStore.getContext(), InnerDownloadUtil.videoItem);
        }
    }

    @Override
    public void onProgress(String url, String downloadId, long total, long written) {
    }

    @Override
    public void onComplete(String url, String downloadId, String path) {
        if (InnerDownloadUtil.videoItem != null) {
            StatsReporter.reportDownloadFinish(ObjectStore.getContext(), InnerDownloadUtil.videoItem);
        }
        // Passes the path with success; an empty path is still treated there as a failure.
        InnerDownloadUtil.onDownloadComplete(path, true);
    }

    @Override
    public void onFailed(String url, String downloadId) {
        if (InnerDownloadUtil.videoItem != null) {
            StatsReporter.reportDownloadError(ObjectStore.getContext(), InnerDownloadUtil.videoItem, url);
        }
        // A null path with false makes onDownloadComplete release the receiver and the thread
        // instead of installing.
        InnerDownloadUtil.onDownloadComplete(null, false);
    }
}
