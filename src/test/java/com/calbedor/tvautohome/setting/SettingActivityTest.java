/*
 * Opens the settings screen by moving from the main activity with D-pad presses, and checks its
 * two entries: clearing the caches and opening about. openSettings depends on the home layout:
 * RIGHT three times, DOWN once, then CENTER, after which it asserts that SettingActivity is on
 * top. The cache test plants files in the internal and external cache folders and a bitmap in the
 * image loader's memory cache, then presses CENTER on the entry focused at start.
 */
package com.calbedor.tvautohome.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.about.AboutActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The settings screen as home's settings tile opens it: clear the cache, about.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @BeforeClass
    public static void server() {
        // The server is started once per class, and its settings are not reset between these
        // tests.
        StandInServer.ensureStarted();
    }

    private static Host openSettings() {
        Host host = new Host();
        host.start(Host.explicitIntent(".mainpage.MainActivity"));
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The settle waits for the new activity to come up before the top activity is checked.
        host.settle(600, 3000);
        assertTrue(host.top() instanceof SettingActivity);
        return host;
    }

    private static File write(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // mkdirs is needed because the name can hold a subfolder, as in "a/b.json".
        file.getParentFile().mkdirs();
        // An empty file is enough, since the tests check only whether it exists.
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void cleanEmptiesTheCacheFoldersAndTheImageCaches() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        File cached = write(app.getCacheDir(), "a/b.json");
        File external = write(app.getExternalCacheDir(), "c.png");
        ImageLoader.getInstance().getMemoryCache().put("k_1x1", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        Host host = openSettings();
        // CENTER acts on the entry focused when the screen opens, which is the cache clearing.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(cached.exists());
        // The subfolder "a" is deleted as well, not only the file inside it.
        assertFalse(cached.getParentFile().exists());
        assertFalse(external.exists());
        assertNull(ImageLoader.getInstance().getMemoryCache().get("k_1x1"));
        assertTrue(host.texts().contains("toast: 缓存已清除"));
    }

    @Test
    public void aboutShowsTheVersion() {
        Host host = openSettings();
        // DOWN moves from the cache entry to the about entry.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.settle(600, 3000);
        assertTrue(host.top() instanceof AboutActivity);
        assertTrue(host.texts().contains("版本 7.6.0"));
    }
}
