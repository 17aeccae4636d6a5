/*
 * Hosts the picture list screen. onCreate builds the fragment from the intent's type and position,
 * wires a presenter to it and shows it in the container. A handler refreshes the time text and
 * Wi-Fi icon once a minute. Key-down events go to the fragment first, and reach the normal
 * dispatch only when the fragment leaves them unconsumed.
 */
package com.calbedor.tvautohome.picturelist;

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

public class PictureListActivity extends BaseActivity {


    private TextView mTime;
    private ImageView mWifi;

    PictureListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_list);
        mTime = findViewById(R.id.time);
        mWifi = findViewById(R.id.wifi);
        // A zero delay fills the time and Wi-Fi views at once; after that the handler reschedules
        // itself.
        handler.sendEmptyMessageDelayed(1013, 0);
        String type = getIntent().getStringExtra("type");
        int position = getIntent().getIntExtra("position", 0);
        fragment = PictureListFragment.newInstance(type, position);
        // the presenter registers itself with the fragment
        new PictureListPresenter(fragment);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handle = false;
        // Key-up events, and any key that arrives before the fragment exists, skip the fragment.
        if (event.getAction() == KeyEvent.ACTION_DOWN && fragment != null) {
            boolean consumed = fragment.dispatchKeyEvent(event);
            if (consumed) {
                handle = true;
            } else {
                handle = super.dispatchKeyEvent(event);
            }
        } else {
            handle = super.dispatchKeyEvent(event);
        }
        return handle;
    }

    public final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time = dataFormat.format(new Date());
            wifiResId = SettingUtils.getWifiLevel(PictureListActivity.this);
            // Rescheduling 60000 ms ahead keeps the refresh running once a minute until onDestroy
            // removes the pending message.
            handler.sendEmptyMessageDelayed(1013, 60000);
            mTime.setText(time);
            mWifi.setImageResource(wifiResId);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1013);
    }

}
