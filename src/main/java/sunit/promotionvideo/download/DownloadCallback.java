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

import sunit.promotionvideo.download2.VideoDownloadDbHelper;
import sunit.promotionvideo.install.DownloadHelper;

/**
 * This OkHttp callback writes the response body into the file starting at the offset and then
 * marks the task complete.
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
        if (canRetry) {
            DownloadHelper.retryCount++;
            task.retryCount++;
            // The ERROR status is saved before restarting, so the stored row reflects the failure
            // even if the restart fails.
            task.status = DownloadTask.DownloadStatus.ERROR;
            VideoDownloadDbHelper.getStore().saveItem(task);
            DownloadHelper.startDownload(context, task);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
         {
            InputStream inputStrem = null;

            byte[] buffer = new byte[2048];
            RandomAccessFile fos = null;
            try {
                inputStrem = response.body().byteStream();
                fos = new RandomAccessFile( file.toFile(), "rw");
                // The write starts at the offset so a resumed download appends after bytes already
                // on disk. Mode "rw" creates the file if it is missing.
                fos.seek(offset);
                int len;
                while ((len = inputStrem.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // The download counts as complete once the file has any bytes; the length is not
                // compared with allSize.
                if (file.length() > 0) {
                    DownloadHelper.markDownloadComplete(file, task);
                }
                Logger.i(TAG, "totalTime=" + (System.currentTimeMillis() - task.getStartTime()));
            } catch (Exception readError) {
                Logger.i(TAG, "download failed" + readError.getMessage());
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (inputStrem != null) {
                        inputStrem.close();
                    }
                } catch (IOException closeError) {

                }

            }
        }
    }
}
