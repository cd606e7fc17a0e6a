package sunit.promotionvideo.download;

import android.content.Context;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.fs.SFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import sunit.promotionvideo.install.DownloadHelper;

/**
 * This OkHttp callback writes the response body into the file, after the offset for a partial
 * answer, and marks the task complete once the file is whole; a failed answer or read fails the
 * task as a failed request does.
 */
public final class DownloadCallback implements Callback {

    private static final String TAG = "VP.DownloadTask";

    public final Context context;
    public final DownloadTask task;
    public final  SFile file;
    public final long offset;

    public DownloadCallback(Context context, DownloadTask task, SFile file, long offset) {
        this.context = context;
        this.task = task;
        this.file = file;
        this.offset = offset;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.i(TAG, "download failed:" + e.getMessage());
        // Retry while the shared retry counter allows it
        boolean canRetry = DownloadHelper.retryCount <= 3;
        Logger.i(TAG, "#retryDownload mRetryCount: %s", DownloadHelper.retryCount);
        // The ERROR status is saved before any restart, so the stored row reflects the failure
        // even when no restart follows or the restart fails.
        task.status = DownloadTask.DownloadStatus.ERROR;
        VideoDownloadDbHelper.getStore().saveItem(task);
        if (canRetry) {
            DownloadHelper.retryCount++;
            task.retryCount++;
            DownloadHelper.startDownload(context, task);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
         {
            InputStream inputStream = null;

            byte[] buffer = new byte[2048];
            RandomAccessFile fos = null;
            try {
                // An error status (not found, server error) brings a page, not the video.
                if (!response.isSuccessful()) {
                    throw new IOException("status " + response.code());
                }
                inputStream = response.body().byteStream();
                fos = new RandomAccessFile( file.toFile(), "rw");
                // A partial answer (206) is appended after the bytes already on disk; a whole answer
                // is written from the start. Mode "rw" creates the file if it is missing.
                long start = response.code() == 206 ? offset : 0;
                fos.seek(start);
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // The download counts as complete once the file holds the bytes before the start and
                // the whole body (a body of unknown length has been read to its end).
                long bodyLength = response.body().contentLength();
                if (file.length() > 0 && (bodyLength < 0 || file.length() == start + bodyLength)) {
                    DownloadHelper.markDownloadComplete(file, task);
                }
                Logger.i(TAG, "totalTime=" + (System.currentTimeMillis() - task.getStartTime()));
            } catch (Exception readError) {
                Logger.i(TAG, "download failed" + readError.getMessage());
                onFailure(call, new IOException(readError));
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException closeError) {

                }

            }
        }
    }
}
