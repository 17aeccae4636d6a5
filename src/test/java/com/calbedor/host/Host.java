package com.calbedor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The Android host's part, as far as the app needs it under Robolectric: it resolves intents
 * through the manifest, keeps the activity stack (starting what the foreground activity starts,
 * dropping what finishes and resuming what lies below), lets time pass on the main looper while
 * background replies arrive, decodes the videos its VideoViews are given, delivers remote keys,
 * and reports what the screen shows. Its network infos carry their type names (DeviceNetworkInfo).
 */
public final class Host {
    /** The device's decoder of each VideoView given a path that ShadowMediaPlayer knows. */
    private static final Map<VideoView, Decoder> decoders = new HashMap<>();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Toast lastToast;
    private Integer exitStatus;
    private volatile Throwable crash;

    /**
     * A TV: no touch screen, so its windows are never in touch mode and D-pad focus shows. Its
     * process-wide uncaught-exception handler, as a device's, takes each crash (see crash()).
     */
    public Host() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        decoders.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            ex.printStackTrace();
            crash = ex;
        });
    }

    /** The last crash the device's default handler took, or null. */
    public Throwable crash() {
        return crash;
    }

    /** The launcher activity the manifest declares (MAIN with LEANBACK_LAUNCHER). */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) throw new IllegalStateException("the manifest declares no launcher");
        return intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    /** An explicit intent for a declared activity, by its class name (".x.Y" is taken in the app's package). */
    public static Intent explicitIntent(String className) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return new Intent().setComponent(new ComponentName(pkg, className.startsWith(".") ? pkg + className : className));
    }

    /**
     * Starts the app as a device does, from its launcher, and follows it while the launcher's
     * screen (the splash) stays in front, up to 15 s; answers the screen it opened (home).
     */
    public Activity launch() {
        Activity splash = start(launcherIntent());
        long started = System.currentTimeMillis();
        while (top() == splash && System.currentTimeMillis() - started < 15000) settle(0, 50);
        return top();
    }

    /** Launches the app, then starts the intent above home, as `am start` reaches a running app. */
    public Activity startAboveHome(Intent intent) {
        launch();
        return start(intent);
    }

    /** Starts the activity the intent names on top of the stack. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) throw new IllegalStateException("no activity for " + intent);
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("not declared: " + component.getClassName(), e);
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) below.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.push(controller);
        controller.setup().visible().windowFocusChanged(true);
        if (below != null && !below.get().isFinishing()) below.stop();
        return controller.get();
    }

    /** The foreground activity, or null when the stack is empty. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** All activities the host keeps, the foreground one first. */
    public List<Activity> activities() {
        List<Activity> all = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) all.add(c.get());
        return all;
    }

    /**
     * Lets at least minMillis pass (the main looper's clock moving with real time), and then
     * as long as the main looper or the stack keeps changing, up to maxMillis in all.
     */
    public void settle(long minMillis, long maxMillis) {
        long start = System.currentTimeMillis();
        long lastBusy = start;
        while (true) {
            long now = System.currentTimeMillis();
            if (now - start >= maxMillis) return;
            if (now - start >= minMillis && now - lastBusy >= 600) return;
            if (step()) lastBusy = System.currentTimeMillis();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Idles the main looper (its clock moving with real time) until done answers true or
     * maxMillis pass; answers done's last value. For tests that wait on background replies.
     */
    public static boolean idleUntil(BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decodeVideos();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
        }
        return true;
    }

    /** One step of the device: 40 ms pass on the main looper, then the stack follows the app. */
    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        if (decodeVideos()) busy = true;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(next);
            busy = true;
        }
        return dropFinished() || busy;
    }

    /** A VideoView's decoder: the player on its path, and the position the view last sought. */
    private static final class Decoder {
        final String path;
        final MediaPlayer player = new MediaPlayer();
        boolean prepared;
        boolean ended;
        int position;

        Decoder(String path) {
            this.path = path;
        }
    }

    /**
     * The device's part of each VideoView in a window (ShadowVideoView only records its path): once
     * it has a path, a MediaPlayer on that source prepares (in ShadowMediaPlayer's time for it), sets
     * the view's duration and calls its prepared listener; then it plays while the view plays, takes
     * the view's seeks, and calls the view's completion listener when the stream ends. A view that
     * left its window releases its player. Answers whether a stream is still preparing.
     */
    private static boolean decodeVideos() {
        for (Iterator<Map.Entry<VideoView, Decoder>> it = decoders.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<VideoView, Decoder> entry = it.next();
            if (entry.getKey().isAttachedToWindow()) continue;
            entry.getValue().player.release();
            it.remove();
        }
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) decodeVideos(window);
        for (Decoder decoder : decoders.values()) if (!decoder.prepared) return true;
        return false;
    }

    private static void decodeVideos(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) decodeVideos(group.getChildAt(i));
        }
        if (!(view instanceof VideoView)) return;
        VideoView video = (VideoView) view;
        ShadowVideoView shadow = shadowOf(video);
        String path = shadow.getVideoPath();
        Decoder decoder = decoders.get(video);
        if (decoder == null || !decoder.path.equals(path)) {
            if (decoder != null) decoder.player.release();
            decoders.remove(video);
            if (path == null || ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(path)) == null) return;
            Decoder opened = new Decoder(path);
            decoders.put(video, opened);
            try {
                opened.player.setDataSource(path);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            opened.player.setOnPreparedListener(player -> {
                opened.prepared = true;
                shadow.setDuration(player.getDuration());
                if (shadow.getOnPreparedListener() != null) shadow.getOnPreparedListener().onPrepared(player);
            });
            opened.player.setOnCompletionListener(player -> {
                opened.ended = true;
                if (shadow.getOnCompletionListener() != null) shadow.getOnCompletionListener().onCompletion(player);
            });
            opened.player.prepareAsync();
            return;
        }
        if (!decoder.prepared || decoder.ended) return;
        if (video.getCurrentPosition() != decoder.position) {
            decoder.position = video.getCurrentPosition();
            decoder.player.seekTo(decoder.position);
        }
        if (video.isPlaying() && !decoder.player.isPlaying()) decoder.player.start();
        else if (!video.isPlaying() && decoder.player.isPlaying()) decoder.player.pause();
    }

    private boolean dropFinished() {
        boolean changed = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing() && !c.get().isDestroyed()) continue;
            boolean wasTop = c == stack.peek();
            stack.remove(c);
            if (wasTop) {
                c.pause();
                if (!stack.isEmpty()) stack.peek().restart().resume().windowFocusChanged(true);
            }
            if (!c.get().isDestroyed()) c.stop().destroy();
            changed = true;
        }
        return changed;
    }

    /**
     * Presses and releases a remote key on the foreground window, through its input stages as a
     * device delivers it (a D-pad key no view takes moves the focus). An exit the app calls
     * meanwhile (System.exit) ends its process as the host sees it, not the JVM: the guard turns
     * it into an Exit, and the host destroys every activity it keeps and records the status.
     */
    @SuppressWarnings("removal")
    public void press(int keyCode) {
        Activity activity = top();
        if (activity == null) throw new IllegalStateException("no activity in the foreground");
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitGuard());
        try {
            ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
            window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exit exit) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c == stack.peek() && !c.get().isDestroyed()) c.pause();
                if (!c.get().isDestroyed()) c.stop().destroy();
            }
            stack.clear();
            exitStatus = exit.status;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** The status the app's process ended with, or null while it runs. */
    public Integer exitStatus() {
        return exitStatus;
    }

    /** Lets everything pass but an exit, which it throws as an Exit. */
    @SuppressWarnings("removal")
    private static final class ExitGuard extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new Exit(status);
        }
    }

    private static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /**
     * The texts the foreground window shows, the state of a video it plays, and a toast shown
     * since the last call.
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity activity = top();
        if (activity != null) collect(activity.getWindow().getDecorView(), texts);
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            String plain = ShadowToast.getTextOfLatestToast();
            if (plain != null && !plain.isEmpty()) texts.add("toast: " + plain);
            else if (toast.getView() != null) {
                List<String> own = new ArrayList<>();
                collect(toast.getView(), own);
                for (String s : own) texts.add("toast: " + s);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        Decoder decoder = decoders.get(view);
        if (decoder != null) {
            VideoView video = (VideoView) view;
            texts.add("video: " + (!decoder.prepared ? "preparing" : video.isPlaying() ? "playing" : "paused")
                    + " at " + video.getCurrentPosition() + " of " + video.getDuration() + " ms");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the foreground window into a PNG file. */
    public void screenshot(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
