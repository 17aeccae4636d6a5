package com.calbedor.tvautohome.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.viewpager.widget.ViewPager;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * The gallery as the host starts it from a picture of the list (series 88 of the stand-in
 * catalogue: 外观 6, 中控 2, 座椅 2, 细节 3, 改装 2 pictures).
 */
@RunWith(RobolectricTestRunner.class)
public class PictureDetailActivityTest {
    private final Host host = new Host();
    private Activity gallery;
    private ViewPager pager;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // Clears faults that other tests set, such as the status500 one in the last test, so every
        // gallery starts from plain responses.
        StandInServer.resetSettings();
        StandInServer.clearReceived();
        Intent intent = Host.explicitIntent(".picture.PictureDetailActivity").putExtra("typeId", "1")
                .putExtra("seriesid", "88").putExtra("specid", "9999").putExtra("imageId", "3013")
                .putExtra("imageid", "3013").putExtra("title", "硬派越野野外实拍");
        gallery = host.start(intent);
        pager = gallery.findViewById(R.id.pager);
        assertTrue(Host.idleUntil(() -> pager.getAdapter() != null, 20000));
    }

    @Test
    public void fillsThePagerWithEveryCategoryAndTurnsPages() {
        // 15 pages = 6 + 2 + 2 + 3 + 2, every category's pictures in one pager.
        assertEquals(15, pager.getAdapter().getCount());
        for (String t : new String[] {"t0", "t10", "t3", "t12", "t51"}) {
            // One request per category code; the code is passed as the failure message, so a
            // failed check shows which one.
            assertEquals(t, 1, StandInServer.received("ss88-sp9999-imgid0-p1-s60-cid0-" + t + ".json").size());
        }
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, pager.getCurrentItem());
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, pager.getCurrentItem());
        // LEFT on page 0 stays there and shows the first-picture toast.
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(host.texts().contains("toast: 当前是第一张"));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void autoPlayTurnsPagesUntilStoppedAndNotAfterTheGalleryCloses() {
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The first CENTER starts auto-play; after the first turn, another 10 s gives exactly one
        // more, to page 2.
        assertTrue(Host.idleUntil(() -> pager.getCurrentItem() == 1, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, pager.getCurrentItem());
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.texts().contains("toast: 自动播放已停止"));
        // Stopped play turns nothing in 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(2, pager.getCurrentItem());

        // Playing again, then BACK: the gallery goes, and its pager turns no more.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.idleUntil(() -> pager.getCurrentItem() == 3, 10000));
        host.press(KeyEvent.KEYCODE_BACK);
        host.settle(200, 5000);
        assertTrue(gallery.isDestroyed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // A pager still on 3 after 20 s shows the pending turn no longer runs once the gallery is
        // destroyed.
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void menuOpensTheCategoriesAndACategoryJumpsToItsFirstPicture() {
        // RIGHT first puts the current picture at index 1, the second of 外观's six, which the list
        // shows as "2/6" while the other categories show "共N张".
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_MENU);
        View categories = gallery.findViewById(R.id.list_container);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertTrue(Host.idleUntil(() -> host.texts().containsAll(Arrays.asList("外观", "2/6", "中控", "共2张", "改装")), 5000));
        // Down to 细节 (6 + 2 + 2 pictures before it).
        VerticalGridView list = gallery.findViewById(R.id.type_list);
        // Three DOWNs move from 外观 at row 0 to 细节 at row 3.
        for (int i = 0; i < 3; i++) host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(Host.idleUntil(() -> list.getChildAt(3).hasFocus(), 5000));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, categories.getVisibility());
        // 细节's first picture is 6 + 2 + 2 = 10.
        assertEquals(10, pager.getCurrentItem());

        // From the last category, the last picture is the end.
        host.press(KeyEvent.KEYCODE_MENU);
        // The reopened list starts on 细节, so one DOWN reaches 改装 at row 4, whose first picture is
        // 10 + 3 = 13.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(Host.idleUntil(() -> list.getChildAt(4).hasFocus(), 5000));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(13, pager.getCurrentItem());
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The second RIGHT, at 14, is past the last picture: only the toast follows.
        assertTrue(host.texts().contains("toast: 当前是最后一张"));
        assertEquals(14, pager.getCurrentItem());
    }

    @Test
    public void rightAcrossACategoryMakesItTheCurrentOne() {
        // Seven RIGHTs reach index 7, the second of 中控's pictures 6 and 7: 中控 reads "2/2" and 外观
        // "共6张".
        for (int i = 0; i < 7; i++) host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_MENU);
        assertTrue(Host.idleUntil(() -> host.texts().containsAll(Arrays.asList("共6张", "2/2")), 5000));
    }

    /** Series 77 has no 改装 pictures: its last picture is 细节's, with a category left after it. */
    @Test
    public void rightOnTheLastPictureBeforeAnEmptyCategoryStepsOnceSoPlayGoesOn() {
        // A second gallery, for series 77, started on top; the key presses that follow go to it.
        Activity other = host.start(Host.explicitIntent(".picture.PictureDetailActivity").putExtra("typeId", "1")
                .putExtra("seriesid", "77").putExtra("specid", "8888").putExtra("title", "中型轿车"));
        ViewPager otherPager = other.findViewById(R.id.pager);
        assertTrue(Host.idleUntil(() -> otherPager.getAdapter() != null, 20000));
        host.press(KeyEvent.KEYCODE_MENU);
        VerticalGridView list = other.findViewById(R.id.type_list);
        for (int i = 0; i < 3; i++) host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(Host.idleUntil(() -> list.getChildAt(3).hasFocus(), 5000));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // 细节's pictures are 9 and 10: RIGHT to 10, RIGHT there, LEFT back to 9, then play.
        for (int i = 0; i < 2; i++) host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(9, otherPager.getCurrentItem());
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Play must go on from 9 to 10 within 10 s after that RIGHT on picture 10.
        assertTrue(Host.idleUntil(() -> otherPager.getCurrentItem() == 10, 10000));
    }

    @Test
    public void aCategoryWhoseRequestFailsLeavesTheOthersShown() {
        // Makes the request for one category code fail with status 500.
        StandInServer.setting("fault:cid0-t51.json", "status500:50");
        Activity other = host.start(Host.explicitIntent(".picture.PictureDetailActivity").putExtra("typeId", "1")
                .putExtra("seriesid", "88").putExtra("specid", "9999").putExtra("title", "硬派越野"));
        ViewPager otherPager = other.findViewById(R.id.pager);
        assertTrue(Host.idleUntil(() -> otherPager.getAdapter() != null, 20000));
        // The failed category's two pictures are missing and the other 13 remain.
        assertEquals(15 - 2, otherPager.getAdapter().getCount());
    }
}
