/*
 * Holds the state of one video download as public fields. Its status enum carries numeric codes,
 * and a lookup table filled when the class loads maps each code back to its constant.
 */
package sunit.promotionvideo.download;

import android.util.SparseArray;

import sunit.promotionvideo.item.VideoItem;

public class DownloadTask {



    public DownloadStatus status = DownloadTask.DownloadStatus.UNKOWN;

    public String sourceId;
    public String downloadUrl;
    public long completedSize; // 当前下载大小
    public long allSize;//代码下载文件的总长度
    public String filePath; // 路径
    public long completeTime;
    public long startTime;
    public int retryCount;

    public DownloadTask() {}

    //sourceId会用hashcode来算
    public DownloadTask(VideoItem item) {
        // sourceId is the URL's String.hashCode written as decimal text. The same URL always gives
        // the same id, but two different URLs can share one.
        this.sourceId = item.videoUrl.hashCode() + "";
        this.downloadUrl = item.videoUrl;
        this.startTime = System.currentTimeMillis();
        this.filePath = "";
        this.completedSize = 0;
        this.retryCount = 0;
    }

    @Override
    public String toString() {
        // Status is printed as its numeric code, so ERROR appears as 3.
        return String.format("[sourceId = %s, mDownloadUrl = %s, mCompleteTime = %s, mStartTime = %s,"
                        + "mStatus = %s, mFilePath = %s, mCompletedSize = %s, allSize = %s, retry = %s]",
                sourceId, downloadUrl, completeTime, startTime, status.code, filePath,
                completedSize, allSize, retryCount);
    }

    public enum DownloadStatus {
        UNKOWN(-1), WAITING(0), PAUSE(1), PROCESSING(2), ERROR(3), COMPLETED(4);
        public int code;
        /**
         * This map is filled in the static block below. The enum constants are created before this
         * field is set, so the constructor could not add to it.
         */
        public static SparseArray<DownloadStatus> codeMap =
                new SparseArray<>();

        DownloadStatus(int code) {
            this.code = code;
        }

        static {
            DownloadStatus[] values = DownloadStatus.values();
            final int length = values.length;
            for (int i = 0; i < length; i++) {
                DownloadStatus downloadStatus = values[i];
                codeMap.put(downloadStatus.code, downloadStatus);
            }
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
