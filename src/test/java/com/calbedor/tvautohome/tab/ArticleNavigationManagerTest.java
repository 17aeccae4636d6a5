/*
 * Tests the ArticleNavigationManager singleton's tab lists for the home, video and picture keys
 * against StandInServer's metadata.ashx. setUp clears the static mCache by reflection, because the
 * singleton and its cache would otherwise carry over between tests in the same JVM.
 * obtainNativeVideoNavigation answers first with the bundled video list and then fetches the
 * server's lists. The tests wait for getTimestamp to reach SERVER_TIMESTAMP to know the server's
 * lists have arrived, then check the cache, the copy stored through SPUtil, and how the user's
 * home order is merged in.
 */
package com.calbedor.tvautohome.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The tabs of the home, video and picture lists: the bundled lists first, then the server's
 * newer ones (metadata.ashx), the home list merged in the user's order.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleNavigationManagerTest {
    /**
     * The timestamp StandInServer gives its lists; reaching it shows that the server's answer has
     * been applied.
     */
    private static final long SERVER_TIMESTAMP = 636250000000000000L;
    private final ArticleNavigationManager manager = ArticleNavigationManager.getInstance();

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        StandInServer.clearReceived();
        // A new process: the manager's static cache starts empty, as the stored lists do.
        ReflectionHelpers.<Map<?, ?>>getStaticField(ArticleNavigationManager.class, "mCache").clear();
    }

    private static List<String> names(NavigationEntity entity) {
        List<String> names = new ArrayList<>();
        for (TabEntity tab : entity.getList()) names.add(tab.getName());
        return names;
    }

    private static TabEntity tab(String name, String value, int type) {
        TabEntity tab = new TabEntity();
        tab.setName(name);
        tab.setValue(value);
        tab.setType(type);
        return tab;
    }

    @Test
    public void bundledListsComeFirstThenTheServersNewerOnesReplaceAndAreKept() {
        List<NavigationEntity> answers = new ArrayList<>();
        // answers::add collects each answer, and the first one is the bundled list.
        manager.obtainNativeVideoNavigation(answers::add);
        assertTrue(Host.idleUntil(() -> !answers.isEmpty(), 10000));
        assertEquals(23, answers.get(0).getList().size());
        // At this point the home cache holds the bundled 15 tabs.
        assertEquals(15, manager.getCache(ArticleNavigationManager.KEY_HOME).getList().size());

        assertTrue(Host.idleUntil(() -> manager.getTimestamp(ArticleNavigationManager.KEY_VIDEO) == SERVER_TIMESTAMP, 15000));
        String types = StandInServer.received("metadata.ashx").get(0).get("query");
        // The query sends each key with its timestamp joined by "|" (URL-encoded as %7C), here the
        // bundled video list's timestamp.
        assertTrue(types, types.contains("videotype%7C636167281933602562"));
        assertEquals(Arrays.asList("全部", "本站原创", "功能演示", "聊车评车", "新车", "越野", "自测数据"),
                names(manager.getCache(ArticleNavigationManager.KEY_VIDEO)));
        // The picture list is updated by the same fetch.
        assertEquals(SERVER_TIMESTAMP, manager.getTimestamp(ArticleNavigationManager.KEY_PICTURE));
        // The new video list is also stored through SPUtil under its key, so it is kept.
        assertTrue(SPUtil.getString(ArticleNavigationManager.KEY_VIDEO).contains("聊车评车"));
    }

    @Test
    public void serversHomeListIsMergedInTheUsersOrderWithNewTabsAdded() {
        NavigationEntity bundled = new NavigationEntity();
        bundled.setKey(ArticleNavigationManager.KEY_HOME);
        bundled.setTimestamp(636099619531450200L);
        // The bundled home list has five tabs, each with a name, a value and a type.
        bundled.setList(Arrays.asList(tab("推荐", "0", 1), tab("原创", "0", 50), tab("行情", "2", 1), tab("新闻", "1", 1), tab("评测", "3", 1)));
        // The user's list is a clone with the same key and timestamp, holding the same five tabs
        // in a different order.
        NavigationEntity users = bundled.clone();
        users.setList(Arrays.asList(tab("评测", "3", 1), tab("推荐", "0", 1), tab("原创", "0", 50), tab("行情", "2", 1), tab("新闻", "1", 1)));
        // setSortTag compares the two lists and marks the user's list as sorted, and
        // insertNavigation then stores it.
        manager.setSortTag(bundled, users);
        assertTrue(users.isSorted());
        manager.insertNavigation(users);

        // A null callback is passed, so only the fetch's effect on the cache is checked.
        manager.obtainNativeVideoNavigation(null);
        assertTrue(Host.idleUntil(() -> manager.getTimestamp(ArticleNavigationManager.KEY_HOME) == SERVER_TIMESTAMP, 15000));
        // The user's order for the tabs the server still has, then the server's new tab.
        assertEquals(Arrays.asList("评测", "推荐", "行情", "新闻", "新能源"), names(manager.getCache(ArticleNavigationManager.KEY_HOME)));
    }

    @Test
    public void usersOrderFromTheMorePageIsKeptWhenTheListHeldMeanwhileIsNoNewer() {
        // The more page counts as open before the fetch, so the server's home list arrives while
        // it is open.
        manager.setInMorePage(true);
        manager.obtainNativeVideoNavigation(null);
        assertTrue(Host.idleUntil(() -> manager.getTimestamp(ArticleNavigationManager.KEY_VIDEO) == SERVER_TIMESTAMP, 15000));
        // The server's home list came while the more page was open, and the list the user
        // edited there is already the server's (the same timestamp), now in the user's order.
        NavigationEntity users = manager.getCache(ArticleNavigationManager.KEY_HOME);
        // The edited list is given the server's timestamp, so it is no older than the held list.
        users.setTimestamp(SERVER_TIMESTAMP);
        Collections.reverse(users.getList());
        manager.updateNavigationFromMorePage(users);
        // The user's order wins, because the list held in the meantime is no newer.
        assertEquals(names(users), names(manager.getCache(ArticleNavigationManager.KEY_HOME)));
        // The stored JSON carries the server's timestamp.
        assertTrue(SPUtil.getString(ArticleNavigationManager.KEY_HOME).contains("\"timestamp\":" + SERVER_TIMESTAMP));
    }
}
