/*
 * Tests AllVideoServlet, which builds one video page from three channels, by collecting the ids of
 * each delivered list into pages. setUp calls resetLastId because the per-channel cursors live in
 * the static lastIdMap and outlive any single servlet. load makes a new servlet for each call,
 * checks that ifLoading is set while the request runs and cleared afterwards, and returns the page
 * that call delivered. The tests check the order of ids, each channel's cursor, a failed channel,
 * and a second request on the same servlet.
 */
package com.calbedor.tvautohome.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.video.NewsEntity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The "all" video channel: the original (23), demo (21) and self-test (34) channels interleaved.
 */
@RunWith(RobolectricTestRunner.class)
public class AllVideoServletTest {
    /**
     * Pages from every servlet in a test land here in delivery order.
     */
    private final List<List<Integer>> pages = new ArrayList<>();

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        AllVideoServlet.resetLastId();
    }

    /** A servlet asking 3 per channel, whose pages go to pages. */
    private AllVideoServlet servlet() {
        AllVideoServlet servlet = new AllVideoServlet(RuntimeEnvironment.getApplication(), list -> {
            List<Integer> ids = new ArrayList<>();
            for (NewsEntity entity : list) ids.add(entity.getId());
            pages.add(ids);
        });
        // With 3 per channel, a full page holds 9 ids.
        servlet.setTotalSize(3);
        return servlet;
    }

    /** One page of 3 per channel, by a new servlet as each caller makes one. */
    private List<Integer> load() {
        // before is the index the new page will land at, so older pages are skipped.
        int before = pages.size();
        AllVideoServlet servlet = servlet();
        servlet.requestData();
        assertTrue(servlet.ifLoading);
        assertTrue(Host.idleUntil(() -> pages.size() > before, 20000));
        assertFalse(servlet.ifLoading);
        return pages.get(before);
    }

    @Test
    public void threeChannelsAreInterleavedAndEachContinuesFromItsOwnCursor() {
        // Three ids come from each channel in turn: 1024 to 1022, then 1018 to 1016, then 1012 to
        // 1010.
        assertEquals(Arrays.asList(1024, 1023, 1022, 1018, 1017, 1016, 1012, 1011, 1010), load());
        // The ZICE channel's cursor is the last id it delivered, 1010.
        assertEquals("1010", AllVideoServlet.lastIdMap.get(AllVideoServlet.TAB_VALUE_ZICE));
        // The latest MobclickAgent event records the request time of the all-channels tab.
        assertTrue(MobclickAgent.EVENTS.get(MobclickAgent.EVENTS.size() - 1).startsWith("allTagRequestTime:"));
        // A new servlet picks up the stored cursors, and only three ids arrive.
        assertEquals(Arrays.asList(1006, 1005, 1004), load());
    }

    @Test
    public void aFailedChannelLeavesItOutAndKeepsItsCursor() {
        // Requests matching vt34 now fail with status 500.
        StandInServer.setting("fault:vt34", "status500:50");
        // Only the other two channels answer, so the page holds 6 ids instead of 9.
        assertEquals(Arrays.asList(1024, 1023, 1018, 1017, 1012, 1011), load());
        // The failed channel's cursor stays at "0" rather than moving on.
        assertEquals("0", AllVideoServlet.lastIdMap.get(AllVideoServlet.TAB_VALUE_ZICE));
    }

    @Test
    public void theSameServletsNextPageHoldsOnlyThatPageDeliveredOnce() {
        AllVideoServlet servlet = servlet();
        servlet.requestData();
        assertTrue(Host.idleUntil(() -> !servlet.ifLoading, 20000));
        servlet.requestData();
        assertTrue(Host.idleUntil(() -> !servlet.ifLoading, 20000));
        Host.idleUntil(() -> pages.size() > 3, 1000); // a further delivery would land by then
        // Exactly two pages arrive, and the second holds only the new ids, not the first page
        // again.
        assertEquals(Arrays.asList(Arrays.asList(1024, 1023, 1022, 1018, 1017, 1016, 1012, 1011, 1010), Arrays.asList(1006, 1005, 1004)), pages);
    }
}
