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

import java.util.List;
import java.util.Map;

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
        assertTrue(Host.idleUntil(() -> DNSManager.getInstance().queryValidIP("img.example") != null, 20000));
        StandInServer.setting("fault:img.example/standin/", "drop");
        AHImgResponse response = AHImgNetworkStack.getInstance().performRequest(new AHImgRequest("http://img.example/standin/car.png"));
        assertEquals(200, response.code());
        List<Map<String, String>> sent = StandInServer.received("/standin/car.png");
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).get("url").startsWith("http://198.51.100."));
        assertEquals("0", sent.get(0).get("header:rt"));
        assertEquals("r", sent.get(1).get("header:rt"));
        assertEquals("img.example", sent.get(1).get("host"));
        assertNotEquals(sent.get(0).get("url"), sent.get(1).get("url"));
    }
}
