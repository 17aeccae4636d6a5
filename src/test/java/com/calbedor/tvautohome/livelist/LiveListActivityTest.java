package com.calbedor.tvautohome.livelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.calbedor.host.Host;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.live.BulletinListServant;
import com.calbedor.tvautohome.live.LiveActivity;
import com.calbedor.tvautohome.video.NewsDataResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "播报" screen as the home tile starts it, against the stand-in's six bulletins. */
@RunWith(RobolectricTestRunner.class)
public class LiveListActivityTest {
    private final Host host = new Host();
    private VerticalGridView grid;

    @Before
    public void start() {
        StandInServer.ensureStarted();
        StandInServer.clearReceived();
        Activity activity = host.start(Host.explicitIntent(".livelist.LiveListActivity"));
        grid = activity.findViewById(R.id.grid);
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 6, 10000));
    }

    /**
     * The tab's focus loads the first page (s20, lastid0) into the grid with each state's label;
     * selecting the last row asks once for the page after the last bulletin, sized by the count.
     */
    @Test
    public void showsBulletinsAndPagesOn() {
        assertEquals(1, StandInServer.received("fastnewslist-pm2-b0-l0-s20-lastid0.json").size());
        assertTrue(host.texts().containsAll(Arrays.asList("车展首日直播预告", "未开始", "直播：试驾场地开放日", "直播中",
                "回放：新能源车续航挑战", "已结束")));

        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        grid.findViewHolderForAdapterPosition(4).itemView.requestFocus();
        grid.findViewHolderForAdapterPosition(5).itemView.requestFocus();
        assertTrue(Host.idleUntil(() -> !StandInServer.received("-s8-lastid101.json").isEmpty(), 10000));
        Host.idleUntil(() -> false, 300);
        assertEquals(2, StandInServer.received("fastnewslist").size());
        assertEquals(6, grid.getAdapter().getItemCount());
    }

    /** CENTER on a bulletin starts the live room with its id, state, position, title and the count. */
    @Test
    public void clickOpensTheRoomWithItsExtras() {
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        grid.findViewHolderForAdapterPosition(2).itemView.requestFocus();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);

        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("104", room.getStringExtra("id"));
        assertEquals(1, room.getIntExtra("state", -1));
        assertEquals(2, room.getIntExtra("position", -1));
        assertEquals("直播：城市SUV长测第五天", room.getStringExtra("title"));
        assertEquals(6, room.getIntExtra("totalSize", -1));
    }

    /** UP warns on the first row only, also on a second-row view that was bound for the first row before. */
    @Test
    public void upWarnsOnTheFirstRowOnly() {
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_UP);
        Toast warning = ShadowToast.getLatestToast();
        assertNotNull(warning);
        RecyclerView.ViewHolder recycled = grid.findViewHolderForAdapterPosition(4);
        grid.getAdapter().bindViewHolder(recycled, 0);
        grid.getAdapter().bindViewHolder(recycled, 4);
        recycled.itemView.requestFocus();
        host.press(KeyEvent.KEYCODE_DPAD_UP);
        assertSame(warning, ShadowToast.getLatestToast());
    }

    /** A page kept in the cache answers only its own cursor: the page after 104 is not the first page. */
    @Test
    public void cachedPageAnswersItsOwnCursorOnly() {
        List<NewsDataResult> pages = new ArrayList<>();
        ResponseListener<NewsDataResult> listener = new ResponseListener<NewsDataResult>() {
            @Override
            public void onReceiveData(NewsDataResult data, EDataFrom from, Object userData) {
                pages.add(data);
            }
        };
        BulletinListServant first = new BulletinListServant(0, 0, 20, "0", AHBaseServant.ReadCachePolicy.ReadNetOnly, true, 0);
        first.setCacheTimeSecond(600);
        first.getBulletinList(listener);
        assertTrue(Host.idleUntil(() -> pages.size() == 1, 10000));
        new BulletinListServant(0, 0, 20, "104", AHBaseServant.ReadCachePolicy.ReadCacheIfFailThenNet, true, 0).getBulletinList(listener);
        assertTrue(Host.idleUntil(() -> pages.size() == 2, 10000));
        assertEquals(103, pages.get(1).newlist.getResourceList().get(0).getBulletinId());
    }
}
