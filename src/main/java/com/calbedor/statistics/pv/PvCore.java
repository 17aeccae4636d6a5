/*
 * Static entry point for page-view tracking. init stores the context and debug flag, then loads
 * rules on a pool thread. In irrigation mode it fetches rules from the network only. Otherwise it
 * first replaces the bundled database when the app version has changed, publishes every stored
 * rule as a map and then pulls incremental rules into the table. beginPv and endPv post the
 * matching UmsAgent begin and end calls to the main thread and, in debug mode, also append a line
 * to a log file.
 */
package com.calbedor.statistics.pv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calbedor.net.dns.net.HttpManager;
import com.calbedor.net.dns.util.AppUtil;
import com.calbedor.statistics.pv.db.PvTable;
import com.calbedor.statistics.pv.db.StatisticsDbHelper;
import com.calbedor.statistics.pv.entity.PvDbEntity;
import com.calbedor.statistics.pv.entity.PvEntity;
import com.calbedor.statistics.pv.utils.FileUtil;
import com.calbedor.statistics.pv.utils.SpUtil;
import com.calbedor.statistics.pv.utils.ThreadPool;
import com.calbedor.ums.UmsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PvCore {

    /**
     * Filled only by the background load, or by setPvEventMap; until then, and always in
     * irrigation mode or when the database cannot be opened, readers get null. The field is
     * volatile, so other threads see the map once it has been replaced as a whole.
     */
    private static volatile HashMap<String, ArrayList<PvEntity>> mPvEventMap = null;

    private static Handler mHandler = null;

    private static Context mApplicationContext;

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    public static void setApplicationContext(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static void init(Context applicationContext, boolean isDebug) {
        mApplicationContext = applicationContext;
        PvConfig.getInstance().setDebug(isDebug);
        initEventMap();
    }

    private static Handler getHandler() {
        // Each call builds a new main-looper Handler and overwrites the field, so the result is
        // never null.
        mHandler = new Handler(Looper.getMainLooper());
        return mHandler;
    }

    private static void initEventMap() {
        // Database copying and the blocking HTTP call run on the pool so that init returns at
        // once.
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Irrigation mode skips the database entirely, so mPvEventMap is not set on this
                // path.
                if (PvConfig.IsIrrigationDataModel) {
                    getDataFromNet();
                } else {
                    ///判断apk版本和db中记录的存储的版本号不相等，则重新copy数据库文件
                    String saveVersion = SpUtil.getSyncData_AppVersion();
                    String currentVersion = AppUtil.getAppVersion(mApplicationContext);
                    // An empty saved version (as on a first run) or a changed app version triggers
                    // a fresh copy. Only a successful copy clears the stored timestamp and records
                    // the new version; a failed copy leaves both alone, so the copy is tried again
                    // on the next init.
                    if (TextUtils.isEmpty(saveVersion) || !saveVersion.equals(currentVersion)) {
                        if (StatisticsDbHelper.getInstance().copyDB(mApplicationContext)) {
                            //拷贝成功，需要重新配置timestamp
                            SpUtil.removeSyncData_Timestamp();
                            SpUtil.setSyncData_AppVersion(currentVersion);
                        }
                    }
                    // 获取所有本地缓存的pv配置文件
                    SQLiteDatabase db = StatisticsDbHelper.getInstance().getDataBase(mApplicationContext);
                    // If the database cannot be opened, the code copies it again but neither fills
                    // the map nor syncs in this run.
                    if (db == null) {
                        if (StatisticsDbHelper.getInstance().copyDB(mApplicationContext)) {
                            //拷贝成功，需要重新配置timestamp
                            SpUtil.removeSyncData_Timestamp();
                            SpUtil.setSyncData_AppVersion(currentVersion);
                        }
                    } else {
                        HashMap<String, ArrayList<PvEntity>> eventMap = new HashMap<String, ArrayList<PvEntity>>();
                        // The map holds only database rows, and is published once filled. Rules
                        // fetched from the network below go to the table, not into this map.
                        HashMap<String, ArrayList<PvEntity>> dbMap = PvTable.getAllPvEntity(mApplicationContext);
                        if (dbMap != null) {
                            eventMap.putAll(dbMap);
                        }
                        // Assigning only after the local map is full means no reader ever sees a
                        // half-filled map.
                        mPvEventMap = eventMap;
                        getDataFromNet();
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread, which is the pool thread here, and blocks on the GET. The
     * timestamp parameter asks for changes since the last successful sync, and it is left out in
     * irrigation mode.
     */
    private static void getDataFromNet() {
        Map<String, String> map = new HashMap<>();
        map.put("appId", PvConfig.APP_ID);
        map.put("platform", PvConfig.PLATFORM);
        map.put("appversion", PvConfig.APP_VERSION);
        if (!PvConfig.IsIrrigationDataModel) {
            map.put("timestamp", SpUtil.getSyncData_Timestamp());
        }
        String resultJson = HttpManager.doHttpGet(PvConfig.URL, map);
        // An empty or null response is ignored, and nothing is stored.
        if (!TextUtils.isEmpty(resultJson)) {
            try {
                JSONObject jsonObject = new JSONObject(resultJson);
                int returncode = jsonObject.getInt("returncode");
                // Only returncode 0 is processed; any other code is dropped without notice.
                if (returncode == 0) {
                    JSONObject resultObj = jsonObject.getJSONObject("result");
                    ArrayList<PvDbEntity> list = new ArrayList<PvDbEntity>();
                    String timestamp = resultObj.getString("timestamp");
                    JSONArray eventArray = resultObj.getJSONArray("eventlist");
                    // Every entry has to parse before anything is written. For example, if the
                    // third of three entries lacks "pvurl", getString throws, the catch below
                    // drops all three, and the timestamp stays the same.
                    for (int i = 0; i < eventArray.length(); i++) {
                        JSONObject obj = eventArray.getJSONObject(i);
                        PvDbEntity entity = new PvDbEntity();
                        entity.setId(obj.getInt("id"));
                        entity.setClassName(obj.getString("classname"));
                        entity.setEventId(obj.getString("eventid"));
                        entity.setPageName(obj.getString("pagename"));
                        entity.setExpression(obj.getString("connecttype"));
                        entity.setUrl(obj.getString("pvurl"));
                        entity.setIsDel(obj.getInt("isdel"));
                        list.add(entity);
                    }
                    // The timestamp advances only when the table write succeeds, so after a failed
                    // write the next sync asks for the same changes again.
                    boolean result = PvTable.addPvRule(mApplicationContext, list);
                    if (result) {
                        SpUtil.setSyncData_Timestamp(timestamp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static HashMap<String, ArrayList<PvEntity>> getPvEventMap() {
        return mPvEventMap;
    }

    /**
     * Replaces the whole map reference, and null is accepted; later getPvEventMap calls return
     * whatever was last set.
     */
    public static void setPvEventMap(HashMap<String, ArrayList<PvEntity>> pvEventMap) {
        mPvEventMap = pvEventMap;
    }

    /**
     * Skips null entities and those with an empty event id. The report itself runs later on the
     * main thread and reads the entity's fields at that time, not when beginPv was called.
     */
    public static void beginPv(final PvEntity pvEntity) {
        if (pvEntity == null || TextUtils.isEmpty(pvEntity.getEventId())) {
            return;
        }
        printTestLog("beginPv:" + pvEntity.getEventId()+","+pvEntity.getPageName()+","+pvEntity.getParamsMap().toString());
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                        // An empty map is passed in third position; the entity's own params travel
                        // in the last argument.
                        UmsAgent.postPVBegin(mApplicationContext, pvEntity.getEventId(), pvEntity.getPageName(), new HashMap<String, String>(),
                                pvEntity.getParamsMap());
                }
            });
        }
        // In debug mode, writes one pipe-separated line of the entity's fields to the begin log
        // file, on the caller's thread.
        if (PvConfig.getInstance().getIsDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("begin:");
            sb.append("classname=" + pvEntity.getClassName() + "|");
            sb.append("url=" + pvEntity.getUrl() + "|");
            sb.append("eventId=" + pvEntity.getEventId() + "|");
            sb.append("pageName=" + pvEntity.getPageName() + "|");
            sb.append("contentId=" + pvEntity.getContentIdMap().toString() + "|");
            sb.append("args=" + pvEntity.getParamsMap().toString() + "|");
            sb.append("expression=" + pvEntity.getExpression());
            FileUtil.write2File(FileUtil.PvLogFilePath_Begin, sb.toString());
        }
    }

    /**
     * Uses the same guard as beginPv. The end report sends only the event id and page name, and
     * the debug line goes to the separate end log file.
     */
    public static void endPv(final PvEntity pvEntity) {
        if (pvEntity == null || TextUtils.isEmpty(pvEntity.getEventId())) {
            return;
        }
        printTestLog("endPv:" + pvEntity.getEventId());
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UmsAgent.postPVEnd(mApplicationContext, pvEntity.getEventId(), pvEntity.getPageName());
                }
            });
        }
        if (PvConfig.getInstance().getIsDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("end:");
            sb.append("classname=" + pvEntity.getClassName() + "|");
            sb.append("url=" + pvEntity.getUrl() + "|");
            sb.append("eventId=" + pvEntity.getEventId() + "|");
            sb.append("pageName=" + pvEntity.getPageName() + "|");
            sb.append("contentId=" + pvEntity.getContentIdMap().toString() + "|");
            sb.append("args=" + pvEntity.getParamsMap().toString() + "|");
            sb.append("expression=" + pvEntity.getExpression());
            FileUtil.write2File(FileUtil.PvLogFilePath_End, sb.toString());
        }
    }

    /**
     * printLog, printTestLog and printLogClick differ only in their logcat tag, and each one
     * writes only when PvConfig debug is on.
     */
    public static void printLog(String value) {
        if (PvConfig.getInstance().getIsDebug()) {
            Log.i("PvTracer", value);
        }
    }

    public static void printTestLog(String value) {
        if (PvConfig.getInstance().getIsDebug()) {
            Log.i("PvTracerTest", value);
        }
    }

    public static void printLogClick(String value) {
        if (PvConfig.getInstance().getIsDebug()) {
            Log.i("ClickTracer", value);
        }
    }

}
