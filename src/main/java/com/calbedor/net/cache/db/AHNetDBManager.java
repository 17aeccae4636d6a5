/*
 * Keeps one lazily opened SQLite database for the cache tables and runs SQL against it. getDB
 * opens it again when it was never opened, has been closed, or the Context held by AHNetConfigs
 * has changed; onCreate makes the default table, and other tables are added on demand.
 * executeWrite and stringForQuery are synchronized and turn any exception into false or null, so
 * their callers see failure only in the return value.
 */
package com.calbedor.net.cache.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.net.AHNetConfigs;
import com.calbedor.net.cache.AHCache;
import com.calbedor.net.tools.L;

/**
 * The SQLite store of AHCache, opened through the Context given to AHNetConfigs. Without one every
 * call fails softly: writes return false, queries null or 0.
 */
public class AHNetDBManager {
    private static final String DB_NAME = "ahnet_cache.db";
    /**
     * Remembered so that a new Context from AHNetConfigs causes a fresh open.
     */
    private static Context sContext;
    private static SQLiteDatabase sDB;

    private static synchronized SQLiteDatabase getDB() {
        Context context = AHNetConfigs.getInstance().getContext();
        if (context == null) {
            L.ii("AHNetDBManager: no context, AHNetConfigs.init not called");
            return null;
        }
        // Compared by identity, so any other Context object causes a reopen even when it belongs
        // to the same application.
        if (sDB == null || !sDB.isOpen() || context != sContext) {
            sContext = context;
            // Version 1 with an empty onUpgrade, so raising the version would run no migration.
            sDB = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(createTableSql(AHCache.defaultTableName));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return sDB;
    }

    private static String createTableSql(String tableName) {
        // keyword is unique, so a plain insert of an existing keyword fails and executeWrite
        // returns false.
        return "create table if not exists " + tableName + " (_id integer primary key autoincrement, keyword text unique, "
                + "content text, writeTimeStamp timestamp, cacheTimeLength integer, expireTimeStamp timestamp)";
    }

    public static void createKeyWordTableIfNotExist(String tableName) {
        executeWrite(createTableSql(tableName), new String[]{});
    }

    public static synchronized boolean executeWrite(String sql, String[] args) {
        try {
            SQLiteDatabase db = getDB();
            if (db == null) {
                return false;
            }
            // execSQL with bind arguments rejects null, hence the empty array.
            db.execSQL(sql, args == null ? new String[]{} : args);
            return true;
        } catch (Exception e) {
            L.ii("AHNetDBManager write failed: " + e);
            return false;
        }
    }

    /**
     * The first column of the first row, or null when there is none.
     */
    public static synchronized String stringForQuery(String sql) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDB();
            if (db == null) {
                return null;
            }
            cursor = db.rawQuery(sql, null);
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            L.ii("AHNetDBManager query failed: " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int intForQuery(String sql) {
        String value = stringForQuery(sql);
        // A missing row and a stored 0 both give 0; text that is not a number makes parseInt
        // throw, and that exception is not caught here.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
