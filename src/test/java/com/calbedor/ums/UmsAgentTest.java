/*
 * Drives UmsAgent and its helpers and checks the JSON records that StandInServer receives at the
 * /app_log_upload path. Each upload body is a JSON object holding arrays keyed by record type,
 * such as eventInfo, clientData and activityInfo. uploaded flattens these arrays in arrival order,
 * and awaitEvent polls until a record with a given event id appears. setUp clears the server's
 * settings and received requests before each test, so counts start at zero and any fault a test
 * sets does not outlive it.
 */
package com.calbedor.ums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.ums.common.AutoShare;
import com.calbedor.ums.common.CacheUtil;
import com.calbedor.ums.common.CommonUtil;
import com.calbedor.ums.common.SharedPrefUtil;
import com.calbedor.ums.common.UmsConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The UMS agent's records, as the upload endpoint receives them. */
@RunWith(RobolectricTestRunner.class)
public class UmsAgentTest {
    /**
     * Assigned anew in setUp from Robolectric's application for each test.
     */
    private Application context;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        StandInServer.clearReceived();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the one-entry maps the agent takes as content and custom arguments; the tests expect
     * each to be posted as a JSON string, such as {"article_id":"42"}.
     */
    static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Every record of the type uploaded so far, in order. */
    static List<JSONObject> uploaded(String type) {
        List<JSONObject> records = new ArrayList<>();
        for (Map<String, String> request : StandInServer.received("/app_log_upload")) {
            try {
                // A body without the requested array adds nothing, while a body that is not JSON
                // fails the test with the body as its message.
                JSONArray array = new JSONObject(request.get("body")).optJSONArray(type);
                for (int i = 0; array != null && i < array.length(); i++) records.add(array.getJSONObject(i));
            } catch (Exception e) {
                throw new AssertionError(request.get("body"), e);
            }
        }
        return records;
    }

    public static JSONObject awaitEvent(String eventId) {
        // The wait's result is ignored; the assertion below fails and names the event id if
        // nothing arrived within ten seconds.
        Host.idleUntil(() -> findEvent(eventId) != null, 10000);
        JSONObject record = findEvent(eventId);
        assertTrue("no record of " + eventId, record != null);
        return record;
    }

    private static JSONObject findEvent(String eventId) {
        for (JSONObject record : uploaded("eventInfo")) {
            // Matches on the eventid field alone, so when several records share an id, the first
            // in upload order is returned.
            if (eventId.equals(record.optString(UmsConstants.eventid))) return record;
        }
        return null;
    }

    @Test
    public void aPageViewIsPostedAtItsEndWithItsContentsAndArguments() throws Exception {
        UmsAgent.postPVBegin(context, "tv_article", "ArticlePage", map("article_id", "42"), map("from", "home"));
        UmsAgent.postPVEnd(context, "tv_article", "ArticlePage");

        // The page view only shows up after postPVEnd, and it carries both its start and end
        // times.
        JSONObject pv = awaitEvent("tv_article");
        assertEquals("pvlog", pv.getString(UmsConstants.logcategory));
        assertEquals("ArticlePage", pv.getString(UmsConstants.activity));
        assertEquals("{\"article_id\":\"42\"}", pv.getString(UmsConstants.content_id));
        assertEquals("{\"from\":\"home\"}", pv.getString(UmsConstants.cust_argv));
        assertTrue(pv.has(UmsConstants.starttime) && pv.has(UmsConstants.endtime));
        assertEquals(CommonUtil.getDeviceID(context), pv.getString(UmsConstants.deviceid));
        // Takes the first request received since setUp cleared the list, which is the one that
        // carried this page view.
        assertTrue(StandInServer.received("/app_log_upload").get(0).get("query").contains("sdk_version=3.11.10.r1"));
        assertTrue(StandInServer.received("/app_log_upload").get(0).get("url").startsWith("https://upload.example/"));
    }

    @Test
    public void aViewThatCannotBeSentIsCachedAndUploadedLater() throws Exception {
        // With the server answering 500 the record can't be delivered, and the test expects it to
        // end up in the cache files that cached() reads.
        StandInServer.setting("fault:/app_log_upload", "status500");
        UmsAgent.postPVBegin(context, "tv_offline", "ListPage", new HashMap<String, String>(), null);
        UmsAgent.postPVEnd(context, "tv_offline", "ListPage");
        Host.idleUntil(() -> cached().contains("tv_offline"), 10000);
        assertTrue(cached().contains("tv_offline"));
        // Clearing the received list means awaitEvent below can only find the record in the new
        // upload made from the cache.
        StandInServer.clearReceived();

        long before = System.currentTimeMillis();
        UmsAgent.uploadLog(context);
        awaitEvent("tv_offline");
        // Once the cached record is delivered, the cache files are expected to be gone, and
        // sLastUploadTime is expected to be no earlier than the call.
        Host.idleUntil(() -> CacheUtil.getCacheFiles(context).isEmpty(), 5000);
        assertEquals("[]", CacheUtil.getCacheFiles(context).toString());
        assertTrue(UmsAgent.sLastUploadTime >= before);
    }

    private String cached() {
        StringBuilder all = new StringBuilder();
        // Joins every cache file's contents so that a plain substring check finds the event id;
        // the fresh one-element int array passed on each read is discarded.
        for (String file : CacheUtil.getCacheFiles(context)) all.append(CacheUtil.readCache(context, file, new int[1]));
        return all.toString();
    }

