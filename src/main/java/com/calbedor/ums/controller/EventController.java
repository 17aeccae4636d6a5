package com.calbedor.ums.controller;

import android.content.Context;

import com.calbedor.ums.common.CacheUtil;
import com.calbedor.ums.common.UmsConstants;
import com.calbedor.ums.objects.BaseInfo;
import com.calbedor.ums.objects.PVInfo;

public class EventController {

    public static void postPVInfo(Context context, PVInfo pvInfo) {
        postEventInfo(context, pvInfo);
    }

    /**
     * Posts the record; when that fails it goes to the cache, which is sent whole once it holds
     * umsRows records.
     */
    public static void postEventInfo(Context context, BaseInfo eventInfo) {
        if (!eventInfo.isValid()) {
            return;
        }
        if (!eventInfo.post()) {
            eventInfo.save();
            if (CacheUtil.iCacheRows >= UmsConstants.umsRows) {
                ClientController.uploadAllLog(context);
            }
        }
    }
}
