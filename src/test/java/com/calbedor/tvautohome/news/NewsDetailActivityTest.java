package com.calbedor.tvautohome.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    @Test
    public void detailStartedByTheHostLoadsItsPageWithScriptsOn() {
        StandInServer.ensureStarted();
        Activity activity = new Host().start(Host.explicitIntent(".news.NewsDetailActivity"));
        WebView webView = activity.findViewById(R.id.webview);
        // The URL is read right after start with no idling, so the load must happen during the
        // start itself.
        assertEquals("https://content.example/cont_v7.9.0/content/news/newscontent-pm2-n900330-t0-rct0-ish1-ver20170330101731.json",
                shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
