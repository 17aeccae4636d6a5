/*
 * Checks AHCustomToast.makeTextShow through Robolectric's toast shadow. Each test waits with
 * Host.idleUntil until the shown-toast count rises, then reads the newest toast's text from its
 * custom view. The first test needs the earlier toast to be cancelled once a later one is shown.
 * The second checks that a success-type toast still carries its text.
 */
package com.calbedor.tvautohome.weiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.host.Host;
import com.calbedor.tvautohome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's own toast: each toast shown through makeTextShow shows its text in its layout and
 * replaces the one before.
 */
@RunWith(RobolectricTestRunner.class)
public class AHCustomToastTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text from the TextView with id R.id.content inside the toast's custom view, not
     * from the toast itself; a toast whose view lacks that id would fail here with a
     * NullPointerException.
     */
    private static String text(Toast toast) {
        return ((TextView) toast.getView().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void eachToastShownReplacesThePreviousOne() {
        AHCustomToast.makeTextShow(app, AHCustomToast.TOAST_TYPE_PLAIN_TEXT, "第一条");
        // The count is polled rather than checked at once, since the show may only take effect
        // once the looper runs.
        assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() == 1, 5000));
        Toast first = ShadowToast.getLatestToast();
        AHCustomToast.makeTextShow(app, AHCustomToast.TOAST_TYPE_PLAIN_TEXT, "第二条");
        assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() == 2, 5000));
        // The first toast object, kept from before the second call, must now be cancelled; this is
        // how the replacement shows.
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("第二条", text(ShadowToast.getLatestToast()));
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void aSuccessToastShowsItsText() {
        // Counts from whatever is already shown, so the check holds even if other toasts came
        // earlier.
        int shown = ShadowToast.shownToastCount();
        AHCustomToast.makeTextShow(app, AHCustomToast.TOAST_TYPE_SUCCESS, "已保存");
        assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() == shown + 1, 5000));
        assertEquals("已保存", text(ShadowToast.getLatestToast()));
    }
}
