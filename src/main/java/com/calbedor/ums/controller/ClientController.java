/*
 * Sends client-data records and flushes the on-disk cache of unsent records to the server, file by
 * file.
 */
package com.calbedor.ums.controller;

import android.content.Context;

import com.calbedor.ums.common.CacheUtil;
import com.calbedor.ums.common.LogUtil;
import com.calbedor.ums.common.NetworkUitlity;
import com.calbedor.ums.objects.ClientDataInfo;

public class ClientController {

    public static void postClientDataInfo(Context context, ClientDataInfo clientDataInfo) {
        // A record the server did not take is kept in the cache, so a later uploadAllLog sends it
        // again.
        if (!clientDataInfo.post()) {
            clientDataInfo.save();
        }
    }

    /**
     * Sends each cache file as one upload and deletes the files the server took.
     */
    public static void uploadAllLog(Context context) {
        for (String cacheFile : CacheUtil.getCacheFiles(context)) {
            // Output parameter: readCache puts the number of records it read from the file into
            // rows[0].
            int[] rows = new int[1];
            String data = CacheUtil.readCache(context, cacheFile, rows);
            // An empty file is neither sent nor deleted, and a failed upload leaves its file for
            // the next call.
            if (!"".equals(data) && NetworkUitlity.postUploadData(context, data).isFlag()) {
                CacheUtil.deleteCache(context, cacheFile);
                // Max keeps the shared row count from going negative when it and the file
                // disagree, e.g. 3 - 5 gives 0 rather than -2.
                CacheUtil.iCacheRows = Math.max(0, CacheUtil.iCacheRows - rows[0]);
                LogUtil.printLog("UMS_ClientController_uploadAllLog", "uploaded " + cacheFile);
            }
        }
    }
}
