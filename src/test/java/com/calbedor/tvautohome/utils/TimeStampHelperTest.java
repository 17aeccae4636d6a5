/*
 * Tests TimeStampHelper's server time, which is device seconds plus an offset stored through
 * SpHelper, with StandInServer's clock set 3600 s ahead through time.skew. getTimeStamp answers at
 * once from the stored offset and fetches a new one for later calls. getServerTimeStamp blocks, so
 * serverTimeStamp runs it on a thread and polls. Deltas of 1 or 2 s allow for the clock ticking
 * between reads.
 */
package com.calbedor.tvautohome.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.common.SpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Server time (timestamp.ashx) as device time plus the stored offset.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeStampHelperTest {
    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        StandInServer.setting("time.skew", "3600");
    }

    private static long deviceSeconds() {
        // Seconds, the unit the helper returns.
        return System.currentTimeMillis() / 1000;
    }

    /** getServerTimeStamp blocks its caller until the reply, so it runs off the main thread. */
    private static long serverTimeStamp() {
        AtomicReference<String> result = new AtomicReference<>();
        // Running on another thread lets Host.idleUntil keep the main looper moving while the call
        // waits for its reply.
        new Thread(() -> result.set(TimeStampHelper.getServerTimeStamp())).start();
        assertTrue(Host.idleUntil(() -> result.get() != null, 30000));
        return Long.parseLong(result.get());
    }

    @Test
    public void firstCallAnswersDeviceTimeAndFetchesTheOffsetForLaterCalls() {
        // With no offset stored yet, the answer is plain device time.
        assertEquals(deviceSeconds(), Long.parseLong(TimeStampHelper.getTimeStamp()), 1);
        // The wait lasts until the fetched offset has been stored.
        assertTrue(Host.idleUntil(SpHelper::containsClubSubTimeStamp, 15000));
        assertEquals(deviceSeconds() + 3600, Long.parseLong(TimeStampHelper.getTimeStamp()), 2);
    }

    @Test
    public void forcedUpdateReplacesTheOffsetAndAFailedOneKeepsIt() {
        // A stored offset of -100 is answered at once: device seconds minus 100.
        SpHelper.commitClubSubTimeStamp(-100);
        assertEquals(deviceSeconds() - 100, Long.parseLong(TimeStampHelper.getTimeStamp()), 1);
        // The forced fetch replaces -100 with the server's 3600.
        assertEquals(deviceSeconds() + 3600, serverTimeStamp(), 2);

        StandInServer.setting("time.skew", "0");
        StandInServer.setting("fault:timestamp.ashx", "status500:50");
        // The skew is now 0, but the fetch fails, so 3600 is kept rather than replaced with 0.
        assertEquals(deviceSeconds() + 3600, serverTimeStamp(), 2);
    }
}
