/*
 * Starts TabActivity, a picker laid out in a GridView, with or without a "tag" extra, and checks
 * the names it lists and the result it finishes with. open waits for the grid's adapter and then
 * settles, so host.texts() reads laid-out items. Without a tag it lists the video channels; with
 * the tag "image" it lists the picture categories.
 */
package com.calbedor.tvautohome.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
    private final Host host = new Host();

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    private Activity open(String tag) {
        Activity activity = host.start(tag == null ? Host.explicitIntent(".tab.TabActivity")
                : Host.explicitIntent(".tab.TabActivity").putExtra("tag", tag));
        // The GridView is the first child of the content view.
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null, 20000));
        host.settle(300, 3000);
        return activity;
    }

    @Test
    public void pickerListsTheVideoChannelsAndReturnsTheOnePicked() {
        Activity activity = open(null);
        List<String> texts = host.texts();
        assertEquals("全部", texts.get(0));
        assertTrue(texts.contains("本站原创") && texts.contains("自测数据"));

        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Picking a channel finishes the picker with RESULT_CODE.
        assertTrue(activity.isFinishing());
        assertEquals(TabActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        // DOWN moves a row of four: the fifth channel, 新车.
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        // Besides the position, the result carries the picked channel's type value as a string.
        assertEquals("5", shadowOf(activity).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void pickerListsThePictureCategoriesWithTagImage() {
        open("image");
        // With the "image" tag the picker lists "图说" among the picture categories.
        assertTrue(host.texts().contains("图说"));
    }
}
