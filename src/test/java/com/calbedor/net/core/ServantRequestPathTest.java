/*
 * Drives real servants through the request path against StandInServer. The server's settings arm
 * replies and faults per endpoint, and its received log keeps each request's headers and query.
 * Each test arms its settings, starts a request with a RecordingListener, and waits in await for
 * the expected number of deliveries before asserting. The tests cover a typed result and the
 * thread it arrives on, the read-cache policies on a failing reply and with a seeded AHCache
 * entry, data the parser rejects, the cache row VideoUrlServant writes, and reuse after cancel().
 */
package com.calbedor.net.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.host.Host;
import com.calbedor.net.cache.AHCache;
import com.calbedor.net.error.EErrorFrom;
import com.calbedor.net.error.EErrorType;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.constants.NetConstant;
import com.calbedor.tvautohome.video.NewsDataResult;
import com.calbedor.tvautohome.video.VideoCheckEntity;
import com.calbedor.tvautohome.video.VideoCheckServant;
import com.calbedor.tvautohome.video.VideoServant;
import com.calbedor.tvautohome.videoplay.VideoDetailEntity;
import com.calbedor.tvautohome.videoplay.VideoUrlServant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The servants' request path: BaseServant -> AHBaseServant -> AHRequestQueue -> the Volley
 * stand-in -> AHRequest -> parse -> the listener, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServantRequestPathTest {
    /** A videolist page as VideoServant parses it, to seed the cache with. */
    private static final String CACHED_PAGE = "{\"returncode\":0,\"message\":\"\",\"result\":{\"rowcount\":1,\"list\":["
            + "{\"id\":7,\"indexdetail\":\"\",\"title\":\"cached\",\"type\":\"v\",\"smallimg\":\"\",\"time\":\"\","
            + "\"replycount\":\"0\",\"playcount\":\"0\"}]}}";

    /**
     * Settings and the received log are cleared before each test, so a fault or request count from
     * an earlier test does not carry into this one.
     */
    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        StandInServer.clearReceived();
    }

    /**
     * Polls through Host.idleUntil for up to 20 s until calls() reaches the count. A test
     * expecting one failure therefore waits for onFailure(AHError), not for the int-code overload.
     */
    private static <T> void await(RecordingListener<T> listener, int calls) {
        assertTrue("no delivery", Host.idleUntil(() -> listener.calls() >= calls, 20000));
    }

    /**
     * Fixed arguments keep the request the same across tests, so only the read-cache policy
     * differs.
     */
    private static VideoServant videoServant(AHBaseServant.ReadCachePolicy policy) {
        return new VideoServant(RuntimeEnvironment.getApplication(), "23", "20", "0", policy, false);
    }

    @Test
    public void servantTypedResultReachesListenerOnMainThread() {
        // With tvswitch.isok at 0, the reply's isok is expected back as 0 in the parsed entity.
        StandInServer.setting("tvswitch.isok", "0");
        RecordingListener<VideoCheckEntity> listener = new RecordingListener<>();
        new VideoCheckServant().getVideoCheckInfo(listener);
        await(listener, 1);
        assertEquals(0, listener.data.get(0).getResult().getIsok());
        assertEquals(EDataFrom.FromNet, listener.from.get(0));
        // False means every recorded delivery ran on the main looper.
        assertFalse(listener.offMainThread);
        assertEquals(NetConstant.USER_AGENT, StandInServer.received("tvswitch.ashx").get(0).get("header:user-agent"));
    }

    @Test
    public void netPoliciesReportAFailedReplyOrFallBackToTheCache() {
        // Every videolist request fails with 404 here. ReadNetOnly reports it as a NET_ERROR /
        // NET_STATUS_ERROR AHError and also through the int-code overload, so one reply fills both
        // errors and codes.
        StandInServer.setting("fault:videolist", "status404");
        RecordingListener<NewsDataResult> netOnly = new RecordingListener<>();
        videoServant(AHBaseServant.ReadCachePolicy.ReadNetOnly).getVideoList(netOnly);
        await(netOnly, 1);
        assertEquals(EErrorFrom.NET_ERROR, netOnly.errors.get(0).errorFrom);
        assertEquals(EErrorType.NET_STATUS_ERROR, netOnly.errors.get(0).errorType);
        assertEquals(404, netOnly.errors.get(0).errorcode);
        assertEquals(Integer.valueOf(404), netOnly.codes.get(0));

        // With no cache, the network pass of ReadCacheIfFailThenNet is tried once and its failure reported.
        StandInServer.setting("fault:videolist", "status404:5");
        RecordingListener<NewsDataResult> cacheFirst = new RecordingListener<>();
        videoServant(AHBaseServant.ReadCachePolicy.ReadCacheIfFailThenNet).getVideoList(cacheFirst);
        await(cacheFirst, 1);
        assertEquals(EErrorType.NET_STATUS_ERROR, cacheFirst.errors.get(0).errorType);
        assertTrue(cacheFirst.data.isEmpty());

        // Seeds the cache entry the servant reads for this page, with a lifetime of 600. A
        // FromCache delivery with no error then shows that NetIfFailThenReadCache answers from
        // that entry without reporting the net failure.
        AHCache.writeCache("VideoRequest231", CACHED_PAGE, 600);
        RecordingListener<NewsDataResult> fallback = new RecordingListener<>();
        videoServant(AHBaseServant.ReadCachePolicy.NetIfFailThenReadCache).getVideoList(fallback);
        await(fallback, 1);
        assertTrue(fallback.errors.isEmpty());
        assertEquals(EDataFrom.FromCache, fallback.from.get(0));
        assertEquals("cached", fallback.data.get(0).newlist.getResourceList().get(0).getTitle());
    }

    @Test
    public void readCacheAndNetDeliversTheCacheThenTheNet() {
        // Two deliveries are awaited: the seeded page comes first, then the net reply, whose first
        // title differs from the seeded "cached".
        AHCache.writeCache("VideoRequest231", CACHED_PAGE, 600);
        RecordingListener<NewsDataResult> listener = new RecordingListener<>();
        videoServant(AHBaseServant.ReadCachePolicy.ReadCacheAndNet).getVideoList(listener);
        await(listener, 2);
        assertEquals(EDataFrom.FromCache, listener.from.get(0));
        assertEquals("cached", listener.data.get(0).newlist.getResourceList().get(0).getTitle());
        assertEquals(EDataFrom.FromNet, listener.from.get(1));
        assertFalse("cached".equals(listener.data.get(1).newlist.getResourceList().get(0).getTitle()));
    }

    @Test
    public void cachedDataTheParserRejectsReachesOnFailureAsACacheParseError() {
        // The list's only entry is an empty object, which the parser rejects. With the net reply
        // failing, the policy turns to this entry and reports CACHE_ERROR / CACHE_PARSE_ERROR,
        // with -5 passed to the int-code overload.
        AHCache.writeCache("VideoRequest231", "{\"returncode\":0,\"message\":\"\",\"result\":{\"rowcount\":1,\"list\":[{}]}}", 600);
        StandInServer.setting("fault:videolist", "status404");
        RecordingListener<NewsDataResult> listener = new RecordingListener<>();
        videoServant(AHBaseServant.ReadCachePolicy.NetIfFailThenReadCache).getVideoList(listener);
        await(listener, 1);
        assertEquals(EErrorFrom.CACHE_ERROR, listener.errors.get(0).errorFrom);
        assertEquals(EErrorType.CACHE_PARSE_ERROR, listener.errors.get(0).errorType);
        assertEquals(Integer.valueOf(-5), listener.codes.get(0));
    }

    @Test
    public void aReplyThatIsNoJsonFailsTheDataCheck() {
        // The armed status200 fault gives a 200 reply that is not JSON, so the servant delivers no
        // data and reports NET_INVALID_DATA_ERROR.
        StandInServer.setting("fault:tvswitch.ashx", "status200");
        RecordingListener<VideoCheckEntity> listener = new RecordingListener<>();
        new VideoCheckServant().getVideoCheckInfo(listener);
        await(listener, 1);
        assertTrue(listener.data.isEmpty());
        assertEquals(EErrorType.NET_INVALID_DATA_ERROR, listener.errors.get(0).errorType);
    }

    @Test
    public void videoUrlServantWritesItsReplyToTheCacheWithAnExpiryThatCompares() {
        RecordingListener<VideoDetailEntity> listener = new RecordingListener<>();
        new VideoUrlServant(RuntimeEnvironment.getApplication(), "V1024", AHBaseServant.ReadCachePolicy.ReadNetOnly, false)
                .getVideoUrl(listener);
        await(listener, 1);
        // Opens the servant's cache database directly and read-only, to check that the row stored
        // for V1024 holds the delivered playurl.
        String db = RuntimeEnvironment.getApplication().getDatabasePath("ahnet_cache.db").getPath();
        try (SQLiteDatabase cache = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = cache.rawQuery("select content, expireTimeStamp <= current_timestamp from httpCache where keyword=?",
                     new String[]{"VideoRequestV10241"})) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(0).contains(listener.data.get(0).getPlayurl()));
            // Written with a lifetime of 0 s: expired as soon as the clock passes the write second.
            assertEquals(1, row.getInt(1));
        }
    }

    @Test
    public void aServantCancelledAfterADeliveryStillSendsItsNextRequest() {
        VideoCheckServant servant = new VideoCheckServant();
        RecordingListener<VideoCheckEntity> first = new RecordingListener<>();
        servant.getVideoCheckInfo(first);
        await(first, 1);
        // cancel() after a delivery must not stop the servant: the second request is still sent,
        // which leaves two tvswitch.ashx entries in the received log.
        servant.cancel();
        RecordingListener<VideoCheckEntity> second = new RecordingListener<>();
        servant.getVideoCheckInfo(second);
        await(second, 1);
        assertEquals(1, second.data.size());
        assertEquals(2, StandInServer.received("tvswitch.ashx").size());
    }
}
