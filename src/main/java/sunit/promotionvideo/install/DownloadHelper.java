/*
 * Handles the promotion videos' downloads. startDownload(item) skips finished videos and reuses
 * any stored task. startDownload(task) names the file after the url, asks the server for the bytes
 * after the file's current length, and saves the task as processing before the request.
 * DownloadCallback writes the bytes and reaches markDownloadComplete, which stores the final size.
 * Playback asks getCachedPath, which gives a local path only once the task is marked complete. A
 * partial file is never played. The rest maps player errors to tags and forwards events.
 */
package sunit.promotionvideo.install;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.fs.SFile;
import com.talnero.common.lang.ObjectStore;
import com.talnero.net.http.OkHttpClientFactory;
import com.talnero.openapi.BeylaEventUtil;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.Request;

import sunit.promotionvideo.download.DownloadCallback;
import sunit.promotionvideo.download.DownloadTask;
import sunit.promotionvideo.download.VideoDownloadDbHelper;
import sunit.promotionvideo.item.VideoItem;

/**
 * Pre-downloads the promotion videos into the app's storage, one file a url, resuming a partial
 * file from its length; each task is kept in source_record. Also the event sink of the popup's
 * stats and the tags of its player's errors.
 */
public class DownloadHelper {
    private static final String TAG = "VP.DownloadHelper";

    /** Failed downloads restarted so far; DownloadCallback restarts while it is at most 3. */
    public static int retryCount = 0;

    /** Starts the video's download unless it is complete, going on from its stored task. */
    public static void startDownload(Context context, VideoItem item) {
        // An empty url is never downloaded, and a completed one is never downloaded again.
        if (TextUtils.isEmpty(item.videoUrl) || isDownloadCompleted(item.videoUrl)) {
            return;
        }
        // A stored task carries earlier progress; a new one is built from the item.
        DownloadTask task = VideoDownloadDbHelper.getStore().getItem(item.videoUrl);
        startDownload(context, task != null ? task : new DownloadTask(item));
    }

    /** Asks for the bytes from the file's length on; DownloadCallback writes them there. */
    public static void startDownload(Context context, DownloadTask task) {
        // mkdirs is harmless when the folder exists. The file name is the url's hashCode in
        // decimal, which may be negative, so the same url always maps to the same file.
        File dir = new File(ObjectStore.getContext().getFilesDir(), "sunit_video");
        dir.mkdirs();
        SFile file = SFile.create(new File(dir, String.valueOf(task.downloadUrl.hashCode())).getAbsolutePath());
        // For example, a 40000-byte partial file gives "bytes=40000-", so only the rest is
        // fetched; a missing file gives "bytes=0-", which asks for the whole file.
        long offset = file.exists() ? file.length() : 0;
        task.filePath = file.toFile().getAbsolutePath();
        task.completedSize = offset;
        task.status = DownloadTask.DownloadStatus.PROCESSING;
        VideoDownloadDbHelper.getStore().saveItem(task);
        Logger.d(TAG, "#startDownload " + task);
        Request request = new Request.Builder().url(task.downloadUrl).header("Range", "bytes=" + offset + "-").build();
        OkHttpClientFactory.obtainExoClient().newCall(request).enqueue(new DownloadCallback(context, task, file, offset));
    }

    /**
     * Both sizes come from the file on disk, so they match what was actually written.
     */
    public static void markDownloadComplete(SFile file, DownloadTask task) {
        task.status = DownloadTask.DownloadStatus.COMPLETED;
        task.completeTime = System.currentTimeMillis();
        task.completedSize = file.length();
        task.allSize = file.length();
        VideoDownloadDbHelper.getStore().saveItem(task);
        Logger.d(TAG, "#markDownloadComplete " + task);
    }

    public static boolean isDownloadCompleted(String url) {
        return getCompletedPath(url) != null;
    }

    /** The local copy of a completely downloaded video, else the url itself. */
    public static String getCachedPath(String url) {
        String path = getCompletedPath(url);
        return path != null ? path : url;
    }

    /**
     * Only a COMPLETED record counts. A processing record with a path still gives null, so
     * getCachedPath falls back to the url.
     */
    private static String getCompletedPath(String url) {
        Pair<DownloadTask.DownloadStatus, String> item = VideoDownloadDbHelper.getStore().getItemPath(url);
        return item != null && item.first == DownloadTask.DownloadStatus.COMPLETED ? item.second : null;
    }

    /** A renderer's (decoder's) failure message; null for a failure of the source. */
    public static String getDecoderErrorMessage(ExoPlaybackException error) {
        // Every type other than TYPE_SOURCE counts here, such as renderer or unexpected failures.
        return error.type == ExoPlaybackException.TYPE_SOURCE ? null : "decoder_" + error.getMessage();
    }

    /** "network_" and the kind of a source failure of the network; null for other failures. */
    public static String getNetworkErrorTag(ExoPlaybackException error) {
        // The type is checked first because ExoPlayer's getSourceException throws for other types.
        if (error.type != ExoPlaybackException.TYPE_SOURCE) {
            return null;
        }
        IOException cause = error.getSourceException();
        // Subclasses count too. A SocketTimeoutException is an InterruptedIOException, so it gives
        // "network_SocketTimeoutException", and a ConnectException is a SocketException.
        boolean network = cause instanceof SocketException || cause instanceof UnknownHostException || cause instanceof InterruptedIOException;
        return network ? "network_" + cause.getClass().getSimpleName() : null;
    }

    /**
     * The context is not used.
     */
    public static void reportEvent(Context context, String eventName, HashMap<String, String> params) {
        BeylaEventUtil.onEventWithParam(eventName, params, false);
    }
}
