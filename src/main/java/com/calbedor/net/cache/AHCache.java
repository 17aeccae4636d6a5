/*
 * Stores string responses in SQLite tables keyed by keyword, with an expiry time per row and a cap
 * on the row count. A write first evicts one expiring row when the table holds cacheNum rows or
 * more, then stores the content with its write time, length in seconds and expiry timestamp. A
 * read first deletes the keyword's row if it has expired, then returns its content. Rows written
 * with FOREVERCACHE are skipped by both of these deletes and go only through clearCache. Expiry
 * times use the same UTC text format as SQLite's current_timestamp, so plain string comparison
 * orders them in time.
 */
package com.calbedor.net.cache;

import com.calbedor.net.cache.db.AHNetDBManager;
import com.calbedor.net.tools.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Http请求缓存
 */
public final class AHCache {

    /**
     * 缓存表默认表名（无组名情况下，推荐使用）
     */
    public static final String defaultTableName = "httpCache";
    /**
     * 决定缓存多久的一个常量,Foreverche永远缓存
     */
    public static final int FOREVERCACHE = -1;
    /**
     * 缓存条数，超出则按规则删除,默认200条超出后每次新增删除一条，默认删除最早过期的一条非永久缓存
     */
    public static int cacheNum = 200;

    /**
     * 建表
     *
     * @param tables 缓存表集合
     * @deprecated
     */
    @Deprecated
    public static void createTables(String... tables) {
        for (int i = 0; i < tables.length; i++) {
            // Each name is passed on to AHNetDBManager in the order given.
            AHNetDBManager.createKeyWordTableIfNotExist(tables[i]);
        }
    }

    /**
     * 清空默认表缓存
     */
    public static void clearCache() {
        clearCache(defaultTableName);
    }


    /**
     * 清除指定表缓存
     *
     * @param tableName 表名
     */
    public static void clearCache(String tableName) {
        L.ii("清除表：" + tableName);
        // Removes every row of the table, forever entries included.
        AHNetDBManager.executeWrite("delete from " + tableName, new String[]{});
    }

    /**
     * 读取缓存
     *
     * @param keyword key值
     * @return 缓存内容
     */
    public static String readCache(String keyword) {
        return readCache(keyword, defaultTableName);
    }

    /**
     * 读取缓存
     *
     * @param keyword   key值
     * @param tableName 表名
     * @return 缓存内容
     */
    public static String readCache(String keyword, String tableName) {
        // Expiry is checked at read time, and a row is deleted only when its expireTimeStamp is
        // strictly earlier than now, so an entry written with 0 seconds can still be read within
        // the same second.
        AHNetDBManager.executeWrite("delete from " + tableName + " where keyword=? and cacheTimeLength!=-1 and expireTimeStamp<current_timestamp", new String[]{keyword});
        // The keyword is inlined with its single quotes doubled, e.g. a'b becomes 'a''b'.
        return AHNetDBManager.stringForQuery("select content from " + tableName + " where keyword='" + escapeSql(keyword) + "'");
    }

    /**
     * 写入永久缓存
     *
     * @param keyword key值
     * @param data    数据
     */
    public static void writeForeverCache(String keyword, String data) {
        writeCache(keyword, data, FOREVERCACHE, defaultTableName);
    }

    /**
     * 写缓存
     *
     * @param keyword         key值
     * @param data            数据
     * @param cacheTimeSecond 过期时间,以秒为单位
     * @return 是否写入成功
     */
    public static boolean writeCache(String keyword,
                                     String data,
                                     int cacheTimeSecond) {
        return writeCache(keyword, data, cacheTimeSecond, defaultTableName);
    }

    /**
     * 写缓存
     *
     * @param keyword         key值
     * @param data            数据
     * @param cacheTimeSecond 过期时间,以秒为单位
     * @param tableName       表名
     * @return 是否写入成功
     */
    public static boolean writeCache(String keyword,
                                     String data,
                                     int cacheTimeSecond,
                                     String tableName) {

        int rowCount = AHNetDBManager.intForQuery("select count(_id) from " + tableName);
        // Only one row is removed per write, so the count is not brought back under the cap in one
        // step: with 205 rows and cacheNum 200, each new keyword removes one row and adds one. If
        // every row is a forever entry, the subquery finds nothing and no row is deleted.
        if (rowCount >= cacheNum) {
            L.ii("缓存数超出限制,删除数据");
            AHNetDBManager.executeWrite("delete from " + tableName + " where _id = (select _id from " + tableName + " where cacheTimeLength != ? ORDER by expireTimeStamp limit 1)", new String[]{FOREVERCACHE + ""});
        }

        String expireTime = "";
        // Forever rows get the current time as expiry, but the read-time delete and the eviction
        // both skip cacheTimeLength -1, so that value never causes removal.
        if (cacheTimeSecond == FOREVERCACHE) {
            expireTime = sqlTime(System.currentTimeMillis());
        } else {
            // The 1000L makes the product a long; in int arithmetic any value above 2147483
            // seconds would overflow. Example: 60 seconds written at 12:00:00 UTC gives an expiry
            // of 12:01:00.
            expireTime = sqlTime(System.currentTimeMillis() + cacheTimeSecond * 1000L);
        }
        // Only data is a bound parameter; the keyword is escaped and inlined, and cacheTimeSecond
        // is inlined as a number.
        String sql = "replace into " + tableName + " ('keyword', 'content', 'writeTimeStamp', 'cacheTimeLength', 'expireTimeStamp') values ('" + escapeSql(keyword) + "', ?, current_timestamp, " + cacheTimeSecond + ",'" + expireTime + "')";

        return AHNetDBManager.executeWrite(sql, new String[]{data});
    }

    // current_timestamp的格式(UTC)，过期比较和淘汰排序才能按时间进行
    private static String sqlTime(long millis) {
        // A new formatter is made on each call, since SimpleDateFormat instances are not safe to
        // share across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    // 转义单引号，避免拼接进SQL的key值破坏语句
    private static String escapeSql(String value) {
        // A null keyword stays null, and concatenation then puts the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
