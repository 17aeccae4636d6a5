/*
 * Hosts the video list fragment, keeps a clock and wifi icon current, and offers key-down events
 * to the fragment before normal dispatch. A self-reposting Handler message refreshes the status
 * bar once a minute. The first message is sent in onCreate, and onDestroy removes the pending one.
 */
package com.calbedor.tvautohome.videolist;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseActivity;
import com.calbedor.tvautohome.utils.SettingUtils;

import java.util.Date;

public class VideoListActivity extends BaseActivity {
    private TextView mTime;
    private ImageView mWifi;

    // 每分钟刷新一次时间和 wifi 信号图标
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity.time = dataFormat.format(new Date());
            wifiResId = SettingUtils.getWifiLevel(VideoListActivity.this);
            // Reposts itself, so a single message keeps the refresh running once a minute.
            VideoListActivity.this.handler.sendEmptyMessageDelayed(1013, 60 * 1000);
            mTime.setText(time);
            mWifi.setImageResource(wifiResId);
        }
    };

    VideoListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        mTime = findViewById(R.id.time);
        mWifi = findViewById(R.id.wifi);
        // Zero delay draws the time and wifi icon as soon as the looper gets to it.
        handler.sendEmptyMessageDelayed(1013, 0);
        fragment = VideoListFragment.newInstance("0");
        // The presenter registers itself with the fragment in its constructor, so it must exist
        // before the fragment's onCreateView calls presenter.setTypeListData.
        new VideoListPresenter(fragment);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events go to the fragment first; if it returns false, and for every other
        // action, normal dispatch runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN && fragment != null) {
            boolean consumed = fragment.dispatchKeyEvent(event);
            if (consumed)
                return true;
            else
                return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending refresh so the handler stops reposting.
        handler.removeMessages(1013);
    }
}
