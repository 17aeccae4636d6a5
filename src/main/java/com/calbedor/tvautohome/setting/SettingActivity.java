/*
 * Opens the settings screen by adding a SettingFragment, with its presenter already attached, into
 * the container.
 */
package com.calbedor.tvautohome.setting;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseActivity;

/**
 * The settings screen holds only the fragment that lists the settings actions.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SettingFragment fragment = new SettingFragment();
        // The presenter hands itself to the fragment before the fragment's views are made.
        new SettingPresenter(fragment);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }
}
