package com.calbedor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Android host's part, as far as the app needs it under Robolectric: it resolves intents
 * through the manifest, keeps the activity stack (starting what the foreground activity starts,
 * dropping what finishes and resuming what lies below), lets time pass on the main looper while
 * background replies arrive, delivers remote keys, and reports what the screen shows.
 */
public final class Host {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Toast lastToast;
    private Integer exitStatus;

    /** A TV: no touch screen, so its windows are never in touch mode and D-pad focus shows. */
    public Host() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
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
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(next);
            busy = true;
        }
        return dropFinished() || busy;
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

    /** The texts the foreground window shows, and a toast shown since the last call. */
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
