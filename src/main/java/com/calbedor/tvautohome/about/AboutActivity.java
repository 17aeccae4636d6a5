/*
 * Shows the about screen and fills its version line with the client version from the config
 * singleton.
 */
package com.calbedor.tvautohome.about;

import android.os.Bundle;
import android.widget.TextView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseActivity;
import com.calbedor.tvautohome.common.AHClientConfig;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.version);
        // The version is passed as the argument of the about_version format string.
        version.setText(getString(R.string.about_version, AHClientConfig.getInstance().getAhClientVersion()));
    }
}
