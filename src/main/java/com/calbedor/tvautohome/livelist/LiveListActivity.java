/*
 * Shows the live list screen. It creates a LiveListFragment with type "0", attaches a
 * LiveListPresenter to it, and puts the fragment into R.id.container. Key-down events go to the
 * fragment first.
 */
package com.calbedor.tvautohome.livelist;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseActivity;

/**
 * 直播列表
 */
public class LiveListActivity extends BaseActivity {


    LiveListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_list);

        fragment = LiveListFragment.newInstance("0");
        // The presenter is not stored here. Its constructor calls the fragment's setPresenter, and
        // from then on the fragment holds the only reference.
        new LiveListPresenter(fragment);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN events are offered to the fragment. Key-up events, and key-downs the
        // fragment does not consume, go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && fragment != null) {
            boolean consumed = fragment.dispatchKeyEvent(event);
            if (consumed) {
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
