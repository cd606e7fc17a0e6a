/*
 * Serialises to and from a flat JSON object of six fields; this is the form InnerDownloadManager
 * saves under the URL.
 */
package com.talnero.ads.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One download kept by its URL: where the file lands, how far it got, and until when a finished
 * file counts as cached. Its text form is the JSON the download store keeps.
 */
public class SourceDownloadRecord {
    public final String url;
    public String filePath;
    public int status;
    public long completedSize;
    public long totalSize;
    public long expireAt;

    public SourceDownloadRecord(String url, String filePath, int status) {
        this.url = url;
        this.filePath = filePath;
        this.status = status;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public static SourceDownloadRecord fromString(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // url, filePath and status must be present or parsing throws. The three numeric fields
        // default to 0 when absent, so a record without expireAt never counts as cached.
        SourceDownloadRecord record = new SourceDownloadRecord(o.getString("url"), o.getString("filePath"), o.getInt("status"));
        record.completedSize = o.optLong("completedSize");
        record.totalSize = o.optLong("totalSize");
        record.expireAt = o.optLong("expireAt");
        return record;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("url", url).put("filePath", filePath).put("status", status)
                    .put("completedSize", completedSize).put("totalSize", totalSize)
                    .put("expireAt", expireAt).toString();
        } catch (JSONException e) {
            // This fallback text is not JSON, so reading it back fails and the record then reads
            // as absent.
            return "SourceDownloadRecord{" + url + "}";
        }
    }
}
