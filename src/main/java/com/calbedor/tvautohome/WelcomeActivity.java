/*
 * Splash screen that records the screen size, then requests video-check data. On success it keeps
 * the entity in a static field and opens MainActivity no sooner than 2000 ms after the request
 * started; on failure it opens MainActivity at once. The activity finishes itself so the splash
 * screen is left behind.
 */
package com.calbedor.tvautohome;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.tvautohome.mainpage.MainActivity;
import com.calbedor.tvautohome.utils.ScreenUtils;
import com.calbedor.tvautohome.utils.UmengUtils;
import com.calbedor.tvautohome.video.VideoCheckEntity;
import com.calbedor.tvautohome.video.VideoCheckServant;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 */
public class WelcomeActivity extends FragmentActivity {

    /**
     * Null until a successful reply arrives; as a static field it outlives this activity, and a
     * failed request leaves any earlier value in place.
     */
    public static VideoCheckEntity videoCheckEntity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScreenInfo();
        setContentView(R.layout.activity_welcome);
        // Timing starts before the request is sent, so the network time counts toward the 2-second
        // minimum.
        final long start = System.currentTimeMillis();
        VideoCheckServant videoCheckServant = new VideoCheckServant();
        videoCheckServant.getVideoCheckInfo(new ResponseListener<VideoCheckEntity>() {
            @Override
            public void onReceiveData(VideoCheckEntity entity, EDataFrom fromType, Object tag) {
                videoCheckEntity =entity;
                final long end = System.currentTimeMillis();
                long time = end - start;
                // Example: a reply after 700 ms leads timeCheck to wait another 1300 ms; a reply
                // after 2500 ms opens the main page at once.
                timeCheck(time);

            }

            @Override
            public void onFailure(AHError error, Object tag) {
                super.onFailure(error, tag);
                // A failure skips both storing an entity and the minimum wait.
                startMainActivity();
            }
        });


    }

    public void timeCheck(long time) {
        //如果时间差小于2秒，则等待时间差值补齐，开启主页
        if (time < 2000) {
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                   // Runs on the Timer's own thread, not the main thread; the thread ends after it.
                   startMainActivity();
                   timer.cancel();
                }
            };
            // The delay is whatever remains of 2000 ms, which is always positive because this
            // branch runs only when time is under 2000.
            timer.schedule(timerTask, 2000 - time);
        } else {
            startMainActivity();
        }
    }
    private void startMainActivity(){
        Intent i = new Intent(WelcomeActivity.this,MainActivity.class);
        startActivity(i);
        // Finishing removes the splash screen from the back stack, so pressing back on the main
        // page does not return here.
        WelcomeActivity.this.finish();
    }

    public void getScreenInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the metrics of the default display; the width and height stored below are in
        // pixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int densityDpi = dm.densityDpi;
        // Example: a 1920×1080 display gives "width:1920height:1080", with no separator between
        // the two parts.
        String detail = "width:" + screenWidth + "height:" + screenHeight;
        ScreenUtils.SCREEN_WIDTH = screenWidth;
        ScreenUtils.SCREEN_HEIGHT = screenHeight;
        UmengUtils.addUmengLog(this, UmengUtils.UmengConstants.KEY_SCREEN, detail);
        UmengUtils.addUmengLog(this, UmengUtils.UmengConstants.KEY_DPI, String.valueOf(densityDpi));
    }




}
