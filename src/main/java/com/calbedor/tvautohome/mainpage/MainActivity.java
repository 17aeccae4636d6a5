/*
 * Home screen that shows the clock and Wi-Fi level and opens the other sections from five
 * focusable tiles. A Handler message with code 1013 refreshes the time and Wi-Fi icon and reposts
 * itself every 30 seconds. It is started in onCreate and removed in onDestroy. All tiles share one
 * click listener that picks an activity by view id. They also share one focus listener that
 * enlarges the focused tile with a flash animation and shrinks the tile losing focus. Back key
 * presses open QuitActivity instead of finishing.
 */
package com.calbedor.tvautohome.mainpage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.about.AboutActivity;
import com.calbedor.tvautohome.base.BaseActivity;
import com.calbedor.tvautohome.livelist.LiveListActivity;
import com.calbedor.tvautohome.picturelist.PictureListActivity;
import com.calbedor.tvautohome.quit.QuitActivity;
import com.calbedor.tvautohome.setting.SettingActivity;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.utils.SettingUtils;
import com.calbedor.tvautohome.videolist.VideoListActivity;

import java.util.Date;

public class MainActivity extends BaseActivity {
    private RelativeLayout mVideoContainer;
    private RelativeLayout mPicContainer;
    private RelativeLayout mLiveContainer;
    private RelativeLayout mAboutContainer;
    private RelativeLayout mSettingContainer;
    private static Context mContext;
    private TextView mTime;
    private ImageView mWifi;

    /**
     * Created during construction on the main thread, so its messages run there and may touch
     * views directly. Each message schedules the next one, which forms a 30-second refresh loop.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time = BaseActivity.dataFormat.format(new Date());
            wifiResId = SettingUtils.getWifiLevel(MainActivity.this);
            // Reposting happens first so the loop keeps going; onDestroy ends it by removing code
            // 1013.
            MainActivity.this.handler.sendEmptyMessageDelayed(1013, 30000);
            mTime.setText(time);
            mWifi.setImageResource(wifiResId);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTime = findViewById(R.id.time);
        mWifi = findViewById(R.id.wifi);
        mVideoContainer = findViewById(R.id.video_container);
        mPicContainer = findViewById(R.id.pic_container);
        mLiveContainer = findViewById(R.id.live_container);
        mAboutContainer = findViewById(R.id.about_container);
        mSettingContainer = findViewById(R.id.setting_container);
        // Delay 0 runs the first refresh as soon as the main loop is free, so the time and Wi-Fi
        // icon appear at once instead of after 30 seconds. mTime and mWifi are looked up above, so
        // they are ready when it runs.
        handler.sendEmptyMessageDelayed(1013, 0);
        // Static reference to the most recently created MainActivity, returned by getInstance()
        // until it is destroyed.
        mContext = this;
        initOnClickListenerAndFocus();
    }

    /**
     * Ids not listed in the switch fall through with no action.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.live_container:
                    MainActivity.this.start(LiveListActivity.class);
                    break;
                case R.id.video_container:
                    MainActivity.this.start(VideoListActivity.class);
                    break;
                case R.id.pic_container:
                    MainActivity.this.start(PictureListActivity.class);
                    break;
                case R.id.about_container:
                    MainActivity.this.start(AboutActivity.class);
                    break;
                case R.id.setting_container:
                    MainActivity.this.start(SettingActivity.class);
                    break;
            }
        }
    };
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Draws the tile above its siblings, so its 1.2x enlargement is not covered by
                // neighbouring tiles.
                v.bringToFront();
                big(v, 500);
            } else {
                small(v, 500);
                // Treats every tile as a RelativeLayout whose third child (index 2), if there is
                // one, is the flash ImageView started in big. getChildAt returns null when that
                // index does not exist, and in that case the flash step is skipped.
                RelativeLayout container = (RelativeLayout) v;
                ImageView flash = (ImageView) container.getChildAt(2);
                if (flash != null) {
                    // The cast holds only after big has set app_flash on this image.
                    AnimationDrawable animationDrawable = (AnimationDrawable) (flash.getDrawable());
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    flash.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private void initOnClickListenerAndFocus() {
        mVideoContainer.setOnClickListener(onClickListener);
        mPicContainer.setOnClickListener(onClickListener);
        mLiveContainer.setOnClickListener(onClickListener);
        mAboutContainer.setOnClickListener(onClickListener);
        mSettingContainer.setOnClickListener(onClickListener);

        mVideoContainer.setOnFocusChangeListener(onFocusChangeListener);
        mPicContainer.setOnFocusChangeListener(onFocusChangeListener);
        mLiveContainer.setOnFocusChangeListener(onFocusChangeListener);
        mAboutContainer.setOnFocusChangeListener(onFocusChangeListener);
        mSettingContainer.setOnFocusChangeListener(onFocusChangeListener);

        // Starts D-pad focus on the video tile.
        mVideoContainer.requestFocus();

        // Overrides the default right neighbour of the live tile, so D-pad right goes to the about
        // tile.
        mLiveContainer.setNextFocusRightId(R.id.about_container);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-down opens QuitActivity and is consumed, so the home screen stays below it.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.start(QuitActivity.class);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns null before the first onCreate and after the registered instance is destroyed; a
     * newer MainActivity replaces it.
     */
    public static Context getInstance() {
        return mContext;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1013);
        // Clears the reference only if this instance is still the registered one. Destroying an
        // older instance then leaves a newer one in place.
        if (mContext == this) mContext = null;
        AllVideoServlet.resetLastId();
    }

    /**
     * Scales the view from 1 to 1.2 on both axes over duration milliseconds. The start value is
     * given explicitly, so a tile that is refocused mid-shrink restarts from 1.
     */
    public static void big(View view, int duration) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f);
        // The listener is attached only to the X animator, so the flash starts once per
        // enlargement rather than twice.
        scaleXAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                RelativeLayout container= (RelativeLayout) view;
                ImageView flash = (ImageView) container.getChildAt(2);
                if (flash != null) {
                    flash.setVisibility(View.VISIBLE);
                    flash.setImageResource(R.drawable.app_flash);
                    // R.drawable.app_flash must be an animation-list, since the drawable is cast
                    // to AnimationDrawable.
                    AnimationDrawable animationDrawable = (AnimationDrawable) (flash.getDrawable());
                    animationDrawable.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {


            }

            @Override
            public void onAnimationCancel(Animator animation) {


            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnim, scaleYAnim);
        set.setDuration(duration).start();
    }

    /**
     * Reverses big, from 1.2 back to 1. The flash is stopped and hidden separately in the focus
     * listener.
     */
    public static void small(View view, int duration) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnim, scaleYAnim);
        set.setDuration(duration).start();
    }


}
