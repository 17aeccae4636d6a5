/*
 * Carries out the settings actions for a view that must also be an android.app.Fragment, because
 * quit and clean cast it to reach the host activity.
 */
package com.calbedor.tvautohome.setting;

import android.app.Fragment;

import com.calbedor.tvautohome.about.AboutActivity;
import com.calbedor.tvautohome.mainpage.MainActivity;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.utils.DataCleanManager;
import com.calbedor.tvautohome.utils.IntentUtils;

public class SettingPresenter implements SettingContract.SettingViewPresenter {

    private SettingContract.SettingView mView;

    public SettingPresenter(SettingContract.SettingView view) {
        mView = view;
        // The presenter registers itself with the view while it is being built, so the view has a
        // presenter as soon as this object exists.
        mView.setPresenter(this);
    }

    @Override
    public void quit() {
        AllVideoServlet.resetLastId();
        ((Fragment) mView).getActivity().finish();
        // The main page is finished only when getInstance returns an instance.
        MainActivity mainActivity = (MainActivity) MainActivity.getInstance();
        if (mainActivity != null) {
            mainActivity.finish();
        }

        // Once both activities have been asked to finish, the whole process is ended.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void openAbout() {
        IntentUtils.startActivity(AboutActivity.class, null);
    }

    @Override
    public void clean() {
        DataCleanManager.clearAllCache(((Fragment) mView).getActivity());
    }
}
