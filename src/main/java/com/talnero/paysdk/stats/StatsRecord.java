/*
 * Moves one stats event between memory and a row of the stats table, the same way ExceptionRecord
 * does for failures: toContentValues for inserts and fromCursor for reads.
 */
package com.talnero.paysdk.stats;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An event kept for later: when, its name and its parameters as JSON.
 */
public class StatsRecord {
    /**
     * Null for a record built in memory; fromCursor fills it from _id.
     */
    private String id;
    private final long time;
    private final String event;
    private final String params;

    public StatsRecord(long time, String event, String params) {
        this.time = time;
        this.event = event;
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public static ContentValues toContentValues(StatsRecord record) {
        // _id stays out so the table assigns it.
        ContentValues cv = new ContentValues();
        cv.put("time", record.time);
        cv.put("event", record.event);
        cv.put("params", record.params);
        return cv;
    }

    public static StatsRecord fromCursor(Cursor cursor) {
        // The cursor must hold the time, event, params and _id columns, as a query with
        // STATS_COLUMNS does, or getColumnIndexOrThrow throws.
        StatsRecord record = new StatsRecord(cursor.getLong(cursor.getColumnIndexOrThrow("time")),
                cursor.getString(cursor.getColumnIndexOrThrow("event")),
                cursor.getString(cursor.getColumnIndexOrThrow("params")));
        record.id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        return record;
    }
}
