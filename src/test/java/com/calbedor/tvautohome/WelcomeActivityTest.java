package com.calbedor.tvautohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.mainpage.MainActivity;
import com.calbedor.tvautohome.video.VideoCheckEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher: the splash fetches the review switch, then opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @After
    public void reset() {
        StandInServer.resetSettings();
    }

    /** Starts the launcher and lets the host follow the app until home shows; answers when the start returned. */
    private static long launchUntilHome() {
        Host host = new Host();
        assertTrue(host.start(Host.launcherIntent()) instanceof WelcomeActivity);
        long started = System.currentTimeMillis();
        while (!(host.top() instanceof MainActivity) && System.currentTimeMillis() - started < 15000) host.settle(0, 50);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("the splash finished", 1, host.activities().size());
        return started;
    }

    @Test
    public void splashOpensHomeAfterTheFetchedSwitchAndTwoSecondsOrAtOnceWhenTheFetchFails() {
        launchUntilHome(); // the sandbox's first screen and request are slow: this one warms them
        StandInServer.setting("tvswitch.isok", "0");
        StandInServer.clearReceived();
        long start = System.currentTimeMillis();
        launchUntilHome();
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(1, StandInServer.received("tvswitch.ashx").size());
        VideoCheckEntity fetched = WelcomeActivity.videoCheckEntity;
        assertEquals(0, fetched.getResult().getIsok());

        // Without a network the app blames no server address for the failure (so the next tests
        // find every address usable); the stand-in still answers, with the armed fault.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        StandInServer.setting("fault:tvswitch.ashx", "status500:50");
        long started = launchUntilHome();
        long took = System.currentTimeMillis() - started;
        assertTrue("took " + took, took < 1500);
        assertSame("a failure keeps what was fetched before", fetched, WelcomeActivity.videoCheckEntity);
    }
}
