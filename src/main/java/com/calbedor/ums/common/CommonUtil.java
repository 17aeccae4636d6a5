/*
 * Supplies the identifiers and settings an analytics agent attaches to its data: device,
 * sub-device and prefixed auto IDs, session IDs, app key, channel, versions and MAC address. Most
 * ID getters check a static field in UmsConstants first. On a miss they fall back through phone
 * identifiers, SharedPrefUtil storage, AutoShare shared storage and random generation, writing the
 * result back to whichever layer lacked it. A session counts as new once the time since the saved
 * session time reaches UmsConstants.continueSessionMillis. generateSessionID hashes the device ID
 * with two time values and stores both the ID and the save time.
 */
package com.calbedor.ums.common;

import android.content.Context;
import android.provider.Settings;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helper whose only own state is the blacklist below; every cache it fills lives in
 * UmsConstants, SharedPrefUtil or AutoShare.
 */
public class CommonUtil {
    // 黑名单列表
    private final static ArrayList<String> mBlackList = new ArrayList<String>();

    static {
        // isValidDeviceID checks entries with List.contains, so a match must be exact and
        // case-sensitive; adding a string here makes getAutoId and getDeviceID skip that value as
        // a phone identifier.
        mBlackList.add("000000000000000");
        mBlackList.add("004999010640000");
        mBlackList.add("0000000000000000");
        mBlackList.add("812345678912345");
        mBlackList.add("Unknown");
        mBlackList.add("867731020001006");
        mBlackList.add("352005048247251");
        mBlackList.add("865407010000009");
        mBlackList.add("012345678912345");
        mBlackList.add("353627050361057");
        mBlackList.add("357507050008880");
        mBlackList.add("352315050191630");
        mBlackList.add("123456789012345");
        mBlackList.add("00000000");
        mBlackList.add("352558067456393");
        mBlackList.add("863777020094057");
        mBlackList.add("352558067456419");
        mBlackList.add("00000000000000");
        mBlackList.add("352558067456401");
        mBlackList.add("358688000000158");
        mBlackList.add("353627051096033");
        mBlackList.add("861622010000056");
        mBlackList.add("354778061279637");
        mBlackList.add("352558067456427");
        mBlackList.add("355167055711954");
        mBlackList.add("352273017386340");
        mBlackList.add("353627055435880");
        mBlackList.add("352315050216080");
        mBlackList.add("865372022646761");
        mBlackList.add("352061064911049");
        mBlackList.add("865813028725372");
        mBlackList.add("001068000000006");
        mBlackList.add("352315050357868");
        mBlackList.add("352067066335442");
        mBlackList.add("865372020031966");
        mBlackList.add("353627051174319");
        mBlackList.add("353627055435898");
        mBlackList.add("864595022088078");
        mBlackList.add("353627051217803");
        mBlackList.add("353627051156357");
        mBlackList.add("865372020520273");
        mBlackList.add("865372022653536");
        mBlackList.add("353627051217423");
        mBlackList.add("354273050379242");
        mBlackList.add("353627055419983");
        mBlackList.add("353627055419637");
        mBlackList.add("353627055437761");
        mBlackList.add("352315050235916");
        mBlackList.add("353627055433836");
        mBlackList.add("353627051222183");
        mBlackList.add("358688000000151");
        mBlackList.add("355899063508911");
        mBlackList.add("353627055419876");
        mBlackList.add("355383062328456");
        mBlackList.add("353627051225921");
        mBlackList.add("865372025155067");
        mBlackList.add("352315050812714");
        mBlackList.add("353627055433844");
        mBlackList.add("351662061220564");
        mBlackList.add("353627055419934");
        mBlackList.add("865982020024033");
        mBlackList.add("353627053034495");
        mBlackList.add("357138050105888");
        mBlackList.add("864375025916751");
        mBlackList.add("353627051893637");
        mBlackList.add("865703020518927");
        mBlackList.add("353163056681595");
        mBlackList.add("353883051168153");
        mBlackList.add("862909029309704");
        mBlackList.add("359092055234490");
        mBlackList.add("353627051932617");
        mBlackList.add("865854021098235");
        mBlackList.add("352315051641088");
        mBlackList.add("353627055435922");
        mBlackList.add("352315051014088");
        mBlackList.add("352315050635289");
        mBlackList.add("864394026895435");
        mBlackList.add("863388027165419");
        mBlackList.add("352248063574106");
        mBlackList.add("A00000402C49B8");
        mBlackList.add("353627051897091");
        mBlackList.add("357507050099996");
        mBlackList.add("352090060256190");
        mBlackList.add("866328020021885");
        mBlackList.add("353627051895004");
        mBlackList.add("352315050651278");
        mBlackList.add("865317026243438");
        mBlackList.add("865316023019551");
        mBlackList.add("865372025384527");
        mBlackList.add("865372020996374");
        mBlackList.add("865372025414522");
        mBlackList.add("358843052047793");
        mBlackList.add("865372029900054");
        mBlackList.add("358021057835955");
        mBlackList.add("352315052315294");
        mBlackList.add("352315051613491");
        mBlackList.add("353627055435955");
        mBlackList.add("352315052232713");
        mBlackList.add("865372025395564");
        mBlackList.add("352621061968787");
        mBlackList.add("352315052230758");
        mBlackList.add("863990021234537");
        mBlackList.add("355195000000017");
        mBlackList.add("352343051617957");
        mBlackList.add("355799051011425");
        mBlackList.add("866333020886089");
        mBlackList.add("862594020568480");
        mBlackList.add("865198020249914");
        mBlackList.add("865291027243806");
        mBlackList.add("355167056141425");
        mBlackList.add("865982020088491");
    }

