package com.calbedor.tvautohome.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.calbedor.host.Host;
import com.calbedor.mainlib.common.util.BlackBox;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.weiget.SizeVideoview;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The live room in its three states, started as the bulletin list starts it (six bulletins). */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private final Host host = new Host();
    private Activity room;

    @Before
    public void server() {
        StandInServer.ensureStarted();
        StandInServer.clearReceived();
    }

    private void open(String id, int state, int position) {
        Intent intent = Host.explicitIntent(".live.LiveActivity").putExtra("id", id).putExtra("state", state)
                .putExtra("position", position).putExtra("totalSize", 6);
        room = host.start(intent);
        TextView title = room.findViewById(R.id.title);
        VerticalGridView list = room.findViewById(R.id.video_list);
        assertTrue(Host.idleUntil(() -> title.length() > 0 && list.getAdapter() != null, 10000));
    }

    /** The LiveActivity the room started next, after it finished itself. */
    private Intent next() {
        assertTrue(room.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("totalSize", -1));
        return next;
    }

    /** Not started: the preview picture and start time, and 5 s after the picture the next bulletin. */
    @Test
    public void previewShowsTheStartTimeThenAdvances() {
        open("106", 0, 0);
        assertEquals("车展首日直播预告", ((TextView) room.findViewById(R.id.title)).getText().toString());
        assertEquals("播报将于2017-04-01 10:00开始", ((TextView) room.findViewById(R.id.preview_time)).getText().toString());
        ImageView preview = room.findViewById(R.id.preview_image);
        assertTrue(Host.idleUntil(() -> preview.getDrawable() != null, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent next = next();
        assertEquals("105", next.getStringExtra("id"));
        assertEquals(0, next.getIntExtra("state", -1));
        assertEquals(1, next.getIntExtra("position", -1));
    }

    /** A room left before its preview picture arrives takes the picture without starting the next bulletin. */
    @Test
    public void previewLeftBeforeItsPictureArrives() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        StandInServer.setting("fault:live105.png", "slow1500");
        open("105", 0, 1);
        ImageView preview = room.findViewById(R.id.preview_image);
        host.press(KeyEvent.KEYCODE_BACK);
        host.settle(0, 300);
        assertTrue(room.isDestroyed());
        assertTrue(Host.idleUntil(() -> preview.getDrawable() != null, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A preview whose bulletin list has not come yet stays when its 5 s pass, and the list still arrives. */
    @Test
    public void previewStaysWhileTheListIsLate() {
        StandInServer.setting("fault:fastnewslist", "slow2000");
        Intent intent = Host.explicitIntent(".live.LiveActivity").putExtra("id", "106").putExtra("state", 0).putExtra("totalSize", 6);
        room = host.start(intent);
        ImageView preview = room.findViewById(R.id.preview_image);
        assertTrue(Host.idleUntil(() -> preview.getDrawable() != null, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(room.isFinishing());
        VerticalGridView list = room.findViewById(R.id.video_list);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null, 10000));
    }

    /** The room request's last pair, _sign, is the native library's sign of all the pairs before it. */
    @Test
    public void roomRequestIsSignedByTheNativeLibrary() throws Exception {
        open("101", 2, 5);
        Map<String, String> request = StandInServer.received("/api/live/room").get(0);
        List<NameValuePair> pairs = new ArrayList<>();
        for (String pair : request.get("query").split("&")) {
            String[] nameValue = pair.split("=", 2);
            pairs.add(new BasicNameValuePair(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8")));
        }
        assertEquals("roomid=101", pairs.get(0).toString());
        NameValuePair sign = pairs.remove(pairs.size() - 1);
        assertEquals("_sign", sign.getName());
        assertEquals(BlackBox.getInstance(RuntimeEnvironment.getApplication()).getInterfaceSign(pairs), sign.getValue());
    }

    /**
     * Live: the PLDroid view plays the room's hls_url; an error it reconnects on plays the live
     * stream again (not the empty replay URL), and the end of the stream advances after 5 s.
     */
    @Test
    public void liveStreamPlaysTheHlsUrlReconnectsAndAdvances() {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 100);
            if (played.size() == 1) info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, -2002);
            return info;
        });
        open("104", 1, 2);
        assertTrue(Host.idleUntil(() -> played.size() == 2, 10000));
        DataSource live = DataSource.toDataSource("http://hlslive.example/live/104.m3u8");
        assertEquals(List.of(live, live), played);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(room.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent next = next();
        assertEquals("103", next.getStringExtra("id"));
        assertEquals(3, next.getIntExtra("state", -1));
        assertEquals(3, next.getIntExtra("position", -1));
    }

    /**
     * Replay: the VideoView plays replay_hls_url; once the host prepared it, CENTER pauses and
     * resumes it through the seek bar, and its completion starts the next bulletin at once.
     */
    @Test
    public void replayPlaysTheReplayUrlAndAdvancesOnCompletion() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://hlslive.example/replay/102.m3u8"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        open("102", 2, 4);
        SizeVideoview video = room.findViewById(R.id.surface_view);
        assertEquals("http://hlslive.example/replay/102.m3u8", shadowOf(video).getVideoPath());
        assertTrue(Host.idleUntil(video::isPlaying, 5000));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(video.isPlaying());
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(video.isPlaying());

        assertTrue(Host.idleUntil(room::isFinishing, 10000));
        Intent next = next();
        assertEquals("101", next.getStringExtra("id"));
        assertEquals(2, next.getIntExtra("state", -1));
        assertEquals(5, next.getIntExtra("position", -1));
    }

    /** BACK from a playing replay ends its play-time count with the room. */
    @Test
    public void replayLeftStopsItsPlayTimeCount() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://hlslive.example/replay/101.m3u8"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        open("101", 2, 5);
        Handler counter = ((LiveActivity) room).handler;
        assertTrue(Host.idleUntil(() -> counter.hasMessages(LiveActivity.PLAY_TIME_COUNT), 5000));
        host.press(KeyEvent.KEYCODE_BACK);
        host.settle(0, 300);
        assertTrue(room.isDestroyed());
        assertFalse(counter.hasMessages(LiveActivity.PLAY_TIME_COUNT));
    }

    /** MENU shows the side list focused on the playing row; that row being third from the end loads the next page. */
    @Test
    public void menuShowsTheSideListWhichPagesOn() {
        open("103", 3, 3);
        View list = room.findViewById(R.id.list_container);
        VerticalGridView rows = room.findViewById(R.id.video_list);
        host.press(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.menu_desc).getVisibility());
        assertTrue(Host.idleUntil(() -> rows.findViewHolderForAdapterPosition(3) != null, 5000));
        View playing = rows.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(playing.hasFocus());
        assertEquals(View.VISIBLE, playing.findViewById(R.id.video_icon).getVisibility());
        assertTrue(Host.idleUntil(() -> !StandInServer.received("-s8-lastid101.json").isEmpty(), 10000));
        host.press(KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, list.getVisibility());
    }
}
