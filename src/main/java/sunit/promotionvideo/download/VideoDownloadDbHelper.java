/*
 * Opens the database file sunit_video_download.db at schema version 1 and creates the
 * source_record table that SourceDownloadStore reads and writes. One lazily created, process-wide
 * instance is built from ObjectStore's context and owns the single store handed out by getStore.
 */
package sunit.promotionvideo.download;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;

public class VideoDownloadDbHelper extends SQLiteOpenHelper {

    public SourceDownloadStore store;
    /**
     * volatile makes the double-checked locking in getInstance safe, so other threads see a fully
     * constructed helper.
     */
    public static volatile VideoDownloadDbHelper instance;

    public VideoDownloadDbHelper(Context context) {
        super(context, "sunit_video_download.db", null, 1);
        // The store receives this helper and opens its databases through it.
        store = new SourceDownloadStore(this);
    }

    public static SourceDownloadStore getStore() {
        return getInstance().store;
    }

    public static VideoDownloadDbHelper getInstance() {
        if (instance == null) {
            synchronized (VideoDownloadDbHelper.class) {
                if (instance == null) {
                    Context context = ObjectStore.getContext();
                    instance = new VideoDownloadDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS source_record (_id INTEGER PRIMARY KEY,"
                    + "complete_time LONG,"
                    + "start_time LONG,"
                    + "status INTEGER,"
                    + "filepath TEXT,"
                    + "source_url TEXT,"
                    + "complete_size LONG,"
                    + "all_size LONG,"
                    + "retry INTEGER,"
                    + "item TEXT"
                    + " );";
            // IF NOT EXISTS keeps a second run from failing if the table is already there.
            db.execSQL(sql);
        } catch (SQLException e) {
            // A creation failure is only logged. Later queries against the missing table then
            // raise SQLiteException, which the store catches.
            Logger.w("SourceDownloadHelper", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
