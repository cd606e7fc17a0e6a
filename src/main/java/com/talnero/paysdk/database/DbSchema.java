/*
 * Holds the SQL that creates the exception, stats and settings tables, plus the column lists used
 * to query the first two. The column arrays follow the create statements and the names that
 * ExceptionRecord and StatsRecord read.
 */
package com.talnero.paysdk.database;

/**
 * The tables of SHAREitPay.db. Version 1 had no env column in the exception table.
 */
public class DbSchema {
    public static final String CREATE_EXCEPTION_TABLE = "CREATE TABLE IF NOT EXISTS exception "
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, message TEXT, env TEXT)";
    public static final String CREATE_STATS_TABLE = "CREATE TABLE IF NOT EXISTS stats "
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, event TEXT, params TEXT)";
    /**
     * key is the primary key, so PrefsStore's replace-on-conflict insert overwrites a key's old
     * value.
     */
    public static final String CREATE_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS settings "
            + "(key TEXT PRIMARY KEY, value TEXT)";
    public static final String[] EXCEPTION_COLUMNS = {"_id", "time", "message", "env"};
    public static final String[] STATS_COLUMNS = {"_id", "time", "event", "params"};
}
