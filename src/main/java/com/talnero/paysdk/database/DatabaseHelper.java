/*
 * Singleton SQLite helper for "SHAREitPay.db" (schema version 2), holding the exception and stats
 * tables. It also answers key-value calls by passing them to a PrefsStore built around this
 * helper. The record methods are synchronized on the single instance and convert rows through the
 * ContentValues and Cursor helpers of ExceptionRecord and StatsRecord. They swallow SQLite errors
 * and return false, null or an empty list instead. Reads return the newest rows first, by
 * descending _id, and deletes take that _id as a string.
 */
package com.talnero.paysdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.Utils;
import com.talnero.paysdk.stats.StatsRecord;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper implements KeyValueStore {

    private PrefsStore store;
    /**
     * Created on the first getInstance call, using the context held by ObjectStore.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade for existing databases.
        super(context, "SHAREitPay.db", null, 2);
        store = new PrefsStore(this);
    }

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(ObjectStore.getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables are created in order; an SQLException stops the remaining statements and is
        // then ignored.
        try {
            db.execSQL(DbSchema.CREATE_EXCEPTION_TABLE);
            db.execSQL(DbSchema.CREATE_STATS_TABLE);
            db.execSQL(DbSchema.CREATE_SETTINGS_TABLE);
        } catch (SQLException ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases at version 1 or below get the env column added to the exception table.
        if (oldVersion <= 1) {
            db.execSQL("ALTER TABLE exception add column env TEXT");

        }
    }

    public synchronized boolean addException(ExceptionRecord exception) {
        ContentValues cv = ExceptionRecord.toContentValues(exception);
        try {
            // insert returns -1 on failure, which becomes false, as does any SQLiteException.
            return getWritableDatabase().insert("exception", null, cv) != -1;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public synchronized ExceptionRecord getLatestException() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            // Descending _id with a limit of 1 selects the newest row; null is returned if the
            // table is empty or the query fails.
            cursor = database.query("exception", DbSchema.EXCEPTION_COLUMNS,
                    null, null,
                    null,
                    null,
                    "_id DESC",
                    String.valueOf(1));
            if (cursor.moveToNext()) {
                return ExceptionRecord.fromCursor(cursor);
            }
        } catch (SQLiteException ignore) {
        } finally {
            Utils.close(cursor);
        }
        return null;
    }

    public synchronized boolean removeException(String id) {
        try {
            // An empty id returns false without touching the database; the result is true only if
            // at least one row was deleted.
            return !TextUtils.isEmpty(id) && getReadableDatabase().delete("exception",
                    "_id = ?",
                    new String[]{id}) != 0;
        } catch (SQLException ignore) {
        }
        return false;
    }

    public synchronized boolean addStat(StatsRecord stat) {
        ContentValues cv = StatsRecord.toContentValues(stat);
        try {
            return getWritableDatabase().insert("stats", null, cv) != -1;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Returns at most size rows, newest first; on an SQLiteException, the rows read before the
     * error are still returned.
     */
    public synchronized List<StatsRecord> getRecentStats(int size) {
        Cursor cursor = null;
        List<StatsRecord> stats = new ArrayList<>();
        try {
            SQLiteDatabase database = getReadableDatabase();
            cursor = database.query("stats", DbSchema.STATS_COLUMNS,
                    null, null,
                    null,
                    null,
                    "_id DESC",
                    String.valueOf(size));
            while (cursor.moveToNext()) {
                stats.add(StatsRecord.fromCursor(cursor));
            }
        } catch (SQLiteException ignore) {
        } finally {
            Utils.close(cursor);
        }
        return stats;
    }

    public synchronized boolean removeStat(String id) {
        try {
            return !TextUtils.isEmpty(id) && getReadableDatabase().delete("stats",
                    "_id = ?",
                    new String[]{id}) != 0;
        } catch (SQLException ignore) {
        }
        return false;
    }

    @Override
    public void put(String key, Object value) {
        // This and the other key-value methods below pass straight to the PrefsStore created in
        // the constructor.
        store.put(key, value);
    }

    @Override
    public Object get(String key) {
        return store.get(key);
    }

    @Override
    public boolean remove(String key) {
        return store.remove(key);
    }

    @Override
    public boolean contains(String key) {
        return store.contains(key);
    }

    @Override
    public boolean clear() {
        return store.clear();
    }
}
