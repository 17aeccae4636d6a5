/*
 * Shows a news detail page in a WebView that fills the activity layout. It enables JavaScript,
 * loads a fixed address and enlarges the text. Nothing is read from the launching intent, so every
 * launch shows the same page.
 */
package com.calbedor.tvautohome.news;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calbedor.tvautohome.R;

/**
 * @Package：com.calbedor.tvautohome.news
 * @ClassName: NewsDetailActivity
 * @Description: 新闻详情页
 */
public class NewsDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_detail);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://content.example/cont_v7.9.0/content/news/newscontent-pm2-n900330-t0-rct0-ish1-ver20170330101731.json");

        webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);

    }
}
