/*
 * Persists domain-to-IP-list mappings in a SQLite table named dns, storing each domain's IPs as a
 * JSON array string in the iplist column. The database is opened lazily: each data method checks
 * mDB and calls delayInit on first use, which opens a writable database through DNSDBOpenHelper
 * and creates the table if it is missing. addOrUpdateDNSDomain checks whether a row for the domain
 * exists and then inserts or updates it, while getDNSDomains reads every row back into DNSDomain
 * objects. The two public data methods are synchronized on the instance; release is not and closes
 * the helper and database.
 */
package com.calbedor.net.dns.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.net.dns.bean.DNSDomain;
import com.calbedor.net.dns.bean.DNSIP;
import com.calbedor.net.dns.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DNSDB {

    private static final String TAG = "DNSDB";
    /**
     * Kept until delayInit runs; a null context makes every data method give up, and getDNSDomains
     * then returns null.
     */
    private Context                 mContext;
    private DNSDBOpenHelper        mDBHelper;
    private SQLiteDatabase          mDB;

    public DNSDB(Context context){
        this.mContext = context;
    }

    /**
     * Returns false only when the context is null; an exception from getWritableDatabase is not
     * caught here and reaches the caller.
     */
    private boolean delayInit(){

        boolean initialized = true;

        if(mContext == null){

            LogUtil.w(TAG,"context null");

            initialized = false;

        } else {  // 延迟加载

            // The helper receives the application context rather than the context passed to the
            // constructor.
            mDBHelper = new DNSDBOpenHelper(mContext.getApplicationContext());
            mDB = mDBHelper.getWritableDatabase();
            createTable();
        }

        return initialized;


    }

    private void createTable() {

        // domain has no unique constraint, so one row per domain depends on addOrUpdateDNSDomain
        // checking for the domain before it inserts.
        String sql = "CREATE TABLE IF NOT EXISTS dns ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "domain TEXT NOT NULL,"
                + "iplist TEXT);";

        mDB.execSQL(sql);
    }

    private boolean hasDNSDomain(DNSDomain dnsDomain) {

        return hasDomainIPList(dnsDomain.getDomain());
    }

    /**
     * True when at least one row matches; a failed query or an unopenable database gives false,
     * which makes addOrUpdateDNSDomain take the insert branch.
     */
    private boolean hasDomainIPList(String domain){

        boolean found = false;

        if(mDB == null){

            LogUtil.w(TAG, "mDB null");

            if(!delayInit()){

                return found;
            }
        }

        Cursor cursor = null;

        try {

            // select * from dns where domain = ?
            cursor = mDB.query("dns",
                               null,
                               "domain = ?",
                               new String[]{domain},
                               null, null, null);

            found = (cursor.moveToNext() ? true : false);

        } catch (Exception e) {

            LogUtil.e(TAG,null,e);

        } finally{

            if(cursor != null){

                cursor.close();
            }
        }

        return found;
    }

    /**
     * A null or empty IP list produces no JSON, so nothing is inserted for that domain.
     */
    private void addDNSDomain(DNSDomain dnsDomain) {

        String jsonIPs = dnsIPs2jsonIPs(dnsDomain.getIps());

        if(jsonIPs != null){

            insertDomainIPList(dnsDomain.getDomain(), jsonIPs);
        }

    }

    private void insertDomainIPList(String domain, String jsonIPs){

        if(mDB == null){

            LogUtil.w(TAG, "mDB null");

            if(!delayInit()){

                return;
            }
        }

        try {

            // insert domain,iplist into dns ('',...)
            ContentValues values = new ContentValues();

            values.put("domain", domain);
            values.put("iplist", jsonIPs);
            // insertOrThrow raises on failure instead of returning -1, so the catch below logs the
            // error.
            long rowID = mDB.insertOrThrow("dns", null, values);

            LogUtil.i(TAG,"insert row:"+rowID+ " domain:"+domain + " ipList:"+jsonIPs);

        } catch (Exception e) {
            LogUtil.e(TAG,null,e);
        }

    }

    private String dnsIPs2jsonIPs(List<DNSIP> dnsIPs){

        String strIPs = null;

        if(dnsIPs != null && dnsIPs.size() != 0){

            JSONArray jsonArrayIPs = new JSONArray();

            for(DNSIP dnsIP : dnsIPs){

                jsonArrayIPs.put(dnsIP.getIP());
            }

            strIPs = jsonArrayIPs.toString();

        }

        return strIPs;

    }

    /**
     * With a null or empty IP list the stored row is left unchanged rather than cleared.
     */
    private void updateDNSDomain(DNSDomain dnsDomain) {

        String jsonIPs = dnsIPs2jsonIPs(dnsDomain.getIps());

        if(jsonIPs != null){

            updateIPListWithDomain(dnsDomain.getDomain(), jsonIPs);

        }
    }

    private void updateIPListWithDomain(String domain, String jsonIPs){

        if(mDB == null){

            LogUtil.w(TAG, "mDB null");

            if(!delayInit()){

                return;
            }
        }

        try {

            // update dns set iplist =? where domain = ?
            ContentValues values = new ContentValues();

            values.put("iplist", jsonIPs);
            // Rewrites the iplist of every row whose domain matches, so duplicate rows all receive
            // the same list.
            long updatedRows = mDB.update("dns", values, "domain = ?", new String[] {domain});

            LogUtil.i(TAG,"update row:"+updatedRows+ " domain:"+domain + " ipList:"+jsonIPs);

        } catch (Exception e) {

            LogUtil.e(TAG,null,e);

        }

    }

    /**
     * Synchronized so the existence check and the following insert or update cannot interleave
     * with another call on the same instance.
     */
    public synchronized void addOrUpdateDNSDomain(DNSDomain dnsDomain){
        if(!hasDNSDomain(dnsDomain)){

            addDNSDomain(dnsDomain);

        } else {

            updateDNSDomain(dnsDomain);

        }
    }

    /**
     * Returns null rather than an empty map when the database cannot be opened, when the table is
     * empty, or when every row is skipped, so callers must check for null.
     */
    public synchronized Map<String, DNSDomain> getDNSDomains(){

        Map<String, DNSDomain> dnsdomains;

        if(mDB == null){

            LogUtil.w(TAG, "mDB null");

            if(!delayInit()){

                return null;
            }
        }

        dnsdomains = new HashMap<String, DNSDomain>();

        Cursor cursor = null;

        try {

            // select * from dns
            cursor = mDB.query("dns", null, null, null, null, null, null);

            while (cursor.moveToNext()) {

                String domain = null;
                String strIPs = null;
                int index;

                index = cursor.getColumnIndex("domain");

                if(index != -1){

                    domain = cursor.getString(index);

                }

                index = cursor.getColumnIndex("iplist");

                if(index != -1){

                    strIPs = cursor.getString(index);

                }

                LogUtil.i(TAG, "get domain:"+domain+" ipList:"+strIPs);

                // Rows missing either column value are skipped instead of producing a DNSDomain
                // with no IPs.
                if(domain == null || strIPs == null){

                    continue;

                }

                List<DNSIP> ips = jsonIPs2dnsIPs(strIPs);

                if(ips != null){

                    DNSDomain dnsdomain = new DNSDomain(domain,ips,Long.MAX_VALUE);

                    // If several rows share a domain, the row read later replaces the earlier one
                    // in the map.
                    dnsdomains.put(domain, dnsdomain);

                }

            }

        } catch (Exception e) {

            LogUtil.e(TAG,null,e);

        } finally{
            if(cursor != null){
                cursor.close();
            }
        }

        if(dnsdomains.size() == 0){

            dnsdomains = null;

        }

        return dnsdomains;
    }

    /**
     * An exception keeps whatever entries were added before it; a result with no entries becomes
     * null, and getDNSDomains then drops that row.
     */
    private List<DNSIP> jsonIPs2dnsIPs(String strIPs) {

        List<DNSIP> dnsIPs = new ArrayList<DNSIP>();

        try {

            JSONArray jsonIPs = new JSONArray(strIPs);
            int size = jsonIPs.length();

            for(int i = 0; i < size; i++){

                dnsIPs.add(new DNSIP(jsonIPs.getString(i)));
            }
        } catch (Exception e) {

            LogUtil.e(TAG,null,e);

        }
        if(dnsIPs.size() == 0){

            dnsIPs = null;
        }

        return dnsIPs;
    }

    /**
     * Closes only when the database was opened; if mDB is null, it logs a warning and does
     * nothing.
     */
    public void release(){

        if(mDB == null){

            LogUtil.w(TAG, "mDB null");

        } else {

            mDBHelper.close();
            mDB.close();

        }


    }
}