    /**
     * 获取UserIdentifier
     *
     * @param context
     * @return
     */
    public static String getUserIdentifier(Context context) {
        // Reads straight from SharedPrefUtil with no in-memory cache, so each call sees the value
        // most recently bound below.
        return SharedPrefUtil.getUserIdentifier(context);
    }

    /**
     * 绑定UserIdentifier
     *
     * @param context
     * @param userIdentifier
     * @return 绑定的userIdentifier
     */
    public static String bindUserIdentifier(Context context, String userIdentifier) {
        // Returns whatever SharedPrefUtil.putUserIdentifer returns; per the doc above that is the
        // bound value.
        return SharedPrefUtil.putUserIdentifer(context, userIdentifier);
    }

    /**
     * 获取UserVar
     *
     * @param context
     * @return uvars
     */
    public static String getUserVars(Context context) {
        return SharedPrefUtil.getUserVars(context);
    }

    /**
     * 绑定UserVar
     *
     * @param context
     * @param uvars   用户的uvars
     * @return uvars
     */
    public static String bindUserVars(Context context, String uvars) {
        return SharedPrefUtil.putUserVars(context, uvars);
    }

    /**
     * 获取OutRefUrl
     *
     * @param context
     * @return OutRefUrl
     */
    public static String getOutRefUrl(Context context) {
        return SharedPrefUtil.getOutRefUrl(context);
    }

    /**
     * 绑定OutRefUrl
     *
     * @param context
     * @param outRefUrl
     * @return OutRefUrl
     */
    public static String bindOutRefUrl(Context context, String outRefUrl) {
        return SharedPrefUtil.putOutRefUrl(context, outRefUrl);
    }

    /**
     * 获取当前sessionID
     *
     * @param context
     * @return 当前sessionID
     */
    public static String getSessionID(Context context) {
        String sessionId = "";

        sessionId = SharedPrefUtil.getSessionId(context);
        // Only the empty string triggers regeneration; a null from storage is returned as is.
        if ("".equals(sessionId)) {
            LogUtil.printLog("UMS_CommonUtil_getSessoinID", "没有获取到sessionid,重新生成！");
            // 如果获取不到sessionID则重新生成
            try {
                // generateSessionID also stores the new ID and the current time, so the next call
                // finds a stored ID and isNewSession measures from now. On ParseException the
                // empty string is returned.
                sessionId = generateSessionID(context);
            } catch (ParseException e) {
                LogUtil.printError("UMS_CommonUtil_getSessoinID", "ParseException: " + e.getMessage(), e);
            }
        }

        return sessionId;
    }

