/*
 * Opens or creates the SQLite file ahnet_dns.db at schema version 1; both callbacks are empty, so
 * this helper creates no tables and runs no upgrade steps itself.
 */
package com.calbedor.net.dns.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the HttpDNS database; DNSDB creates its table.
 */
public class DNSDBOpenHelper extends SQLiteOpenHelper {

    public DNSDBOpenHelper(Context context) {
        super(context, "ahnet_dns.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
