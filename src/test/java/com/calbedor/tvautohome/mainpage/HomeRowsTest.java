package com.calbedor.tvautohome.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.live.LiveFragment;
import com.calbedor.tvautohome.livelist.LiveListActivity;
import com.calbedor.tvautohome.news.NewsFragment;
import com.calbedor.tvautohome.newslist.NewsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home rows as HomeRowsExample hosts them: each shows its items, and its "全部" tile opens the full screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeRowsTest {
    private final Host host = new Host();
    private Activity example;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        example = host.start(Host.explicitIntent(HomeRowsExample.class.getName()));
    }

    /** Focuses the category (its row shows) and answers the row's grid once its items arrived. */
    private RecyclerView row(int category, Class<? extends Fragment> type) {
        for (int i = 0; i < category; i++) host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue(Host.idleUntil(() -> {
            for (Fragment f : example.getFragmentManager().getFragments()) {
                if (type.isInstance(f)) grid[0] = f.getView().findViewById(R.id.horizontal_recyclerview);
            }
            return grid[0] != null && grid[0].getAdapter() != null;
        }, 20000));
        host.settle(300, 3000);
        return grid[0];
    }

    /** RIGHT into the row and along it to the "全部" tile, CENTER there; answers the screen opened. */
    private Activity openAll(RecyclerView grid) {
        int all = grid.getAdapter().getItemCount() - 2;
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < all; i++) host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(all, grid.getChildAdapterPosition(grid.findFocus()));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.settle(300, 3000);
        return host.top();
    }

    @Test
    public void newsRowShowsTheFeedAndItsAllTileOpensTheNewsList() {
        RecyclerView grid = row(4, NewsFragment.class);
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
}