    /**
     * Elapsed time is measured from the stored session time, defaulting to 0, so with nothing
     * saved the first call reports a new session. Example: with a threshold of 30000, a save at
     * 1000 and a current time of 31000, the difference is 30000 and >= makes it new. A clock moved
     * backwards gives a negative difference and false.
     */
    public static boolean isNewSession(Context context) {
        long currentTime = System.currentTimeMillis();
        long sessionSaveTime = SharedPrefUtil.getSessionSaveTime(context, 0);
        return (currentTime - sessionSaveTime >= UmsConstants.continueSessionMillis);
    }

    /**
     * 是否是新的session，如果是新的session，则生成新的sessionID
     *
     * @param context
     * @return 生成新的session，则返回true ;否则返回flase
     */
    public static boolean isNewSessionAndCreateID(Context context) {
        boolean isNewSession = false;
        long currentTime = System.currentTimeMillis();
        long sessionSaveTime = SharedPrefUtil.getSessionSaveTime(context, 0);

        // Same test as isNewSession, but a hit also replaces the stored session ID and save time.
        if (currentTime - sessionSaveTime >= UmsConstants.continueSessionMillis) {
            try {
                // The counter is reset before generation runs, so a ParseException leaves it at 1
                // while the method still returns false.
                UmsConstants.umsIncreNo = 1;
                LogUtil.printLog("UMS_UmsAgent_isNewSessionAndCreateID", "need to generate new session");
                // 生成新的sessionid
                String sessionId = generateSessionID(context);
                LogUtil.printLog("UMS_CommonUtil_isNewSessionAndCreateID", "sessionId: " + sessionId + " currentTime: " + currentTime + " sessionSaveTime: " + sessionSaveTime);
                isNewSession = true;
            } catch (ParseException e) {
                LogUtil.printError("UMS_CommonUtil_isNewSessionAndCreateID", "ParseException: " + e.getMessage(), e);
            }
        }
        return isNewSession;
    }

    /**
     * Returns the first valid source with a prefix: "1_" plus IMEI, "2_" plus IMSI, "3_" plus
     * Android ID, otherwise "4_" plus the AutoShare device ID. The result is kept in
     * UmsConstants.autoshareAutoId, so later calls skip every lookup.
     */
    public static String getAutoId(Context context) {
        String autoId;

        // A null context gives "" without reading or filling the cache.
        if (context == null) {
            autoId = "";
        } else {
            autoId = UmsConstants.autoshareAutoId;
            if (autoId == null || "".equals(UmsConstants.autoshareAutoId)) {
                // 先取IMEI/MEID
                String imei = PhoneUtil.getIMEI(context);
                if (CommonUtil.isValidDeviceID(context, imei)) {
                    autoId = "1_" + imei;
                    UmsConstants.autoshareAutoId = autoId;
                    return autoId;
                }

                // 再取IMSI
                String imsi = PhoneUtil.getIMSI(context);
                if (CommonUtil.isValidDeviceID(context, imsi)) {
                    autoId = "2_" + imsi;
                    UmsConstants.autoshareAutoId = autoId;
                    return autoId;
                }

                // 取AndroidID
                String androidId = PhoneUtil.getAndroidId(context);
                if (CommonUtil.isValidDeviceID(context, androidId)) {
                    autoId = "3_" + androidId;
                    UmsConstants.autoshareAutoId = autoId;
                    return autoId;
                }

                // 取共享存储中的deviceId
                String sdId = AutoShare.readDeviceId();
                // This last source is not passed through isValidDeviceID. An empty read still
                // yields the non-empty "4_", which is cached for the rest of the process.
                autoId = "4_" + sdId;
                UmsConstants.autoshareAutoId = autoId;
            }
        }
        return autoId;
    }

