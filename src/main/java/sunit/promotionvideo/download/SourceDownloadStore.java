/*
 * Persists download task records in the SQLite table source_record, one row per source url, with
 * the url's String hashCode as the _id key. Every query and write runs inside synchronized(this),
 * so calls on one store instance run one at a time. The database opened for each call is kept in
 * the shared database field. readItem and toContentValues convert between rows and DownloadTask
 * fields using the same column names. SQLite failures are logged, and the caller gets null or
 * nothing back instead of an exception.
 */
package sunit.promotionvideo.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.fs.SFile;
import com.talnero.common.utils.Utils;
import com.talnero.common.utils.i18n.LocaleUtils;

public class SourceDownloadStore {

    /**
     * Must match the table that VideoDownloadDbHelper.onCreate creates.
     */
    private static final String TABLE_NAME = "source_record";

    public final SQLiteOpenHelper helper;
    /**
     * Reassigned under the lock on every call, readable for lookups and writable for saves, and
     * never closed here.
     */
    public SQLiteDatabase database;

    public SourceDownloadStore(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * The row is found by the hash of the url, as rows are keyed. Returns null when no row matches
     * or the query throws.
     */
    public DownloadTask getItem(String downloadUrl) {
        DownloadTask task = null;
        Cursor cursor = null;
        // Builds the clause "_id = ?" with locale-independent formatting, so the text is the same
        // under any default locale.
        String where = LocaleUtils.formatStringIgnoreLocale("%s = ?", "_id");
        String[] selection = new String[1];
        // The hash is written as a decimal string, the same form toContentValues stores as _id. A
        // null url throws NullPointerException here, before the lock is taken.
        selection[0] = String.valueOf(downloadUrl.hashCode());
        synchronized(this) {
            try {
                database = helper.getReadableDatabase();
                cursor = database.query(TABLE_NAME, null, where, selection, null, null, null);
                // Only the first matching row is read. With no match, task stays null.
                if(cursor.moveToFirst())
                    task = readItem(cursor);
            } catch (SQLiteException sqlE) {
                Logger.w("VP.SourceDownloadStore", "get item download path! id = " + downloadUrl, sqlE);
            } finally {
                Utils.close(cursor);
            }
            return task;
        }
    }

    /**
     * Returns the stored status and the file's absolute path, or null when no row matches or the
     * query throws SQLiteException.
     */
    public Pair<DownloadTask.DownloadStatus, String> getItemPath(String downloadUrl) {
        // rows are keyed by the hash of the source url
        downloadUrl = String.valueOf(downloadUrl.hashCode());
        String[] columns = new String[2];
        columns[0] = "filepath";
        columns[1] = "status";
        Cursor cursor = null;
        String where = LocaleUtils.formatStringIgnoreLocale("%s = ?", "_id");
        String[] selection = new String[1];
        selection[0] = downloadUrl;
        synchronized(this) {
            try {
                database = helper.getReadableDatabase();
                cursor = database.query(TABLE_NAME, columns, where, selection, null, null, null);
                if(cursor.moveToFirst()) {
                    int stateCode = cursor.getInt(cursor.getColumnIndex("status"));
                    DownloadTask.DownloadStatus status = DownloadTask.DownloadStatus.codeMap.get(stateCode);
                    String path = cursor.getString(cursor.getColumnIndex("filepath"));
                    SFile file;
                    // The path is kept only if it is non-empty and names an existing file longer
                    // than zero bytes. A zero-byte file still returns the status, but with a null
                    // path.
                    boolean exists = TextUtils.isEmpty(path) == false && (file = SFile.create(path)).exists() && file.length() > 0;
                    return Pair.create(status, exists ? SFile.create(path).toFile().getAbsolutePath() : null);
                }
            } catch (SQLiteException sqlE) {
                Logger.w("VP.SourceDownloadStore", "get item download path! id = " + downloadUrl, sqlE);
            } finally {
                Utils.close(cursor);
            }
            return null;
        }
    }

    /**
     * Columns are looked up by name. Any exception during the reads is swallowed, and because the
     * task is created before them, a task filled up to the failing column is returned.
     */
    public final DownloadTask readItem(Cursor cursor) {
        DownloadTask item = null;
        try {
            item = new DownloadTask();
            item.downloadUrl = cursor.getString(cursor.getColumnIndex("source_url"));
            item.completeTime = cursor.getLong(cursor.getColumnIndex("complete_time"));
            item.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
            int stateCode = cursor.getInt(cursor.getColumnIndex("status"));
            // Turns the stored integer code back into a status through codeMap.
            item.status = DownloadTask.DownloadStatus.codeMap.get(stateCode);
            item.filePath = cursor.getString(cursor.getColumnIndex("filepath"));
            item.completedSize = cursor.getLong(cursor.getColumnIndex("complete_size"));
            item.allSize = cursor.getLong(cursor.getColumnIndex("all_size"));
            item.retryCount = cursor.getInt(cursor.getColumnIndex("retry"));
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Upsert keyed by the hash of downloadUrl: an existing row is updated, otherwise a new one is
     * inserted. downloadUrl must be non-null because it is hashed before the try. A failure is
     * logged.
     */
    public void saveItem(DownloadTask item) {
        Cursor cursor = null;
        String where = LocaleUtils.formatStringIgnoreLocale("%s = ?", "_id");
        String[] selection = new String[1];
        // The key is computed outside the lock. A null downloadUrl throws here and escapes the
        // catch below.
        selection[0] = String.valueOf(item.downloadUrl.hashCode());
        synchronized(this) {
            try {
                database = helper.getWritableDatabase();
                String[] columns = new String[1];
                columns[0] = "_id";
                // Only _id is selected, because the query just tests whether the row exists.
                cursor = database.query(TABLE_NAME, columns, where, selection, null, null, null);
                // Built once and used by both branches. It carries _id, so an update writes the
                // same key back.
                ContentValues cv = toContentValues(item);
                if (cursor.moveToFirst()) {
                    database.update(TABLE_NAME, cv, where, selection);
                } else {
                    database.insert(TABLE_NAME, null, cv);
                }
            } catch(Exception e) {
                Logger.w("VP.SourceDownloadStore", "add record failed!", e);
            } finally {
                Utils.close(cursor);
            }
        }
    }

    /**
     * Example: the url "a" has hashCode 97, so _id is "97". _id is left out when the url is null,
     * and status is left out when it is null, so an update then keeps the stored status.
     */
    public final ContentValues toContentValues(DownloadTask item) {
        ContentValues cv = new ContentValues();
        if (item.downloadUrl != null) {
            cv.put("_id", String.valueOf(item.downloadUrl.hashCode()));
        }
        cv.put("source_url", item.downloadUrl);
        cv.put("complete_time", item.completeTime);
        cv.put("start_time", item.startTime);
        if (item.status != null) {
            cv.put("status", item.status.code);
        }
        cv.put("filepath", item.filePath);
        cv.put("complete_size", item.completedSize);
        cv.put("all_size", item.allSize);
        cv.put("retry", item.retryCount);
        return cv;
    }
}
