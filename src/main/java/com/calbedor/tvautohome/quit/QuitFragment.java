/*
 * Shows a quit confirmation with confirm and cancel buttons. Building the view creates a
 * SettingPresenter for this fragment, and the presenter hands itself back through setPresenter.
 * Confirm then calls the presenter's quit, and cancel finishes the hosting activity.
 */
package com.calbedor.tvautohome.quit;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.setting.SettingContract;
import com.calbedor.tvautohome.setting.SettingPresenter;

/**
 * 退出确认: confirm quits the way the settings' quit does, cancel returns to the screen below.
 */
public class QuitFragment extends Fragment implements SettingContract.SettingView {
    private SettingContract.SettingViewPresenter mPresenter;

    public static QuitFragment newInstance() {
        return new QuitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quit, container, false);
        // The presenter is made here, while the view is built, so mPresenter is set before any
        // click can reach the confirm button.
        new SettingPresenter(this);
        View confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.quit();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Confirm starts with focus, so a single select press on the remote quits.
        confirm.requestFocus();
        return view;
    }

    @Override
    public void setPresenter(SettingContract.SettingViewPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The quit screen offers no cleaning.
     */
    @Override
    public void startClean() {
    }
}
