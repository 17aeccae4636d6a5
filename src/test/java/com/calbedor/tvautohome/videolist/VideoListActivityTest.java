/*
 * Drives the video list activity by Host against StandInServer, checking the channel tabs, the
 * first page of 20, the next page loading as focus nears the end, the intent that opens the
 * player, and the three-channel "全部" list shown when tvswitch.isok is "0". startList sets that
 * switch before starting the app above home, so the splash reads it, then waits for the grid to
 * hold the expected count. tearDown finishes every activity and settles, so requests from one test
 * do not land in the next test's received lists. focus selects a position and focuses its view
 * holder as a D-pad move would.
 */
package com.calbedor.tvautohome.videolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.videoplay.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The video channel screen as the host starts it, against the stand-in server: channel tabs, the
 * focused channel's grid, its next page, and the player it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    private final Host host = new Host();

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        // Faults are reset and recorded requests cleared, so each count below covers only this
        // test.
        StandInServer.clearReceived();
    }

    /** The app leaves the screen: what its activities run stops before the next test. */
    @After
    public void tearDown() {
        for (Activity activity : host.activities()) activity.finish();
        host.settle(0, 5000);
    }

    /** The app started from its launcher, whose splash fetches the review switch, then the list above home. */
    private Activity startList(String reviewSwitch, int items) {
        StandInServer.setting("tvswitch.isok", reviewSwitch);
        Activity list = host.startAboveHome(Host.explicitIntent(".videolist.VideoListActivity"));
        VerticalGridView grid = list.findViewById(R.id.grid);
        // items is 20 for a normal first page and 12 in the three-channel list.
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == items, 20000));
        return list;
    }

    private static List<NewsEntity> videos(Activity list) {
        return ((VideoListAdapter) ((VerticalGridView) list.findViewById(R.id.grid)).getAdapter()).getList();
    }

    private static List<String> tabs(Activity list) {
        VerticalGridView tabs = list.findViewById(R.id.type_list);
        List<String> names = new ArrayList<>();
        // Only tab children that are laid out are read, through their R.id.title text.
        for (int i = 0; i < tabs.getChildCount(); i++) names.add(((TextView) tabs.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return names;
    }

    /** Focuses the item at the position, as the D-pad would. */
    private static void focus(VerticalGridView grid, int position) {
        grid.setSelectedPosition(position);
        // The view holder exists only once the selected position has been laid out.
        assertTrue(Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 5000));
        assertTrue(grid.findViewHolderForAdapterPosition(position).itemView.requestFocus());
    }

    @Test
    public void showsTheFirstChannelsVideosAndPagesOn() {
        Activity list = startList("1", 20);
        assertTrue(tabs(list).contains("聊车评车"));
        assertTrue(host.texts().contains("原创试驾：紧凑型SUV城市通勤"));
        // The first page was asked for exactly once, with lastid0.
        assertEquals(1, StandInServer.received("videolist-pm2-vt0-s20-lastid0.json").size());

        // Into the grid, back to the same tab, into the grid again: the grid keeps its page (G1).
        VerticalGridView grid = list.findViewById(R.id.grid);
        focus(grid, 0);
        assertTrue(((VerticalGridView) list.findViewById(R.id.type_list)).getChildAt(0).requestFocus());
        focus(grid, 16);
        // Focusing 16 loads the next page: 20 + 4 = 24.
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 24, 20000));
        // The first page runs from 1024 down to 1005, so the cursor sent is 1005, and it was sent
        // only once.
        assertEquals(1, StandInServer.received("-lastid1005.json").size());
        assertEquals(1024, videos(list).get(0).getId());
        // The ids run on without gaps to 1001.
        assertEquals(1001, videos(list).get(23).getId());
        // The page is inserted into the grid, so DOWN from the old last row moves on into it.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN takes the selection past position 19, into the inserted page.
        assertTrue(Host.idleUntil(() -> grid.getSelectedPosition() >= 20, 5000));
    }

    @Test
    public void clickingAVideoOpensThePlayerWithItsPlaceInTheList() {
        Activity list = startList("1", 20);
        VerticalGridView grid = list.findViewById(R.id.grid);
        // Focusing 18 also triggers the next page.
        focus(grid, 18);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 24, 20000));
        // The second-to-last video plays too (G2).
        focus(grid, 22);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.settle(300, 5000);
        Activity player = host.top();
        assertSame(VideoPlayActivity.class, player.getClass());
        Intent intent = player.getIntent();
        assertEquals("新车：改款MPV内饰解析", intent.getStringExtra("title"));
        assertEquals("V1002", intent.getStringExtra("vid"));
        assertEquals("http://video.example/standin/vod/1002.m3u8", intent.getStringExtra("url"));
        // The player gets the video's place in the list: 1024 - 22 = 1002 sits at position 22 of
        // 24.
        assertEquals(22, intent.getIntExtra("position", -1));
        assertEquals(24, intent.getIntExtra("size", -1));
        assertEquals("0", intent.getStringExtra("type"));
    }

    @Test
    public void reviewModeServesAllFromTheThreeChannels() {
        Activity list = startList("0", 12);
        // Only four tabs are listed in this mode.
        assertEquals(Arrays.asList("全部", "本站原创", "功能演示", "自测数据"), tabs(list));
        StringBuilder channels = new StringBuilder();
        for (NewsEntity video : videos(list)) channels.append(video.getType()).append(' ');
        // The channels alternate 23, 21, 34, four times over.
        assertEquals("23 21 34 23 21 34 23 21 34 23 21 34 ", channels.toString());
        // No request is made for channel 0 in this mode.
        assertEquals(0, StandInServer.received("-vt0-").size());
        // Channel 21 was asked once, from lastid0, with s5 in its path.
        assertEquals(1, StandInServer.received("-vt21-s5-lastid0.json").size());
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() {
        Activity list = startList("1", 20);
        VerticalGridView grid = list.findViewById(R.id.grid);
        // Requests for the page after 1005 now fail with status 500.
        StandInServer.setting("fault:-lastid1005", "status500");
        focus(grid, 16);
        // The settle below lets the failure be handled before focus moves again.
        assertTrue(Host.idleUntil(() -> StandInServer.received("-lastid1005.json").size() == 1, 20000));
        host.settle(500, 3000);
        // Focusing 17 asks for the same page again, and this time it arrives.
        focus(grid, 17);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 24, 20000));
        assertEquals(2, StandInServer.received("-lastid1005.json").size());
    }

    @Test
    public void aSecondListOnAnotherChannelLeavesTheFirstOnItsOwn() {
        Activity first = startList("1", 20);
        // The second list is started directly on top, not above home.
        Activity second = host.start(Host.explicitIntent(".videolist.VideoListActivity"));
        VerticalGridView tabs = second.findViewById(R.id.type_list);
        assertTrue(Host.idleUntil(() -> tabs.getChildCount() > 1, 20000));
        // Focusing the second tab switches that list to channel 23.
        assertTrue(tabs.getChildAt(1).requestFocus());
        assertTrue(Host.idleUntil(() -> StandInServer.received("-vt23-").size() == 1, 20000));
        second.finish();
        host.settle(300, 5000);

        VerticalGridView grid = first.findViewById(R.id.grid);
        focus(grid, 16);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 24, 20000));
        // The first list pages on with its own channel (vt0) and its own cursor (1005), not the
        // second list's.
        assertEquals(1, StandInServer.received("-vt0-s22-lastid1005.json").size());
        assertEquals(1001, videos(first).get(23).getId());
    }
}
