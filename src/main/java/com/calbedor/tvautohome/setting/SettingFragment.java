/*
 * Lists three settings actions and routes their clicks through one shared listener by view id.
 * Clean clears data through the presenter and then shows a toast, while about and quit go straight
 * to the presenter. setPresenter has to run before any click, since each branch uses the presenter
 * without a check.
 */
package com.calbedor.tvautohome.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calbedor.tvautohome.R;

/**
 * 设置: clear the cache, open about, quit the app.
 */
public class SettingFragment extends Fragment implements SettingContract.SettingView {
    private SettingContract.SettingViewPresenter mPresenter;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any id other than the three does nothing.
            switch (v.getId()) {
                case R.id.clean:
                    startClean();
                    break;
                case R.id.about:
                    mPresenter.openAbout();
                    break;
                case R.id.quit:
                    mPresenter.quit();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.clean).setOnClickListener(onClickListener);
        view.findViewById(R.id.about).setOnClickListener(onClickListener);
        view.findViewById(R.id.quit).setOnClickListener(onClickListener);
        // Clean starts with focus, so the screen opens on its first action.
        view.findViewById(R.id.clean).requestFocus();
        return view;
    }

    @Override
    public void setPresenter(SettingContract.SettingViewPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void startClean() {
        // The done toast shows right after the presenter's clean call.
        mPresenter.clean();
        Toast.makeText(getActivity(), R.string.setting_clean_done, Toast.LENGTH_SHORT).show();
    }
}
