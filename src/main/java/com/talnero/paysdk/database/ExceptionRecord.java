/*
 * Moves one failure between memory and a row of the exception table. toContentValues gives the
 * columns to insert, and fromCursor builds a record from the cursor's current row, including its
 * row id.
 */
package com.talnero.paysdk.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A failure kept for later: when, what, and in which environment (build type).
 */
public class ExceptionRecord {
    /**
     * Null for a record built in memory; only fromCursor fills it, from the _id column.
     */
    private String id;
    private final long time;
    private final String message;
    private final String env;

    public ExceptionRecord(long time, String message, String env) {
        this.time = time;
        this.message = message;
        this.env = env;
    }

    public String getId() {
        return id;
    }

    public static ContentValues toContentValues(ExceptionRecord record) {
        // _id is left out so the table's AUTOINCREMENT assigns it.
        ContentValues cv = new ContentValues();
        cv.put("time", record.time);
        cv.put("message", record.message);
        cv.put("env", record.env);
        return cv;
    }

    public static ExceptionRecord fromCursor(Cursor cursor) {
        // Each column read here must be in the cursor, or getColumnIndexOrThrow throws
        // IllegalArgumentException. Querying with EXCEPTION_COLUMNS supplies all four.
        ExceptionRecord record = new ExceptionRecord(cursor.getLong(cursor.getColumnIndexOrThrow("time")),
                cursor.getString(cursor.getColumnIndexOrThrow("message")),
                cursor.getString(cursor.getColumnIndexOrThrow("env")));
        record.id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        return record;
    }
}
