package com.calbedor.host;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.calbedor.standin.StandInServer;

import java.io.File;

/**
 * The app's start on this machine (see README): starts the stand-in server, launches the
 * launcher activity the manifest declares, and with -Dactivity=.x.YActivity and
 * -Dextras=name=value,name:int=3 starts any declared activity above home, lets it settle, then
 * presses the remote keys of -Dkeys=DPAD_RIGHT,DPAD_CENTER,BACK one by one. After each step it
 * prints the foreground activity and the texts it shows, and writes target/screens/NN.png.
 * Its name ends in no "Test", so the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /** Before the application is created, so that its own start-up requests find the server. */
    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        // The device's decoder: any stream the app plays prepares in 0.5 s and lasts 10 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 500));
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            host.start(Host.launcherIntent());
        } else {
            Intent intent = Host.explicitIntent(activity);
            for (String extra : System.getProperty("extras", "").split(",")) {
                if (extra.isEmpty()) continue;
                String[] pair = extra.split("=", 2);
                if (pair[0].endsWith(":int")) intent.putExtra(pair[0].substring(0, pair[0].length() - 4), Integer.parseInt(pair[1]));
                else intent.putExtra(pair[0], pair[1]);
            }
            host.startAboveHome(intent);
        }
        host.settle(Long.getLong("settle", 3000), 30000);
        report(host, 0, "start");
        int step = 0;
        for (String key : System.getProperty("keys", "").split(",")) {
            if (key.isEmpty()) continue;
            host.press(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
            if (host.exitStatus() == null) host.settle(1200, 20000);
            report(host, ++step, key.trim());
            if (host.exitStatus() != null) {
                System.out.println("== the app ended its process (exit " + host.exitStatus() + ")");
                return;
            }
            if (host.top() == null) {
                System.out.println("== no activity left");
                return;
            }
        }
    }

    private static void report(Host host, int step, String what) throws Exception {
        Activity top = host.top();
        System.out.println("== " + step + " " + what + ": " + (top == null ? "(no activity)" : top.getClass().getName()));
        if (top == null) return;
        for (String text : host.texts()) System.out.println("   " + text);
        File png = new File(String.format("target/screens/%02d.png", step));
        host.screenshot(png);
        System.out.println("   screen: " + png);
    }
}