    /**
     * 获取设备ID：先取手机设备号，不合法则取本地保存的deviceId，再取共享存储中的，都没有则随机生成
     *
     * @param context
     * @return
     */
    public static String getDeviceID(Context context) {
        String deviceId;

        if (context == null) {
            deviceId = "";
        } else {
            // A non-empty cached value short-circuits every lookup below for the life of the
            // process.
            deviceId = UmsConstants.autoshareDeviceid;
            if (deviceId == null || "".equals(UmsConstants.autoshareDeviceid)) {
                // 先取IMEI/MEID
                deviceId = PhoneUtil.getDeviceId(context);
                // A valid phone ID is cached only in memory; it is not written to SharedPrefUtil
                // or AutoShare.
                if (CommonUtil.isValidDeviceID(context, deviceId)) {
                    LogUtil.printLog("UMS_CommonUtil_getDeviceID", "deviceId by phone: " + deviceId);
                    UmsConstants.autoshareDeviceid = deviceId;
                } else {
                    // 取本地保存的deviceId
                    deviceId = SharedPrefUtil.getDeviceId(context);
                    // Nothing stored locally: adopt the AutoShare value, or generate one if that
                    // is empty too, then save it locally so later processes find it in
                    // SharedPrefUtil first.
                    if ("".equals(deviceId)) {
                        // 如果本地没有deviceId,则重新生成一个
                        deviceId = AutoShare.readDeviceId();
                        if ("".equals(deviceId)) {
                            deviceId = generateRandomDeviceID();
                            // AutoShare is written only when it was empty, so an existing shared
                            // ID is never overwritten.
                            AutoShare.writeDeviceId(context, deviceId);
                        }
                        SharedPrefUtil.putDeviceId(context, deviceId);
                        UmsConstants.autoshareDeviceid = deviceId;
                    } else {
                        // A local value exists. Back-fill AutoShare if it has none; when both
                        // exist and differ, the local value wins and AutoShare is left alone.
                        String devid = AutoShare.readDeviceId();
                        if ("".equals(devid)) {
                            AutoShare.writeDeviceId(context, deviceId);
                        }
                        UmsConstants.autoshareDeviceid = deviceId;
                    }
                }
            }
        }

        return deviceId;
    }

    /**
     * Follows the same layering and write-back rules as getDeviceID but has no phone source:
     * cache, SharedPrefUtil, AutoShare, then a random MD5-based value.
     */
    public static String getSubDeviceId(Context context) {
        String subDeviceId;

        if (context == null) {
            subDeviceId = "";
        } else {
            subDeviceId = UmsConstants.autoshareSubDeviceId;
            if (subDeviceId == null || "".equals(subDeviceId)) {
                subDeviceId = SharedPrefUtil.getSubDeviceId(context);
                if ("".equals(subDeviceId)) {
                    // 如果本地没有SubDeviceId,则重新生成一个
                    subDeviceId = AutoShare.readSubDeviceId();
                    if ("".equals(subDeviceId)) {
                        subDeviceId = generateRandomSubDeviceID();
                        AutoShare.writeSubDeviceId(context, subDeviceId);
                    }
                    SharedPrefUtil.putSubDeviceId(context, subDeviceId);
                    UmsConstants.autoshareSubDeviceId = subDeviceId;
                } else {
                    String subDevId = AutoShare.readSubDeviceId();
                    if ("".equals(subDevId)) {
                        AutoShare.writeSubDeviceId(context, subDeviceId);
                    }
                    UmsConstants.autoshareSubDeviceId = subDeviceId;
                }
            }
        }

        return subDeviceId;
    }

