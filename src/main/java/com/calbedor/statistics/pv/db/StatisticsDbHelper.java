/*
 * Owns one shared SQLiteDatabase for the rules file ahome_statistics.db. copyDB closes any open
 * handle, deletes the file and writes the bundled raw resource in its place; getDataBase opens the
 * file lazily and reuses the handle. Both are synchronized on the singleton, so a copy cannot run
 * while another thread opens the file. While no file exists, getDataBase returns null.
 */
package com.calbedor.statistics.pv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.statistics.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The rules database: the copy of the bundled raw/ahome_statistics in the app's databases folder.
 */
public class StatisticsDbHelper {

    private static final String DB_NAME = "ahome_statistics.db";

    private static final StatisticsDbHelper sInstance = new StatisticsDbHelper();

    private SQLiteDatabase mDataBase;

    public static StatisticsDbHelper getInstance() {
        return sInstance;
    }

    /**
     * Replaces the database with the bundled one; false when that fails.
     */
    public synchronized boolean copyDB(Context context) {
        // The open handle is closed first so the file is not deleted under it; the next
        // getDataBase call reopens it.
        if (mDataBase != null) {
            mDataBase.close();
            mDataBase = null;
        }
        File dbFile = context.getDatabasePath(DB_NAME);
        // Creates the databases folder, which may not exist yet if no database has ever been
        // opened.
        dbFile.getParentFile().mkdirs();
        // deleteDatabase also removes the journal and related side files, so none of them is
        // applied to the new copy.
        SQLiteDatabase.deleteDatabase(dbFile);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(R.raw.ahome_statistics);
            out = new FileOutputStream(dbFile);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream, and the > 0 test stops there.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The open database, or null when it has not been copied yet or does not open.
     */
    public synchronized SQLiteDatabase getDataBase(Context context) {
        // A handle closed elsewhere is caught by isOpen and opened again.
        if (mDataBase == null || !mDataBase.isOpen()) {
            File dbFile = context.getDatabasePath(DB_NAME);
            if (!dbFile.exists()) {
                return null;
            }
            try {
                mDataBase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                e.printStackTrace();
                // Left null so that a later call tries the open again.
                mDataBase = null;
            }
        }
        return mDataBase;
    }
}
