/*
 * Drives the app's servants against the StandInServer and checks what reaches it. With HttpDNS on,
 * requests go to a resolved IP while the name stays in the Host header or the TLS tunnel. A bad
 * content hash is retried through the reverse proxy, which then stays in use; without the proxy it
 * ends in an error. The debug recorder pairs a request with its reply, and setUp and tearDown
 * reset the state the tests share.
 */
package com.calbedor.net.antihijack.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calbedor.host.Host;
import com.calbedor.net.AHNetConfigs;
import com.calbedor.net.OverallRequestMonitor;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.RecordingListener;
import com.calbedor.net.dns.DNSManager;
import com.calbedor.net.proxy.ProxyConfigs;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.common.DebugRequestMonitor;
import com.calbedor.tvautohome.video.VideoCheckEntity;
import com.calbedor.tvautohome.video.VideoCheckServant;
import com.calbedor.tvautohome.video.NewsDataResult;
import com.calbedor.tvautohome.video.VideoServant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests of the app's servants as the Volley stand-in takes them through the anti-hijack engine
 * (HttpDNS, reverse proxy, response checks), against the stand-in server, which plays HttpDNS and
 * the reverse proxies too. TVApplication has set the proxies and started HttpDNS.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiHijackEngineTest {
    /**
     * The host that the tvswitch.ashx requests name; the server's received records show it either
     * in the URL or in the Host header.
     */
    private static final String SWITCH_HOST = "comm.app.cardemo.example";

    /**
     * Each test starts with the server's default settings and no recorded requests, so
     * received(...).get(0) is that test's first request on the path.
     */
    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        StandInServer.clearReceived();
    }

    @After
    public void tearDown() {
        // Puts back the shared configuration a test may have changed: no monitor, with HttpDNS and
        // the reverse proxy on.
        AHNetConfigs.getInstance().setOverallRequestMonitor(null);
        AHNetConfigs.getInstance().setHttpDNSEnable(true);
        AHNetConfigs.getInstance().setReverseProxyEnable(true);
        // Ends the always-use-proxy mark a test left, then restores the default recover time.
        AHNetConfigs.getInstance().setProxyRecoverTime(0);
        ProxyConfigs.markAlwaysUseProxy();
        AHNetConfigs.getInstance().setProxyRecoverTime(5 * 60 * 1000);
    }

    /**
     * Sends one tvswitch.ashx request, idles the main looper for up to 20 s until its listener is
     * called, and fails unless exactly one data delivery came; answers that entity.
     */
    private static VideoCheckEntity switchInfo() {
        RecordingListener<VideoCheckEntity> listener = new RecordingListener<>();
        new VideoCheckServant().getVideoCheckInfo(listener);
        assertTrue("no delivery", Host.idleUntil(() -> listener.calls() > 0, 20000));
        assertEquals(1, listener.data.size());
        return listener.data.get(0);
    }

    @Test
    public void aGetResolvedByHttpDNSGoesToTheIPWithTheHostInTheHostHeader() {
        // Waits until HttpDNS holds an IP for the host, so that the servant's request is sent to
        // that IP rather than to the name.
        assertTrue(Host.idleUntil(() -> DNSManager.getInstance().queryValidIP(SWITCH_HOST) != null, 20000));
        assertNotNull(switchInfo());
        Map<String, String> sent = StandInServer.received("tvswitch.ashx").get(0);
        // The URL carries the resolved IP, starting 198.51.100., while the Host header keeps the
        // name.
        assertTrue(sent.get("url"), sent.get("url").startsWith("http://198.51.100."));
        assertEquals(SWITCH_HOST, sent.get("host"));

        // https: the strategy puts the IP in the URL, but TLS (the tunnel here) is opened to the name
        // and the certificate checked on it.
        final List<String> seen = new ArrayList<>();
        // Records each request as its strategy and URL and each reply as its error, in call order,
        // so seen.get(0) is the request and seen.get(1) is its reply.
        AHNetConfigs.getInstance().setOverallRequestMonitor(new OverallRequestMonitor() {
            @Override
            public void onReq(ReqInfo reqInfo) {
                seen.add(reqInfo.getRequestStrategy() + " " + reqInfo.getRequestUrl());
            }

            @Override
            public void onRes(ResInfo resInfo) {
                seen.add(resInfo.getRequestError());
            }
        });
        assertTrue(Host.idleUntil(() -> DNSManager.getInstance().queryValidIP("news.app.cardemo.example") != null, 20000));
        RecordingListener<NewsDataResult> listener = new RecordingListener<>();
        new VideoServant(RuntimeEnvironment.getApplication(), "23", "20", "0", AHBaseServant.ReadCachePolicy.ReadNetOnly, false)
                .getVideoList(listener);
        assertTrue(Host.idleUntil(() -> listener.calls() > 0, 20000));
        assertEquals(1, listener.data.size());
        assertTrue(seen.toString(), seen.get(0).matches(".*HTTPDNS https://198\\.51\\.100\\..*"));
        assertEquals("NULL", seen.get(1));
        // The server records the request under the name, not the IP in the client's URL.
        assertTrue(StandInServer.received("videolist").get(0).get("url").startsWith("https://news.app.cardemo.example/"));
    }

    @Test
    public void aWrongContentHashIsRetriedThroughTheProxyWhichLaterGetsThenTake() {
        // With HttpDNS off the first request goes to the name; the badhash setting makes the
        // server's replies on tvswitch.ashx fail the content check.
        AHNetConfigs.getInstance().setHttpDNSEnable(false);
        StandInServer.setting("fault:tvswitch.ashx", "badhash");
        assertNotNull(switchInfo());
        List<Map<String, String>> sent = StandInServer.received("tvswitch.ashx");
        assertEquals("http://" + SWITCH_HOST + "/comm_v1.0.0/ashx/tvswitch.ashx", sent.get(0).get("url"));
        boolean throughProxy = false;
        for (Map<String, String> request : sent) {
            throughProxy |= request.get("url").startsWith("http://203.0.113.20/") && SWITCH_HOST.equals(request.get("host"));
        }
        assertTrue(throughProxy);
        // The failed check leaves the engine marked to always use the proxy; tearDown clears that
        // mark.
        assertTrue(ProxyConfigs.isAlwaysUseProxy());
        // The engine's later GET of the origin lands here, not in the next request (the shared
        // pool, when full, drops it).
        Host.idleUntil(() -> StandInServer.received("tvswitch.ashx").size() >= 3, 20000);

        StandInServer.clearReceived();
        assertNotNull(switchInfo());
        Map<String, String> next = StandInServer.received("tvswitch.ashx").get(0);
        // With the mark set, the very next request goes through the proxy first.
        assertTrue(next.get("url"), next.get("url").startsWith("http://203.0.113.20/"));
        assertEquals(SWITCH_HOST, next.get("host"));
    }

    @Test
    public void aWrongContentHashWithoutTheProxyFails() {
        AHNetConfigs.getInstance().setHttpDNSEnable(false);
        // With both HttpDNS and the reverse proxy off, the engine has no path left after the
        // failed check, so one error and no data arrive.
        AHNetConfigs.getInstance().setReverseProxyEnable(false);
        StandInServer.setting("fault:tvswitch.ashx", "badhash");
        RecordingListener<VideoCheckEntity> listener = new RecordingListener<>();
        new VideoCheckServant().getVideoCheckInfo(listener);
        assertTrue(Host.idleUntil(() -> listener.calls() > 0, 20000));
        assertEquals(1, listener.errors.size());
        assertTrue(listener.data.isEmpty());
        // The engine's background retry lands here, not in the next test (the shared pool, when
        // full, drops it).
        Host.idleUntil(() -> StandInServer.received("tvswitch.ashx").size() >= 2, 20000);
    }

    @Test
    public void theDebugRecorderHearsTheRequestAndItsReply() {
        DebugRequestMonitor recorder = DebugRequestMonitor.getInstance();
        // Clears older records and starts recording before the request; stopping in finally keeps
        // the recorder from staying on when switchInfo fails.
        recorder.cleaDebugRecordReq();
        recorder.starDebugRecordBusReq(RuntimeEnvironment.getApplication());
        try {
            switchInfo();
        } finally {
            recorder.stopDebugRecordBusReq(RuntimeEnvironment.getApplication());
        }
        String uuid = null;
        // Finds the record whose original URL holds tvswitch.ashx; if several match, the last one
        // in getReqList order wins.
        for (String id : recorder.getReqList()) {
            if (recorder.getReqInfoByReqUUID(id).orgUrl().contains("tvswitch.ashx")) uuid = id;
        }
        assertNotNull(uuid);
        assertNotNull(recorder.getReqInfoByReqUUID(uuid).strategy());
        assertEquals("200", recorder.getResInfoByReqUUID(uuid).code());
        assertEquals("NULL", recorder.getResInfoByReqUUID(uuid).error());
    }
}