    public static String getThirdDeviceId(Context context) {
        String androidId = "";
        try {
            // Reads ANDROID_ID directly, with no caching and no isValidDeviceID check, unlike the
            // PhoneUtil path in getAutoId. Any exception, including one from a null context, is
            // caught and leaves "".
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {

        }
        // Caps the result at 32 characters; a 40-character value keeps its first 32.
        if (androidId != null && androidId.length() > 32)
            androidId = androidId.substring(0, 32);
        if (androidId == null)
            androidId = "";

        return androidId;
    }

    /**
     * 获取mac地址
     *
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context) {
        String macAddr;

        // Only the empty string means "not fetched yet", so a lookup that returns "" is repeated
        // on the next call.
        if ("".equals(UmsConstants.sMacAddress)) {
            macAddr = PhoneUtil.getLocalMacAddress(context);
            UmsConstants.sMacAddress = macAddr;
        } else {
            macAddr = UmsConstants.sMacAddress;
        }

        return macAddr;
    }

    /**
     * 保存sessionSaveTime
     *
     * @param context
     * @param sessionTime
     */
    public static void saveSessionTime(Context context, long sessionTime) {
        // Writing a newer time here extends the current session, because both new-session tests
        // measure elapsed time from this stored value.
        SharedPrefUtil.putSessionSaveTime(context, sessionTime);
    }

    public static String getAppKey(Context context) {
        String appKey = "";
        if (null == context) {
            return appKey;
        }

        try {
            appKey = PackageUtil.getAppKeyFromMeta(context);
            // A null from the meta lookup, a thrown exception, or a null context all end as "".
            if (null != appKey) {
                return appKey;
            } else {
                appKey = "";
            }
        } catch (Exception e) {
            LogUtil.printError("UMS_CommonUtil_getAppKey", "Exception: " + e.getMessage(), e);
        }
        return appKey;
    }

    public static String getChannelId(Context context) {
        String channelID = "";
        if (null == context) {
            return channelID;
        }

        try {
            channelID = SharedPrefUtil.getChannelId(context);
            // 如果不为空且不为0，则表示合法
            if (null != channelID && !"0".equals(channelID)) {
                return channelID;
            } else {
                channelID = "";
            }
            channelID = PackageUtil.getChannelIdFromMeta(context);
            if (null != channelID) {
                return channelID;
            } else {
                channelID = "";
            }
        } catch (Exception e) {
            LogUtil.printError("UMS_CommonUtil_getChannelId", "Exception: " + e.getMessage(), e);
        }
        return channelID;
    }

    public static String bindChannelId(Context context, String channelID) {
        // A bound value takes precedence over the meta value in getChannelId, except "0", which
        // makes getChannelId fall back to meta.
        return SharedPrefUtil.putChannelId(context, channelID);
    }

    public static String getSdkVersion(Context context) {
        String sdkVersion8Len = "";
        if (null == context) {
            return sdkVersion8Len;
        } else {
            // The context only selects between "" and this fixed literal; its contents are never
            // used.
            return "3.11.10.r1";
        }
    }

    public static String getAppVersion(Context context) {
        String appVersion = "";
        if (null == context) {
            return appVersion;
        } else {
            // A null context returns "" without calling PackageUtil.
            return PackageUtil.getAppVersion(context);
        }
    }

    /**
     * 过滤掉不合法的DeviceId
     *
     * @param deviceId
     * @return
     */
    public static boolean isValidDeviceID(Context context, String deviceId) {
        // Null and anything under 6 characters are rejected before any other test.
        if (null == deviceId || deviceId.length() < 6) {
            return false;
        }

        // Lowercasing makes "Unknown" and "UNKNOWN" fail, along with anything starting with
        // "undefine", such as "undefined".
        String lowerDeviceId = deviceId.toLowerCase(Locale.getDefault());
        if (lowerDeviceId.startsWith("undefine") || lowerDeviceId.equals("unknown")) {
            return false;
        }

        // Matches strings made only of zeros and at least three long. Because length 6 is already
        // required, every all-zero candidate fails, e.g. "000000", while "000001" passes.
        Pattern pattern = Pattern.compile("^0[0]+0$");
        Matcher matcher = pattern.matcher(deviceId);
        if (matcher.find()) {
            return false;
        }
        // Same rule for all-ones strings: "111111" fails and "111112" passes.
        pattern = Pattern.compile("^1[1]+1$");
        matcher = pattern.matcher(deviceId);
        if (matcher.find()) {
            return false;
        }

        // The blacklist is compared against the original, not lowercased, string.
        if (mBlackList.contains(deviceId)) {
            return false;
        }

        // When the stored black flag is set, every candidate fails regardless of content.
        // getAutoId then falls to its "4_" source and getDeviceID to stored or random IDs. The
        // context parameter is used only here.
        if (SharedPrefUtil.getIsBlack(context)) {
            return false;
        }

        return true;
    }

    /**
     * generateInfoID
     *
     * @return
     */
    public static String generateInfoId() {
        // Joins a random UUID and nanoTime with "_" and turns each dash into an underscore, giving
        // the shape xxxxxxxx_xxxx_xxxx_xxxx_xxxxxxxxxxxx_<nanoTime>; the literal "UUID" is kept if
        // anything throws.
        String infoId = "UUID";
        try {
            UUID uuid = UUID.randomUUID();
            long time = System.nanoTime();
            String rawString = uuid.toString() + "_" + String.valueOf(time);
            // The replace runs after concatenation, so the minus sign of a negative nanoTime also
            // becomes an underscore.
            infoId = rawString.replace("-", "_");
        } catch (Exception e) {
        }
        return infoId;
    }

    /**
     * 根据UUID生成一个随机设备ID
     *
     * @return
     */
    private static String generateRandomDeviceID() {
        String deviceId = "";
        try {
            UUID uuid = UUID.randomUUID();
            String rawString = uuid.toString();
            // A UUID string is 36 characters with four dashes, so the ID is 36 characters with
            // four underscores.
            deviceId = rawString.replace("-", "_");
            LogUtil.printLog("UMS_CommonUtil_generateRandomDeviceID", "new deviceId: " + deviceId);
        } catch (Exception e) {
            LogUtil.printError("UMS_CommonUtil_generateRandomDeviceID", "UUID Exception: " + e.getMessage(), e);
            // Any exception replaces the ID with the literal "UUID", which getDeviceID then stores
            // like any other value.
            deviceId = "UUID";
        }
        return deviceId;
    }

    /**
     * 根据UUID和时间生成一个MD5形式的随机SubDeviceId
     *
     * @return
     */
    private static String generateRandomSubDeviceID() {
        String deviceId = "";
        try {
            UUID uuid = UUID.randomUUID();
            String rawString = uuid.toString();
            long time = System.currentTimeMillis();
            // Appends wall-clock millis and then nanoTime to the UUID before hashing, so the input
            // differs even between calls in the same millisecond.
            rawString += "_" + time;
            try {
                long nanoTime = System.nanoTime();
                rawString += "_" + String.valueOf(nanoTime);
            } catch (Exception e) {
                rawString += "_nano";
            }
            // The combined string goes through MD5Utility.md5Appkey, and its output is stored as
            // the sub-device ID once dashes are replaced.
            rawString = MD5Utility.md5Appkey(rawString);
            deviceId = rawString.replace("-", "_");
            LogUtil.printLog("UMS_CommonUtil_generateRandomSubDeviceID", "new subdeviceId: " + deviceId);
        } catch (Exception e) {
            LogUtil.printError("UMS_CommonUtil_generateRandomSubDeviceID", "UUID Exception: " + e.getMessage(), e);
            deviceId = "UUID";
        }
        return deviceId;
    }

    private static String generateSessionID(Context context) throws ParseException {
        String sessionId;
        // Can run the whole getDeviceID chain, including writes to SharedPrefUtil and AutoShare,
        // when no device ID is cached yet.
        String deviceId = getDeviceID(context);
        if (deviceId == null || "".equals(deviceId)) {
            // An empty or null device ID becomes the text "null", so hashing still proceeds.
            deviceId = "null";
        }
        String dateStr = TimeUtil.getSessionFormatTime();
        String timeStr = String.valueOf(System.nanoTime());
        String tempStr = deviceId + "_" + dateStr + "_" + timeStr;
        // The hash input is device ID, formatted session time and nanoTime joined by "_"; the
        // ParseException in the signature propagates to both callers, which log it.
        sessionId = MD5Utility.md5Appkey(tempStr);
        // The ID is stored before the time. Both writes are needed: getSessionID reads the ID and
        // the new-session tests read the time.
        SharedPrefUtil.putSessionId(context, sessionId);
        saveSessionTime(context, System.currentTimeMillis());
        LogUtil.printLog("UMS_CommonUtil_generateSession", "new session id: " + sessionId);
        return sessionId;
    }
}
