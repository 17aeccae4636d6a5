package com.calbedor.tvautohome.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.image.PictureListFragment;
import com.calbedor.tvautohome.picture.PictureDetailActivity;
import com.calbedor.tvautohome.picturelist.PictureListActivity;
import com.calbedor.tvautohome.picturetype.PictureTypeListFragment;
import com.calbedor.tvautohome.video.VideoFragment;
import com.calbedor.tvautohome.videolist.VideoListActivity;
import com.calbedor.tvautohome.live.LiveFragment;
import com.calbedor.tvautohome.livelist.LiveListActivity;
import com.calbedor.tvautohome.news.NewsFragment;
import com.calbedor.tvautohome.newslist.NewsListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home rows page (MainListActivity), started by its manifest entry above home: each shows its items, and its "全部" tile opens the full screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeRowsTest {
    /**
     * A new Host comes with each test instance, so no test sees another's activities.
     */
    private final Host host = new Host();
    private Activity page;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // Above the home screen, whose context IntentUtils starts screens from (the picture row's click).
        page = host.startAboveHome(Host.explicitIntent(".mainpage.MainListActivity"));
    }

    /** The rows VideoFragment and PictureListFragment are single instances: one home page at a time. */
    @After
    public void tearDown() {
        for (Activity activity : host.activities()) activity.finish();
        // Settling for up to 3000 ms lets the finished activities reach their destroy callbacks
        // before the next test starts its page.
        host.settle(0, 3000);
    }

    /** Once every row has its items, focuses the category (its row shows); answers the row's grid. */
    private RecyclerView row(int category, Class<? extends Fragment> type) {
        // A fragment whose grid has no adapter yet keeps the wait going, for at most 20000 ms; it
        // relies on every fragment already having a view.
        assertTrue(Host.idleUntil(() -> {
            for (Fragment f : page.getFragmentManager().getFragments()) {
                if (((RecyclerView) f.getView().findViewById(R.id.horizontal_recyclerview)).getAdapter() == null) return false;
            }
            return true;
        }, 20000));
        // The category is a count of DOWN presses from the starting row; the live row, for
        // example, takes three presses.
        for (int i = 0; i < category; i++) host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.settle(300, 3000);
        // Returns the first hosted fragment of the asked type, so two categories reached with the
        // same presses can still be told apart by type.
        for (Fragment f : page.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.horizontal_recyclerview);
        }
        throw new AssertionError(type + " not hosted");
    }

    /** RIGHT into the row and along it to the "全部" tile, CENTER there; answers the screen opened. */
    private Activity openAll(RecyclerView grid) {
        // The row holds its items plus two extra tiles, and "全部" sits at count − 2: for the live
        // row, 8 − 2 = 6.
        int all = grid.getAdapter().getItemCount() - 2;
        // The first RIGHT only enters the row; the loop then moves the focus "all" more places, so
        // the live row takes seven presses in all.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < all; i++) host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Checking the focus before CENTER makes a walk that stopped short fail here, instead of
        // opening some other screen.
        assertEquals(all, grid.getChildAdapterPosition(grid.findFocus()));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.settle(300, 3000);
        return host.top();
    }

    @Test
    public void newsRowShowsTheFeedAndItsAllTileOpensTheNewsList() {
        RecyclerView grid = row(4, NewsFragment.class);
        // The five feed items and the two extra tiles.
        assertEquals(5 + 2, grid.getAdapter().getItemCount());
        assertTrue(host.texts().contains("春季车展前瞻：十款新车抢先看"));
        assertTrue(openAll(grid) instanceof NewsListActivity);
    }

    @Test
    public void liveRowShowsTheBulletinsAndItsAllTileOpensTheBulletinList() {
        RecyclerView grid = row(3, LiveFragment.class);
        assertEquals(6 + 2, grid.getAdapter().getItemCount());
        assertTrue(host.texts().contains("车展首日直播预告"));
        assertTrue(openAll(grid) instanceof LiveListActivity);
    }

    @Test
    public void videoRowShowsTheAllChannelAndItsAllTileOpensTheVideoList() {
        RecyclerView grid = row(1, VideoFragment.class);
        // The video count is not pinned, only that the row holds more than its two extra tiles.
        assertTrue(grid.getAdapter().getItemCount() > 2);
        assertTrue(host.texts().contains("原创试驾：紧凑型SUV城市通勤"));
        assertTrue(openAll(grid) instanceof VideoListActivity);
    }

    @Test
    public void pictureTypeRowShowsTheCategoriesAndItsAllTileOpensThePictureList() {
        RecyclerView grid = row(2, PictureTypeListFragment.class);
        assertTrue(host.texts().contains("超跑CLUB"));
        // "图说" must not appear among the categories shown.
        assertFalse(host.texts().contains("图说"));
        Activity list = openAll(grid);
        assertTrue(list instanceof PictureListActivity);
        // The list opened from "全部" gets type "0" and position 0.
        assertEquals("0", list.getIntent().getStringExtra("type"));
        assertEquals(0, list.getIntent().getIntExtra("position", -1));
    }

    @Test
    public void pictureRowShowsPicturesAndAClickOpensTheirGallery() {
        RecyclerView grid = row(2, PictureListFragment.class);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // RIGHT then DOWN must leave the focus on the first picture before CENTER opens its
        // gallery.
        assertEquals(0, grid.getChildAdapterPosition(grid.findFocus()));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.settle(300, 3000);
        Activity gallery = host.top();
        assertTrue(gallery instanceof PictureDetailActivity);
        assertEquals("1", gallery.getIntent().getStringExtra("typeId"));
    }
}
