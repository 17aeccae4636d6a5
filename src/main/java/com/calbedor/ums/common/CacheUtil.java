/*
 * Keeps records as text lines in per-package files under a shared external-storage directory, and
 * turns a file back into one JSON object. saveInfoToCache appends lines of the form type~json.
 * Once the default file passes the size limit, it switches to a session-named file, and after that
 * to one of five randomly chosen session files. getCacheFiles lists the names that begin with the
 * calling package, and those bare names are what readCache and deleteCache resolve through
 * getCacheFileNameByName. iCacheRows is static state visible to callers, counting appended
 * activity and event rows.
 */
package com.calbedor.ums.common;

import android.content.Context;
import android.os.Environment;

import com.calbedor.ums.objects.BaseInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheUtil {

    /**
     * Equals 512000 bytes. A file larger than this makes saveInfoToCache move on to its next
     * choice of file.
     */
    public static final long MAX_DEFAULT_CACHE_SIZE = 500L * 1024;
    public static final String CACHE_DEFAULT_SUFFIX = "log_cache";
    /**
     * Bound for the random suffix, giving endings _0 through _4.
     */
    public static final int NUM_CACHE_EXTRA_FILES = 5;
    /**
     * Grows by one for each activityInfo or eventInfo line written, and is never reset here.
     */
    public static int iCacheRows = 0;

    /**
     * Creates the directory on first use so that later file creation inside it can succeed.
     */
    public static String getCacheDir(Context context) {
        String strCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "autohome_ums";
        File fileCacheDir = new File(strCacheDir);
        if (!fileCacheDir.exists()) {
            fileCacheDir.mkdirs();
        }
        return strCacheDir;
    }

    // get cache file name
    public static String getCacheFileNameBySuffix(Context context, String fileSepcialSuffix) {
        String curCacheDir = getCacheDir(context);
        // For example, package com.x and suffix log_cache give dir/com.x_log_cache. The package
        // prefix is what getCacheFiles filters on.
        return curCacheDir + File.separator + context.getPackageName() + "_" + fileSepcialSuffix;
    }

    public static String getCacheFileNameBySuffixRandom(Context context, String fileSepcialSuffix) {
        String curCacheFileName = getCacheFileNameBySuffix(context, fileSepcialSuffix);
        Random random = new Random();
        // nextInt(5) yields 0 to 4, so overflow writes for one suffix spread over at most five
        // files.
        int iRandom = random.nextInt(NUM_CACHE_EXTRA_FILES);
        return curCacheFileName + "_" + iRandom;
    }

    public static String getCacheFileNameByName(Context context, String cacheFileName) {
        String curCacheDir = getCacheDir(context);
        return curCacheDir + File.separator + cacheFileName;
    }

    // get cache file
    public static File getCacheFileBySuffix(Context context, String fileSepcialSuffix) {
        String strCacheFileName = getCacheFileNameBySuffix(context, fileSepcialSuffix);
        File newCacheFile = new File(strCacheFileName);
        if (!newCacheFile.exists()) {
            try {
                newCacheFile.createNewFile();
            } catch (Exception e) {
                // Returns null when the file cannot be created. saveInfoToCache treats null as
                // nowhere to write.
                return null;
            }
        }
        return newCacheFile;
    }

    public static File getCacheFileBySuffixRandom(Context context, String fileSepcialSuffix) {
        String strCacheFileName = getCacheFileNameBySuffixRandom(context, fileSepcialSuffix);
        File newCacheFile = new File(strCacheFileName);
        if (!newCacheFile.exists()) {
            try {
                newCacheFile.createNewFile();
            } catch (Exception e) {
                return null;
            }
        }
        return newCacheFile;
    }

    // list cache files belonging to this package
    public static ArrayList<String> getCacheFiles(Context context) {
        ArrayList<String> fileList = new ArrayList<>();
        File curCacheDir = new File(getCacheDir(context));
        if (curCacheDir.exists()) {
            File[] files = curCacheDir.listFiles();
            if (files != null && files.length > 0) {
                String fileName;
                for (File f : files) {
                    fileName = f.getName();
                    // Collects bare file names rather than paths, matching what
                    // getCacheFileNameByName expects.
                    if (fileName.startsWith(context.getPackageName())) {
                        fileList.add(fileName);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Writes one line such as eventInfo~{...}. The target is the default log_cache file while it
     * is at most 512000 bytes, otherwise the file suffixed with the session id, and once that is
     * also over, a random session file ending _0 to _4.
     */
    public static void saveInfoToCache(Context context, BaseInfo baseinfo) {
        StringBuffer strObject = new StringBuffer();
        strObject.append(baseinfo.getInfoType());
        strObject.append("~");
        strObject.append(baseinfo.getObjectJSON().toString());
        File fileCache = getCacheFileBySuffix(context, CACHE_DEFAULT_SUFFIX);
        LogUtil.printLog("UMS_CacheUtil_saveInfoToCache", "getCacheFileBySuffix1 cacheFile = " + (fileCache != null ? fileCache.getName() : "null"));
        if (fileCache != null && fileCache.length() > MAX_DEFAULT_CACHE_SIZE) {
            String sessionID = CommonUtil.getSessionID(context);
            fileCache = getCacheFileBySuffix(context, sessionID);
            LogUtil.printLog("UMS_CacheUtil_saveInfoToCache", "getCacheFileBySuffix2 cacheFile = " + (fileCache != null ? fileCache.getName() : "null"));
            if (fileCache != null && fileCache.length() > MAX_DEFAULT_CACHE_SIZE) {
                // The randomly chosen file is used whatever its size.
                fileCache = getCacheFileBySuffixRandom(context, sessionID);
                LogUtil.printLog("UMS_CacheUtil_saveInfoToCache", "getCacheFileBySuffixRandom cacheFile = " + (fileCache != null ? fileCache.getName() : "null"));
            }
        }
        if (fileCache != null) {
            // Opens in append mode so existing lines stay. Any write error is swallowed, and
            // iCacheRows rises only after a successful flush.
            try (FileWriter fileW = new FileWriter(fileCache, true);
                 BufferedWriter buff = new BufferedWriter(fileW)) {
                buff.write(strObject.toString());
                buff.newLine();
                buff.flush();
                if (baseinfo.getInfoType().equals("activityInfo") || baseinfo.getInfoType().equals("eventInfo")) {
                    iCacheRows++;
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Builds an object with appkey, uploadtime and one array per known type. For example, lines
     * clientData, eventInfo and eventInfo give a one-entry clientData array and a two-entry
     * eventInfo array, and add 2 to num[0]. The caller must pass an array of at least one element.
     */
    public static String readCache(Context context, String cacheFileName, int[] num) {
        String strCache = "";
        try {
            JSONObject objectAll = new JSONObject();
            objectAll.put(UmsConstants.appkey, CommonUtil.getAppKey(context));
            objectAll.put(UmsConstants.uploadtime, TimeUtil.getPostFormatTime());
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(new File(getCacheFileNameByName(context, cacheFileName)));
                br = new BufferedReader(fr);
                String str = br.readLine();
                int sp;
                String strCacheType;
                String strCacheValue;
                JSONObject objCache;
                while (str != null) {
                    sp = str.indexOf("~");
                    // A line without ~ gives an index of -1, so substring throws and reading
                    // stops. The entries gathered so far are still returned.
                    strCacheType = str.substring(0, sp);
                    strCacheValue = str.substring(sp + 1);
                    objCache = new JSONObject(strCacheValue);
                    if (strCacheType.equals("activityInfo") || strCacheType.equals("eventInfo")) {
                        num[0]++;
                    }
                    if (strCacheType.equals("clientData") || strCacheType.equals("activityInfo") || strCacheType.equals("eventInfo")) {
                        if (objectAll.has(strCacheType)) {
                            objectAll.getJSONArray(strCacheType).put(objCache);
                        } else {
                            JSONArray array = new JSONArray();
                            array.put(0, objCache);
                            objectAll.put(strCacheType, array);
                        }
                    } else {
                        // Lines of any other type are read but left out of the result.
                        LogUtil.printLog("UMS_CacheUtil_readCache", "deal error info later");
                    }
                    str = br.readLine();
                }
            } catch (Exception e) {

            } finally {
                if (fr != null)
                    fr.close();
                if (br != null)
                    br.close();
            }
            // Also reached when reading failed part-way, so a missing file yields an object
            // holding only appkey and uploadtime.
            strCache = objectAll.toString();
        } catch (Exception e) {

        }
        // Is "" only when building the JSON wrapper or closing the readers throws.
        return strCache;
    }

    public static void deleteCache(Context context, String cacheFileName) {
        File newCacheFile = new File(getCacheFileNameByName(context, cacheFileName));
        // The result of delete is ignored, so a missing file is a silent no-op.
        newCacheFile.delete();
    }
}
