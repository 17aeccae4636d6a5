/*
 * Checks TabCheckUtils.ifShowMasic against the switch that a launch fetches from tvswitch.ashx
 * into WelcomeActivity's static videoCheckEntity. Before any fetch, ifShowMasic(null) is false;
 * after a launch with tvswitch.ismosaic set to "1", it is true.
 */
package com.calbedor.tvautohome.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Review mode: the mosaic flag of the review switch (tvswitch.ashx).
 */
@RunWith(RobolectricTestRunner.class)
public class TabCheckUtilsTest {
    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        // The static field would otherwise keep an entity from an earlier launch.
        WelcomeActivity.videoCheckEntity = null;
    }

    @Test
    public void mosaicFollowsTheReviewSwitch() {
        assertFalse(TabCheckUtils.ifShowMasic(null));
        StandInServer.setting("tvswitch.ismosaic", "1");
        // The launch runs the welcome flow, which fetches the switch.
        new Host().launch();
        // An isok of 1 shows that the entity was loaded before the flag is checked.
        assertEquals(1, WelcomeActivity.videoCheckEntity.getResult().getIsok());
        assertTrue(TabCheckUtils.ifShowMasic(null));
    }
}
