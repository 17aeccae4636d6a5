/*
 * Drives the picture list activity by Host key presses against StandInServer and checks what its
 * grid shows and which requests the server received. setUp resets the server's settings and
 * recorded requests before starting the activity above the home screen, so indices such as
 * sent.get(1) count only this test's own traffic. The helper shown reads the grid's adapter size,
 * and down presses DPAD_DOWN with short idles and then waits for an expected count. The tests
 * cover the default category paging by lastid cursor, a failed page being asked again, another
 * category paging by index, and a picture opening its gallery.
 */
package com.calbedor.tvautohome.picturelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.picture.PictureDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The picture list screen as the host starts it, against the stand-in catalogue: category tabs,
 * the focused category's grid, its next pages and the gallery its pictures open.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureListActivityTest {
    private final Host host = new Host();
    private VerticalGridView grid;
    private VerticalGridView tabs;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // Settings are reset so that a fault set by an earlier test does not carry over, and
        // received lists are cleared so they start empty.
        StandInServer.resetSettings();
        StandInServer.clearReceived();
        // Above the home screen, as its pictures tile opens it (the screens open others from the home).
        Activity activity = host.startAboveHome(Host.explicitIntent(".picturelist.PictureListActivity"));
        grid = activity.findViewById(R.id.grid);
        tabs = activity.findViewById(R.id.type_list);
    }

    private int shown() {
        // Before the first page arrives the adapter is null, so this answers 0 and idle conditions
        // can poll safely.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** Presses DPAD_DOWN times and waits for the grid to show count pictures. */
    private void down(int times, int count) {
        for (int i = 0; i < times; i++) {
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);
            // The condition is never true, so this only idles for 300 ms, letting focus move and
            // any page request start before the next press.
            Host.idleUntil(() -> false, 300);
        }
        // The message carries the count the grid actually reached if the 15 s wait runs out.
        assertTrue("shown: " + shown(), Host.idleUntil(() -> shown() == count, 15000));
    }

    @Test
    public void allPicturesPageOnByCursorUntilTheLastPage() {
        // "全部" takes the initial focus: 30 of the catalogue's pictures, the 3 picture articles left out.
        assertTrue(Host.idleUntil(() -> shown() == 27, 15000));
        List<String> texts = host.texts();
        assertTrue(texts.contains("全部") && texts.contains("中型轿车官方图片") && texts.contains("超跑CLUB"));
        // The tab names and a picture title are on screen, but "图说" is not among this screen's
        // categories.
        assertFalse(texts.contains("图说"));
        host.press(KeyEvent.KEYCODE_DPAD_UP);
        // UP from the first tab does not move focus; it only shows this toast.
        assertTrue(host.texts().contains("toast: 已经是第一个分类了"));
        // RIGHT moves focus from the tabs into the grid.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The last row (24-26) asks for the page after the last picture.
        down(6, 33);
        List<Map<String, String>> sent = StandInServer.received("getimageinfo");
        // The second getimageinfo request carries a lastid cursor while pageindex stays 1, and it
        // adds 6 pictures: 27 + 6 = 33.
        assertEquals("pm=2&type=0&lastid=2989&pageindex=1&pagesize=30", sent.get(1).get("query"));
        down(2, 33);
        // Two more rows add nothing, so the count stays 33 and the last-page toast appears
        // instead.
        assertTrue(Host.idleUntil(() -> host.texts().contains("toast: 已经是最后一页了"), 15000));
        assertTrue(host.texts().contains("硬派越野官图6"));
    }

    @Test
    public void aPageThatFailedIsAskedAgainWhenTheLastRowIsFocusedAgain() {
        assertTrue(Host.idleUntil(() -> shown() == 27, 15000));
        // Requests matching lastid=2989 now fail with status 500.
        StandInServer.setting("fault:lastid=2989", "status500:50");
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 6; i++) host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // The wait lasts until the failing request has actually reached the server.
        assertTrue(Host.idleUntil(() -> !StandInServer.received("lastid=2989").isEmpty(), 15000));
        // Settling lets the failure be handled before the fault is lifted.
        host.settle(2000, 10000);
        // A null value removes the fault.
        StandInServer.setting("fault:lastid=2989", null);
        // Along the last row (24-26): the same page is asked again, and now arrives.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The count reaches 33 only through a second request for the same page.
        assertTrue("shown: " + shown(), Host.idleUntil(() -> shown() == 33, 15000));
    }

    @Test
    public void anotherTabReplacesTheGridAndPagesOnByIndex() {
        assertTrue(Host.idleUntil(() -> shown() == 27, 15000));
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The tab is found by its text and focused, since focusing a tab is what switches the
            // category.
            if ("绝美官图".equals(((TextView) tabs.getChildAt(i)).getText().toString())) tabs.getChildAt(i).requestFocus();
        }
        // This category's first page has 20 pictures.
        assertTrue(Host.idleUntil(() -> shown() == 20, 15000));
        assertTrue(host.texts().contains("城市SUV官图1"));
        // A picture from "全部" is gone, so the grid was replaced rather than appended to.
        assertFalse(host.texts().contains("城市SUV到店实拍"));
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Four presses reach the last row and add 2 pictures: 20 + 2 = 22.
        down(4, 22);
        List<Map<String, String>> sent = StandInServer.received("type=3");
        // This category sends an empty lastid and pageindex=2, so it pages by index, not by
        // cursor.
        assertEquals("pm=2&type=3&lastid=&pageindex=2&pagesize=20", sent.get(1).get("query"));
    }

    @Test
    public void aPictureOpensTheGalleryOfItsCarWithItsIds() {
        assertTrue(Host.idleUntil(() -> shown() == 27, 15000));
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // CENTER opens the first picture in the grid, which RIGHT has just focused.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.settle(500, 10000);
        Activity gallery = host.top();
        assertTrue(gallery instanceof PictureDetailActivity);
        // Each id the gallery needs arrives as a string extra.
        assertEquals("1", gallery.getIntent().getStringExtra("typeId"));
        assertEquals("77", gallery.getIntent().getStringExtra("seriesid"));
        assertEquals("8888", gallery.getIntent().getStringExtra("specid"));
        assertEquals("3015", gallery.getIntent().getStringExtra("imageId"));
        assertTrue(host.texts().contains("中型轿车官方图片"));
        // The gallery's first cardutu request path carries the same series and spec ids (ss77,
        // sp8888).
        assertTrue(StandInServer.received("cardutu").get(0).get("path").endsWith("cardutu-pm2-ss77-sp8888-imgid0-p1-s60-cid0-t0.json"));
    }
}
