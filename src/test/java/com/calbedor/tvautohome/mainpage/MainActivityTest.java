package com.calbedor.tvautohome.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.about.AboutActivity;
import com.calbedor.tvautohome.base.BaseActivity;
import com.calbedor.tvautohome.livelist.LiveListActivity;
import com.calbedor.tvautohome.picturelist.PictureListActivity;
import com.calbedor.tvautohome.quit.QuitActivity;
import com.calbedor.tvautohome.setting.SettingActivity;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.videolist.VideoListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Date;

/**
 * The home screen: its tiles, clock and the quit screen BACK opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /**
     * Each call takes the next recorded start off the shadow application's queue, so successive
     * calls read starts in the order they happened.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void focusZoomsAndFlashesTheTileAndEachTileOpensItsScreen() {
        Host host = new Host();
        MainActivity main = (MainActivity) host.start(Host.explicitIntent(".mainpage.MainActivity"));
        // The 600 ms settle gives the focus animation time to finish before the scale is read.
        host.settle(600, 3000);
        View video = main.findViewById(R.id.video_container);
        assertTrue(video.isFocused());
        assertEquals(1.2f, video.getScaleX(), 0.01f);
        // The tile's third child is the flash image.
        ImageView flash = (ImageView) ((ViewGroup) video).getChildAt(2);
        assertEquals(View.VISIBLE, flash.getVisibility());
        assertTrue(flash.getDrawable() instanceof AnimationDrawable);

        // A 0 key means no move, so the first CENTER lands on the video tile itself; the moves
        // then go picture, live, about, and DOWN to settings, paired index by index with screens.
        int[] keys = {0, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN};
        Class<?>[] screens = {VideoListActivity.class, PictureListActivity.class, LiveListActivity.class, AboutActivity.class, SettingActivity.class};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != 0) host.press(keys[i]);
            host.press(KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        host.settle(600, 3000);
        // With the focus now on the settings tile, the video tile is back at scale 1 and its flash
        // hidden.
        assertEquals(1f, video.getScaleX(), 0.01f);
        assertEquals(View.INVISIBLE, flash.getVisibility());
    }

    @Test
    public void clockAndWifiRefreshEvery30sUntilHomeIsDestroyed() {
        Host host = new Host();
        MainActivity main = (MainActivity) host.start(Host.explicitIntent(".mainpage.MainActivity"));
        // The time is read both before and after the 31 s idle, so a minute that rolls over
        // between the two reads still passes.
        String before = BaseActivity.dataFormat.format(new Date());
        // 31 s is just past one 30 s refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        String shown = ((TextView) main.findViewById(R.id.time)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(BaseActivity.dataFormat.format(new Date())));
        assertNotNull(((ImageView) main.findViewById(R.id.wifi)).getDrawable());
        // While home lives, a 1013 message stays queued for the next refresh; once it is
        // destroyed, none is left.
        assertTrue(main.handler.hasMessages(1013));
        main.finish();
        host.settle(0, 500);
        assertTrue(main.isDestroyed());
        assertFalse(main.handler.hasMessages(1013));
    }

    @Test
    public void backOpensTheQuitScreenWhoseCancelReturnsToALivingHomeAndConfirmEndsTheProcess() {
        Host host = new Host();
        MainActivity main = (MainActivity) host.start(Host.explicitIntent(".mainpage.MainActivity"));
        // A marker value: it is still "7" after cancel, and "0" after confirm ends the process.
        AllVideoServlet.lastIdMap.put(AllVideoServlet.TAB_VALUE_ZICE, "7");
        host.press(KeyEvent.KEYCODE_BACK);
        host.settle(600, 3000);
        assertTrue(host.top() instanceof QuitActivity);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // RIGHT then CENTER picks cancel on the quit screen.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.settle(600, 3000);
        assertSame(main, host.top());
        assertFalse(main.isFinishing());
        assertEquals("home was never destroyed", "7", AllVideoServlet.lastIdMap.get(AllVideoServlet.TAB_VALUE_ZICE));

        host.press(KeyEvent.KEYCODE_BACK);
        host.settle(600, 3000);
        // CENTER with no move picks confirm.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Confirm exits with status 0, leaves no activity, destroys home and kills the process.
        assertEquals(Integer.valueOf(0), host.exitStatus());
        assertNull(host.top());
        assertTrue(main.isDestroyed());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("0", AllVideoServlet.lastIdMap.get(AllVideoServlet.TAB_VALUE_ZICE));
    }
}