    @Test
    public void aClickNamesThePageItWasOnAndTheNextPageNamesTheClick() throws Exception {
        UmsAgent.postPVBegin(context, "tv_home", "HomePage", new HashMap<String, String>(), null);
        // The click comes while HomePage's view is open, so it is expected to name tv_home as its
        // referring page view.
        UmsAgent.postEvent(context, "tv_tile_click", "HomePage", map("video_id", "7"), null);
        UmsAgent.postPVBegin(context, "tv_video", "VideoPage", new HashMap<String, String>(), null);
        UmsAgent.postPVEnd(context, "tv_video", "VideoPage");

        JSONObject click = awaitEvent("tv_tile_click");
        assertEquals("clicklog", click.getString(UmsConstants.logcategory));
        assertEquals("tv_home", click.getString(UmsConstants.ref_pv_event_id));
        assertEquals("{\"video_id\":\"7\"}", click.getString(UmsConstants.content_id));
        JSONObject pv = awaitEvent("tv_video");
        // The next page view names the click before it, both by event id and by the click's own
        // message id, and still names the earlier page view.
        assertEquals("tv_tile_click", pv.getString(UmsConstants.ref_click_event_id));
        assertEquals("tv_home", pv.getString(UmsConstants.ref_pv_event_id));
        assertEquals(click.getString(UmsConstants.messageid), pv.getString(UmsConstants.ref_click_message_id));
    }

    @Test
    public void aDurationEventIsPostedWhenItEndsAndOnlyOnce() throws Exception {
        UmsAgent.postEventBegin(context, "tv_play", "PlayerPage", map("video_id", "7"), map("quality", "hd"));
        // The session id read right after the begin is the one the duration record must carry.
        String begun = CommonUtil.getSessionID(context);
        UmsAgent.postEventEnd(context, "tv_play", "PlayerPage");
        // A second end for the same event is expected to send nothing; the sleep below gives any
        // late duplicate time to arrive before the count.
        UmsAgent.postEventEnd(context, "tv_play", "PlayerPage");

        JSONObject duration = awaitEvent("tv_play");
        assertEquals("timelog", duration.getString(UmsConstants.logcategory));
        assertEquals("{\"quality\":\"hd\"}", duration.getString(UmsConstants.cust_argv));
        // Start and end times are compared as strings, which orders them correctly only if both
        // share one fixed-width format.
        assertTrue(duration.getString(UmsConstants.starttime).compareTo(duration.getString(UmsConstants.endtime)) <= 0);
        assertEquals(begun, duration.getString(UmsConstants.sessionid));
        Thread.sleep(300);
        assertEquals(1, uploaded("eventInfo").size());
    }

    @Test
    public void aSessionStartsAnewAfterThirtySecondsAway() throws Exception {
        // A sticky battery broadcast of level 40 on a scale of 50 is what the client record later
        // reports as electricity "80", that is 40 × 100 / 50.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Activity page = Robolectric.buildActivity(Activity.class).get();
        UmsAgent.onResume(page);
        // The first resume opens a session and posts one clientData record. The pause and resume
        // straight after stay in that session, so the count stays at 1 while the two pauses yield
        // two activityInfo records.
        Host.idleUntil(() -> uploaded("clientData").size() == 1, 10000);
        UmsAgent.onPause(page);
        UmsAgent.onResume(page);
        UmsAgent.onPause(page);
        Host.idleUntil(() -> uploaded("activityInfo").size() == 2, 10000);
        assertEquals(1, uploaded("clientData").size());

        // Back-dating the session save time by 30 seconds makes the next resume count as a return
        // after that long away. That starts a new session with a new id and a second clientData
        // record.
        SharedPrefUtil.putSessionSaveTime(context, System.currentTimeMillis() - 30000);
        UmsAgent.onResume(page);
        Host.idleUntil(() -> uploaded("clientData").size() == 2, 10000);
        List<JSONObject> clients = uploaded("clientData");
        assertEquals(2, clients.size());
        assertNotEquals(clients.get(0).getString(UmsConstants.sessionid), clients.get(1).getString(UmsConstants.sessionid));
        assertEquals("80", clients.get(0).getString(UmsConstants.electricity));
        JSONObject dwell = uploaded("activityInfo").get(0);
        assertEquals("Activity", dwell.getString(UmsConstants.activity));
        // The first dwell record belongs to the first session.
        assertEquals(clients.get(0).getString(UmsConstants.sessionid), dwell.getString(UmsConstants.sessionid));
    }

    @Test
    public void theDeviceIdIsTheStoredOneElseOneGeneratedAndKeptInBothStores() {
        // With external storage mounted, the generated id can be written to the shared store that
        // AutoShare reads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the in-memory copy before each call makes getDeviceID look in the stores.
        UmsConstants.autoshareDeviceid = "";
        String generated = CommonUtil.getDeviceID(context);
        // The generated id has a UUID's 8-4-4-4-12 hex shape, with underscores in place of
        // hyphens.
        assertTrue(generated, generated.matches("[0-9a-f]{8}(_[0-9a-f]{4}){3}_[0-9a-f]{12}"));
        assertEquals(generated, SharedPrefUtil.getDeviceId(context));
        assertEquals(generated, AutoShare.readDeviceId());

        // With the preference store emptied, the id still comes back from the shared store and is
        // written back into the preferences.
        UmsConstants.autoshareDeviceid = "";
        SharedPrefUtil.putDeviceId(context, "");
        assertEquals(generated, CommonUtil.getDeviceID(context));
        assertEquals(generated, SharedPrefUtil.getDeviceId(context));

        UmsConstants.autoshareDeviceid = "";
        // A value in the preference store wins over the one in the shared store.
        SharedPrefUtil.putDeviceId(context, "kept_device_id");
        assertEquals("kept_device_id", CommonUtil.getDeviceID(context));
    }
}
