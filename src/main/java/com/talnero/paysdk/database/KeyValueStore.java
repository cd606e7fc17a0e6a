/*
 * A string-keyed store whose values go in as any object; PrefsStore backs it with the settings
 * table.
 */
package com.talnero.paysdk.database;

public interface KeyValueStore {
    void put(String key, Object value);

    Object get(String key);

    boolean remove(String key);

    boolean contains(String key);

    boolean clear();
}
