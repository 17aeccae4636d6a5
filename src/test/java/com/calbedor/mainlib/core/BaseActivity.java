package com.calbedor.mainlib.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * The page base of the host program that loads plug-ins, which PvTracer's pointcuts name (test
 * side: this app has no such host). Woven at test-compile like the app's classes.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
