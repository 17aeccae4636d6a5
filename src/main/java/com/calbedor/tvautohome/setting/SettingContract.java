/*
 * Pairs the settings view and its presenter: the view gets its presenter through BaseView and
 * offers startClean, while the presenter handles quitting, the about page and cache cleaning.
 */
package com.calbedor.tvautohome.setting;

import com.calbedor.tvautohome.base.BasePresenter;
import com.calbedor.tvautohome.base.BaseView;

public interface SettingContract {

    interface SettingView extends BaseView<SettingViewPresenter> {
        void startClean();
    }

    interface SettingViewPresenter extends BasePresenter {
        void quit();
        void openAbout();
        void clean();
    }
}
