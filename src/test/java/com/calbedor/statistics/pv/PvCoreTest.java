package com.calbedor.statistics.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.calbedor.host.Host;
import com.calbedor.main.me.PvPageActivity;
import com.calbedor.standin.StandInServer;
import com.calbedor.statistics.pv.db.PvTable;
import com.calbedor.statistics.pv.entity.PvDbEntity;
import com.calbedor.statistics.pv.entity.PvEntity;
import com.calbedor.statistics.pv.utils.SpUtil;
import com.calbedor.ums.UmsAgentTest;
import com.calbedor.ums.common.UmsConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The PV rules synced from the rules server into the database, and counted on a woven page. */
@RunWith(RobolectricTestRunner.class)
public class PvCoreTest {
    /**
     * A fragment matched against the received log to find rule requests.
     */
    private static final String RULES = "pv.example/common/pv/pvList";
    private static final String PAGE = PvPageActivity.class.getName();
    private Application context;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        StandInServer.clearReceived();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The count covers every rule request since setUp, so a second sync within one test passes 2.
     * The final 300 ms wait, whose condition never holds, lets work queued after the sync run
     * before asserting.
     */
    private void initAndAwaitSync(int requests) {
        PvCore.init(context, false);
        assertTrue(Host.idleUntil(() -> StandInServer.received(RULES).size() == requests
                && PvCore.getPvEventMap() != null && !SpUtil.getSyncData_Timestamp().equals(PvConfig.Default_TimeStamp), 10000));
        Host.idleUntil(() -> false, 300);
    }

    /**
     * Builds a rule for PvPageActivity with the page name ArticlePage and an empty URL; its
     * expression decides which launch arguments match it.
     */
    private static PvDbEntity rule(int id, String expression, String eventId) {
        PvDbEntity rule = new PvDbEntity();
        rule.setId(id);
        rule.setClassName(PAGE);
        rule.setEventId(eventId);
        rule.setPageName("ArticlePage");
        rule.setExpression(expression);
        rule.setUrl("");
        return rule;
    }

    @Test
    public void rulesAreSyncedIntoTheDatabaseThenOnlyTheirChangesAreAsked() {
        initAndAwaitSync(1);
        Map<String, String> first = StandInServer.received(RULES).get(0);
        // The first sync sends PvConfig.Default_TimeStamp in its query.
        assertTrue(first.get("query"), first.get("query").contains("timestamp=" + PvConfig.Default_TimeStamp));
        PvEntity video = PvTable.getAllPvEntity(context).get("com.calbedor.tvautohome.videolist.VideoListActivity").get(0);
        assertEquals("tv_video_list", video.getEventId());
        // The timestamp stored by the sync is the one the next sync must send.
        assertEquals("1490500000000", SpUtil.getSyncData_Timestamp());

        // Marks the PictureListActivity rule with isDel. After the second sync that class has no
        // entry and the map holds 2 classes.
        PvDbEntity gone = rule(2, "", "");
        gone.setClassName("com.calbedor.tvautohome.picturelist.PictureListActivity");
        gone.setIsDel(1);
        assertTrue(PvTable.addPvRule(context, new ArrayList<>(Arrays.asList(gone))));
        initAndAwaitSync(2);
        assertTrue(StandInServer.received(RULES).get(1).get("query").contains("timestamp=1490500000000"));
        assertEquals(null, PvCore.getPvEventMap().get("com.calbedor.tvautohome.picturelist.PictureListActivity"));
        assertEquals(2, PvCore.getPvEventMap().size());
    }

    @Test
    public void aPageIsMatchedToItsRuleByItsArgumentsAndCountedWhileShown() throws Exception {
        initAndAwaitSync(1);
        // Adds two rules for the same page: 101 with an empty expression and 102 requiring id=\d+.
        // Clearing the event map makes the page read the rules back, and the assertions then find
        // them.
        assertTrue(PvTable.addPvRule(context, new ArrayList<>(Arrays.asList(rule(101, "", "me_page_other"), rule(102, "id=\\d+", "me_article")))));
        PvCore.setPvEventMap(null);

        // Launched with id 5, the page matches rule 102. Its entity is a separate object from the
        // map's, whose params stay "{}".
        ActivityController<PvPageActivity> shown = Robolectric.buildActivity(PvPageActivity.class,
                new Intent(context, PvPageActivity.class).putExtra("id", 5)).setup();
        PvPageActivity page = shown.get();
        assertTrue(Host.idleUntil(() -> page.getPvEntity() != null && page.getPvEntity().isStarted(), 10000));
        assertEquals("me_article", page.getPvEntity().getEventId());
        assertNotSame(PvCore.getPvEventMap().get(PAGE).get(1), page.getPvEntity());
        assertEquals("{}", PvCore.getPvEventMap().get(PAGE).get(1).getParamsMap().toString());

        // Pausing sends the event to UmsAgent with the rule's page name as activity and a
        // cust_argv of source home.
        shown.pause();
        JSONObject pv = UmsAgentTest.awaitEvent("me_article");
        assertEquals("ArticlePage", pv.getString(UmsConstants.activity));
        assertEquals("{\"source\":\"home\"}", pv.getString(UmsConstants.cust_argv));
        assertTrue(page.getPvEntity().isPaused());

        // The id "x" fails \d+, so the rule with the empty expression, me_page_other, is the one
        // matched.
        PvPageActivity other = Robolectric.buildActivity(PvPageActivity.class,
                new Intent(context, PvPageActivity.class).putExtra("id", "x")).setup().get();
        assertTrue(Host.idleUntil(() -> other.getPvEntity() != null, 10000));
        assertEquals("me_page_other", other.getPvEntity().getEventId());
    }
}
