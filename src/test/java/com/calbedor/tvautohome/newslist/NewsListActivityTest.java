package com.calbedor.tvautohome.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.tab.TabEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {
    @Test
    public void newsListShowsCardsAndPagesOnAfterTheLastCardWithoutRepeating() {
        StandInServer.ensureStarted();
        StandInServer.clearReceived();
        Host host = new Host();
        Activity activity = host.start(Host.explicitIntent(".newslist.NewsListActivity"));
        RecyclerView grid = activity.findViewById(R.id.grid);
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null, 20000));
        // The settle lets the bound cards' texts appear before they are read.
        host.settle(500, 5000);
        List<String> first = host.texts();
        assertEquals(Arrays.asList("新闻", "春季车展前瞻：十款新车抢先看", "保养常识：机油多久换一次", "三月新车销量榜出炉",
                "实测：雨天刹车距离变长多少", "自驾游路线：海边公路三日行"), first);

        // RIGHT from the title enters the grid; DOWN focuses the fifth card, one of the last three.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Eight cards after the second page arrives, up from five.
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 8, 20000));
        host.settle(500, 5000);
        List<String> texts = host.texts();
        assertEquals(9, texts.size());
        // Nine texts, the title plus eight cards, and nine distinct ones: no card is shown twice.
        assertEquals(9, new HashSet<>(texts).size());
        assertTrue(texts.contains("改装：轮毂尺寸加大要注意什么"));
        // The second "orinews" request, at index 1, is the page request; its path carries the
        // cursor after the last card.
        assertEquals("/news_v7.6.0/news/orinews-pm2-l20170329100000.json", StandInServer.received("orinews").get(1).get("path"));
        // The promotion item must not appear among the shown cards.
        assertFalse(texts.contains("推广：到店试驾有礼"));
    }

    @Test
    public void tabsHandedToTheNewsListShowBesideItsGrid() {
        StandInServer.ensureStarted();
        Host host = new Host();
        Activity activity = host.start(Host.explicitIntent(".newslist.NewsListActivity"));
        // The list fragment is the one hosted in the container view.
        NewsListFragment fragment = (NewsListFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        ArrayList<TabEntity> tabs = new ArrayList<>();
        for (String name : new String[]{"原创", "评测"}) {
            TabEntity tab = new TabEntity();
            tab.setName(name);
            // Each tab's value is its index as a string: "0" for 原创, "1" for 评测.
            tab.setValue(String.valueOf(tabs.size()));
            tabs.add(tab);
        }
        fragment.addTypeListData(tabs);
        host.settle(500, 5000);
        assertTrue(host.texts().containsAll(Arrays.asList("原创", "评测")));
    }
}
