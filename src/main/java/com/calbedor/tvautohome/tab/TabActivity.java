/*
 * Shows the tag grid screen from activity_tag and closes it when the Menu key is pressed.
 */
package com.calbedor.tvautohome.tab;

import android.os.Bundle;
import android.view.KeyEvent;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseActivity;

public class TabActivity extends BaseActivity {
    public static final int RESULT_CODE = 10010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of Menu is consumed; its ACTION_UP and every other key go to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

                finish();

                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
