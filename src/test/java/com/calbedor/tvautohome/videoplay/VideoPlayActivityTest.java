package com.calbedor.tvautohome.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.weiget.SizeVideoview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The player as the list starts it, against the stand-in server: it plays the URL the server
 * gives for the video, seeks and pauses with the remote, and leaves on an empty URL.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private final Host host = new Host();

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        StandInServer.clearReceived();
    }

    /** The app leaves the screen: what its activities run stops before the next test. */
    @After
    public void tearDown() {
        for (Activity activity : host.activities()) activity.finish();
        host.settle(0, 5000);
    }

    /** The extras VideoListFragment sends for the second video of channel 21 (功能演示). */
    private Activity startPlayer() {
        Intent intent = Host.explicitIntent(".videoplay.VideoPlayActivity").putExtra("title", "功能演示：自动泊车全过程")
                .putExtra("vid", "V1017").putExtra("url", "http://video.example/standin/vod/list.m3u8")
                .putExtra("position", 1).putExtra("size", 4).putExtra("type", "21");
        return host.start(intent);
    }

    @Test
    public void playsTheUrlTheServerGaveAndSeeksAndPausesWithTheRemote() {
        // The device's decoder knows the stream as ten minutes long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.example/standin/vod/1017.m3u8"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        Activity player = startPlayer();
        SizeVideoview view = player.findViewById(R.id.surface_view);
        ShadowVideoView video = shadowOf(view);
        assertTrue(Host.idleUntil(() -> video.getVideoPath() != null, 20000));
        assertEquals("http://video.example/standin/vod/1017.m3u8", video.getVideoPath());
        assertEquals(1, StandInServer.received("npgetvideoaudiosource.ashx?pm=1&network=&mids=V1017&").size());
        VerticalGridView rows = player.findViewById(R.id.video_list);
        assertTrue(Host.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4, 20000));

        // The host prepares the view on it: the player starts it.
        assertTrue(Host.idleUntil(view::isPlaying, 5000));
        // One percent of the duration a press, applied 400 ms after the last one.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(Host.idleUntil(() -> view.getCurrentPosition() == 12000, 5000));
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(Host.idleUntil(() -> view.getCurrentPosition() == 6000, 5000));
        // One press pauses: only its key-down reaches the fragment.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(view.isPlaying());
    }

    @Test
    public void anEmptyPlayUrlShowsItsToastAndLeaves() {
        StandInServer.setting("playurl:V1017", "");
        Activity player = startPlayer();
        assertTrue(Host.idleUntil(player::isFinishing, 20000));
        assertEquals("视频URL非法", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((SizeVideoview) player.findViewById(R.id.surface_view)).getVideoPath());
    }
}
