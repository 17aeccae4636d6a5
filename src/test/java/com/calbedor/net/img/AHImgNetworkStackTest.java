package com.calbedor.net.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calbedor.host.Host;
import com.calbedor.net.dns.DNSManager;
import com.calbedor.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/** The image stack (a library the app does not call yet) against the stand-in image host. */
@RunWith(RobolectricTestRunner.class)
public class AHImgNetworkStackTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        StandInServer.clearReceived();
    }

    @Test
    public void aDroppedImageRequestIsRetriedWithANewStrategy() throws Exception {
        // Waiting for a resolved IP before arming the fault lets the dropped first attempt go to
        // an address, as asserted below.
        assertTrue(Host.idleUntil(() -> DNSManager.getInstance().queryValidIP("img.example") != null, 20000));
        StandInServer.setting("fault:img.example/standin/", "drop");
        AHImgResponse response = AHImgNetworkStack.getInstance().performRequest(new AHImgRequest("http://img.example/standin/car.png"));
        assertEquals(200, response.code());
        List<Map<String, String>> sent = StandInServer.received("/standin/car.png");
        // Exactly two requests are expected. The dropped first one has rt "0" and an address URL.
        // The retry has rt "r", host img.example and a different URL, and it succeeds with 200.
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).get("url").startsWith("http://198.51.100."));
        assertEquals("0", sent.get(0).get("header:rt"));
        assertEquals("r", sent.get(1).get("header:rt"));
        assertEquals("img.example", sent.get(1).get("host"));
        assertNotEquals(sent.get(0).get("url"), sent.get(1).get("url"));
    }

    @Test
    public void aRetryReleasesTheConnectionOfTheReplyItDiscards() throws Exception {
        assertTrue(Host.idleUntil(() -> DNSManager.getInstance().queryValidIP("img.example") != null, 20000));
        StandInServer.setting("fault:img.example/standin/", "status404");
        AHImgResponse response = AHImgNetworkStack.getInstance().performRequest(new AHImgRequest("http://img.example/standin/car.png"));
        assertEquals(200, response.code());
        assertEquals(2, StandInServer.received("/standin/car.png").size());
        // Closing the returned stream releases its connection. Afterwards every pooled connection
        // must be idle, which holds only if the 404 reply the retry discarded was closed as well.
        response.stream().close();
        // sOkHttpClient is a private static field, read through reflection to reach its
        // ConnectionPool.
        Field client = AHImgNetworkStack.class.getDeclaredField("sOkHttpClient");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(null)).connectionPool();
        assertEquals("connections still held", pool.connectionCount(), pool.idleConnectionCount());
    }
}
