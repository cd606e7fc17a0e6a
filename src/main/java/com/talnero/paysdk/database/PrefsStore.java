/*
 * Implements KeyValueStore over the settings table of the helper's database. Each call opens the
 * database through the helper and runs one statement.
 */
package com.talnero.paysdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnero.common.utils.Utils;

/**
 * Key-value pairs in the settings table; values are kept as text, and get gives null for an
 * unknown key.
 */
class PrefsStore implements KeyValueStore {
    private final SQLiteOpenHelper helper;

    PrefsStore(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    @Override
    public void put(String key, Object value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        // The value is stored through String.valueOf, so get returns text even for a number put
        // in, and a null value is kept as the text "null".
        cv.put("value", String.valueOf(value));
        // Replace on conflict with the key column overwrites an existing key instead of failing.
        helper.getWritableDatabase().insertWithOnConflict("settings", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public Object get(String key) {
        Cursor cursor = helper.getReadableDatabase().query("settings", new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null);
        try {
            // The cursor is closed in finally even when reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            Utils.close(cursor);
        }
    }

    @Override
    public boolean remove(String key) {
        // True only when a row with the key was deleted.
        return helper.getWritableDatabase().delete("settings", "key = ?", new String[]{key}) != 0;
    }

    @Override
    public boolean contains(String key) {
        // Runs a full query. A stored "null" text still counts as present.
        return get(key) != null;
    }

    @Override
    public boolean clear() {
        // False when the table was already empty.
        return helper.getWritableDatabase().delete("settings", null, null) != 0;
    }
}
