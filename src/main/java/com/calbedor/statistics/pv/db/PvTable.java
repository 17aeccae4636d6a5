/*
 * Reads and writes PV rules in the pv_rule table of the database that StatisticsDbHelper opens.
 * getAllPvEntity turns rows into PvEntity objects grouped by class name, and addPvRule applies a
 * batch of server changes. Both give a failure value, null or false, when the database file is
 * absent. Column connecttype holds the rule's expression and pvurl its URL.
 */
package com.calbedor.statistics.pv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.statistics.pv.entity.PvDbEntity;
import com.calbedor.statistics.pv.entity.PvEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The table pv_rule of the rules database, one row per rule, keyed by the server's id.
 */
public class PvTable {

    private static final String TABLE = "pv_rule";

    /**
     * Every rule, grouped by page class name, in id order; null when the database is not there.
     */
    public static HashMap<String, ArrayList<PvEntity>> getAllPvEntity(Context context) {
        SQLiteDatabase db = StatisticsDbHelper.getInstance().getDataBase(context);
        if (db == null) {
            return null;
        }
        HashMap<String, ArrayList<PvEntity>> map = new HashMap<String, ArrayList<PvEntity>>();
        Cursor cursor = null;
        try {
            // Ordering by id keeps each class's list in id order, since rows are appended to their
            // group as they arrive.
            cursor = db.query(TABLE, new String[]{"classname", "eventid", "pagename", "connecttype", "pvurl"}, null, null, null, null, "id");
            while (cursor.moveToNext()) {
                PvEntity entity = new PvEntity();
                entity.setClassName(cursor.getString(0));
                entity.setEventId(cursor.getString(1));
                entity.setPageName(cursor.getString(2));
                entity.setExpression(cursor.getString(3));
                entity.setUrl(cursor.getString(4));
                // Rules that share a class name end up in one list; a row with a null class name
                // is grouped under the null key, which HashMap accepts.
                ArrayList<PvEntity> list = map.get(entity.getClassName());
                if (list == null) {
                    list = new ArrayList<PvEntity>();
                    map.put(entity.getClassName(), list);
                }
                list.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives null, not the partly built map.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Stores the server's changes in one transaction: a rule with isdel 1 is deleted, any other
     * is inserted or replaces the row of its id.
     */
    public static boolean addPvRule(Context context, ArrayList<PvDbEntity> rules) {
        SQLiteDatabase db = StatisticsDbHelper.getInstance().getDataBase(context);
        if (db == null) {
            return false;
        }
        // A null rules list throws inside the try, so it also rolls back and gives false.
        db.beginTransaction();
        try {
            for (PvDbEntity rule : rules) {
                if (rule.getIsDel() == 1) {
                    db.delete(TABLE, "id=?", new String[]{String.valueOf(rule.getId())});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("id", rule.getId());
                    values.put("classname", rule.getClassName());
                    values.put("eventid", rule.getEventId());
                    values.put("pagename", rule.getPageName());
                    values.put("connecttype", rule.getExpression());
                    values.put("pvurl", rule.getUrl());
                    // replaceOrThrow throws instead of returning -1, so one failed row reaches the
                    // catch and the whole batch is rolled back.
                    db.replaceOrThrow(TABLE, null, values);
                }
            }
            // Reached only when every rule was applied; endTransaction then commits, and on any
            // other path it rolls everything back.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both paths, after the return value has been decided.
            db.endTransaction();
        }
    }
}
