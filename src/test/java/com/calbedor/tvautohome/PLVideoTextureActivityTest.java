package com.calbedor.tvautohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PLVideoTextureActivityTest {
    /** The decoder plays each stream for 3 s, the first one breaking off with a read timeout after 1 s; answers the streams played. */
    private static List<DataSource> timeoutOnTheFirstPlay() {
        StandInServer.ensureStarted();
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 100);
            if (played.size() == 1) info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, -2002);
            return info;
        });
        return played;
    }

    /** The test player plays its live stream, reconnects after a read timeout, and closes at the stream's end. */
    @Test
    public void playsTheLiveStreamReconnectsAfterATimeoutAndClosesAtTheEnd() {
        List<DataSource> played = timeoutOnTheFirstPlay();
        Host host = new Host();
        Activity player = host.start(Host.explicitIntent(".PLVideoTextureActivity"));
        assertTrue(Host.idleUntil(() -> played.size() == 2, 10000));
        DataSource live = DataSource.toDataSource("http://hlslive.example/live/2336.m3u8");
        assertEquals(List.of(live, live), played);
        assertTrue(Host.idleUntil(player::isFinishing, 10000));
        assertTrue(host.texts().contains("toast: Play Completed !"));
    }

    /** A stream given as videoPath is the one played, and the one reconnected to after a read timeout. */
    @Test
    public void playsAndReconnectsToTheGivenPath() {
        List<DataSource> played = timeoutOnTheFirstPlay();
        String path = "http://video.example/standin/vod/1002.m3u8";
        Activity player = new Host().start(Host.explicitIntent(".PLVideoTextureActivity").putExtra("videoPath", path));
        assertTrue(Host.idleUntil(() -> played.size() == 2, 10000));
        assertEquals(List.of(DataSource.toDataSource(path), DataSource.toDataSource(path)), played);
        assertTrue(Host.idleUntil(player::isFinishing, 10000));
    }
}
