package com.calbedor.tvautohome.videoplay;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts VideoPlayFragment with the video the intent names, and routes the remote's key-down
 * events to it.
 */
public class VideoPlayActivity extends FragmentActivity {
    private VideoPlayFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home row sends no type or size: type "0" is the whole list, 15 the fragment's rows.
        String type = getIntent().getStringExtra("type");
        fragment = VideoPlayFragment.newInstance(getIntent().getStringExtra("title"), getIntent().getIntExtra("time", 0),
                getIntent().getStringExtra("vid"), getIntent().getStringExtra("url"), getIntent().getIntExtra("position", 0),
                type == null ? "0" : type, getIntent().getIntExtra("size", 15));
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down only: the fragment toggles play and the list on each call it gets.
        if (event.getAction() == KeyEvent.ACTION_DOWN && fragment.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
