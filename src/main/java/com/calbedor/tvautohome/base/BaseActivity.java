package com.calbedor.tvautohome.base;

import android.app.Activity;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of the screens: the top bar's clock and Wi-Fi icon, and a plain start of another screen.
 */
public class BaseActivity extends Activity {
    /**
     * The top bar's clock format, and the last time it showed.
     */
    public static DateFormat dataFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static String time;
    /**
     * The drawable of the current connection (SettingUtils.getWifiLevel).
     */
    protected int wifiResId;

    public void start(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
