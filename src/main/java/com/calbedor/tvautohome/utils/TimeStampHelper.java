/*
 * Keeps a server-minus-device clock offset in SpHelper so that Unix timestamps in seconds follow
 * server time, and refreshes it through GetServerTimeStampServant. getTimeStamp reads the offset,
 * and requestServerTimeStamp stores it when a reply arrives, optionally blocking the caller until
 * then. It also records the current and previous app startup times in milliseconds.
 */
package com.calbedor.tvautohome.utils;

import android.os.SystemClock;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.tvautohome.common.SpHelper;
import com.calbedor.tvautohome.live.GetServerTimeStampServant;

public class TimeStampHelper {

    public static final String TAG = TimeStampHelper.class.getSimpleName();

    private static final String LAST_STARTUP_TIME = "last_startup_time";
    private static final String CURR_STARTUP_TIME = "curr_startup_time";

    /**
     * 获取服务器时间戳（最好在后台线程执行）
     */
    public static String getTimeStamp() {
        long sub = SpHelper.getClubSubTimeStamp(0);
        String timeStamp = "";

		// Whether an offset is stored decides the path, not its value, so a stored offset of 0 is
		// still applied. Example: offset 30 and device seconds 2000 give "2030". With no offset
		// stored, device time is returned and a non-blocking refresh is started for later calls.
		if (SpHelper.containsClubSubTimeStamp()) {
            long newTime = System.currentTimeMillis() / 1000 + sub;
			timeStamp = newTime + "";
		} else {
			timeStamp = System.currentTimeMillis() / 1000 + "";
            requestServerTimeStamp(false);// 开启服务获取最新时间戳
		}
        return timeStamp;
    }

    /**
     * 更新同步时间戳
     */
    public static void updateTimeStamp() {
        requestServerTimeStamp(false);
    }

    /**
     * 强制同步更新一下，请在后台线程中使用
     */
    public static String getServerTimeStamp() {
        // If the request fails or times out, no offset is stored. The result then falls back to
        // device time and starts another refresh.
        requestServerTimeStamp(true);
        return getTimeStamp();
    }

    /**
     * When isBlocked is true, the caller waits on lock until a callback has run or 20 s pass. An
     * interrupt only logs and returns.
     */
    private static void requestServerTimeStamp(boolean isBlocked) {
        final Object lock = new Object();
        // The array lets the callback mark completion from inside the anonymous class. Checking it
        // before waiting avoids a 20 s wait when the callback has already run.
        final boolean[] done = new boolean[1];
        GetServerTimeStampServant servant = new GetServerTimeStampServant();
        servant.getServerTimeStamp(new ResponseListener<String>() {

            @Override
            public void onReceiveData(String result, EDataFrom dataFrom, Object tag) {
                try {
                    // Only a 10-character reply, in seconds, is used. Anything else leaves the
                    // stored values unchanged but still releases a waiting caller. Example: a
                    // server 30 s ahead of the device gives an offset of 30.
                    if (result != null && result.length() == 10) {
                        long timeStamp = System.currentTimeMillis() / 1000;
                        long serverTime = Long.parseLong(result);
                        long subresult = serverTime - timeStamp;
                        SpHelper.commitClubSubTimeStamp(subresult);
                        SpHelper.setServerTimeStamp(serverTime);
                        SpHelper.setBootTimeStamp(SystemClock.elapsedRealtime());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (isBlocked) {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notify();
                    }
                }
            }

            @Override
            public void onFailure(AHError error, Object tag) {
                super.onFailure(error, tag);
                // On failure, device time is recorded as the server time, but the offset is left
                // as it was.
                long timeStamp = System.currentTimeMillis() / 1000;
                SpHelper.setServerTimeStamp(timeStamp);
                SpHelper.setBootTimeStamp(SystemClock.elapsedRealtime());
                if (isBlocked) {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notify();
                    }
                }
            }
        });
        if (isBlocked) {
            synchronized (lock) {
                try {
                    if (!done[0]) lock.wait(20 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 每次启动时需要更新启动时间
     */
    public static void updateStartupTime() {
        // Moves the previous current time into the last slot before overwriting it. On first
        // launch, last becomes -1.
        long lastStartupTime = SpHelper.getLong(CURR_STARTUP_TIME, -1);
        SpHelper.commitLong(LAST_STARTUP_TIME, lastStartupTime);
        long currStartupTime = System.currentTimeMillis();
        SpHelper.commitLong(CURR_STARTUP_TIME, currStartupTime);
    }

    /**
     * 获取上一次启动时间
     */
    public static long getLastStartupTime() {
        // Returns -1 when no startup has been recorded.
        return SpHelper.getLong(LAST_STARTUP_TIME, -1);
    }

    /**
     * 获取当前启动时间
     */
    public static long getCurrStartupTime() {
        return SpHelper.getLong(CURR_STARTUP_TIME, -1);
    }
}
