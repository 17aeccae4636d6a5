package com.calbedor.tvautohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calbedor.host.Host;
import com.calbedor.net.AHNetConfigs;
import com.calbedor.net.dns.DNSManager;
import com.calbedor.net.dns.query.QueryEngineImpl;
import com.calbedor.standin.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.miravex.autohome.logsystem.AHLogSystem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The application's start, as the manifest's TVApplication runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class TVApplicationTest {
    @BeforeClass
    public static void server() {
        // Before the application is created, so that its start reaches the stand-in.
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        StandInServer.clearReceived();
    }

    @Test
    public void startInitialisesImageLoaderNetworkAndLogAndResolvesThePreloadDomains() throws Exception {
        // getInstance must return the same object Robolectric created as the application.
        TVApplication app = TVApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(ImageLoader.getInstance().isInited());
        assertSame(app, AHNetConfigs.getInstance().getContext());
        assertNotNull(AHLogSystem.getInstance().getContext());
        assertTrue(MobclickAgent.catchUncaughtExceptions);

        // The expected domains are the preloadDomains array of stubs/standin-catalogue.json, read
        // relative to the working directory.
        JsonArray domains = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "standin-catalogue.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("preloadDomains");
        // Each domain the server lists is resolved through HttpDNS ahead of any request to it.
        assertTrue(Host.idleUntil(() -> {
            for (JsonElement domain : domains) {
                // Each domain is encoded with QueryEngineImpl.encode to match the form its dn=
                // query carries.
                if (StandInServer.received("dn=" + QueryEngineImpl.encode(domain.getAsString())).isEmpty()) return false;
            }
            return true;
        }, 15000));
        // The start asks for the domain list exactly once.
        assertEquals(1, StandInServer.received("getappdomainname.json").size());
        // Sending a query is not enough here: DNSManager must also hold a valid IP for every
        // listed domain.
        assertTrue(Host.idleUntil(() -> {
            for (JsonElement domain : domains) {
                if (DNSManager.getInstance().queryValidIP(domain.getAsString()) == null) return false;
            }
            return true;
        }, 10000));
    }
}
