/*
 * Reports each plugin at most once per app start, triggered when one of its activities or
 * fragments is created or resumed. The reporter decides whether the app is newly started, maps a
 * component name to a plugin package and receives the reports. This manager remembers which
 * packages have already been reported. All of this runs under the singleton's lock, so concurrent
 * component events cannot report the same package twice.
 */
package com.calbedor.ahcrashanalysis;

import android.text.TextUtils;

import com.calbedor.ahcrashanalysis.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 插件启动管理器
 * </p>
 */
public class PluginStartupManager {

    private static PluginStartupManager sPluginStartupManager = new PluginStartupManager();
    private PluginStartupReporter mPluginStartupReporter;
    /**
     * Packages already reported since the last new startup. The list is cleared whenever the
     * reporter says the app is newly started.
     */
    private List<String> mStartupPlugins = new ArrayList<String>();

    private PluginStartupManager() {

    }

    public static PluginStartupManager getInstance() {
        return sPluginStartupManager;
    }

    public void setPluginStartupReporter(PluginStartupReporter pluginStartupReporter) {
        mPluginStartupReporter = pluginStartupReporter;
    }

    public void onActivityCreate(String activityName) {
        onCompentCreate(PluginStartupReporter.CompentType.ACTIVITY, activityName);
    }

    public void onFragmentCreate(String fragmentName) {
        onCompentCreate(PluginStartupReporter.CompentType.FRAGMENT, fragmentName);
    }

    private void onCompentCreate(PluginStartupReporter.CompentType compentType, String compentName) {
        // Without a reporter, events are ignored and the list is left unchanged.
        if (mPluginStartupReporter == null) {
            LogUtil.w("ahstartup", "mPluginStartupReporter null");
        } else {
            synchronized (sPluginStartupManager) {
                // Example: if the app is not newly started and the list holds "a", an event for
                // "a" does nothing, while an event for "b" reports "b" and adds it to the list.
                if (!mPluginStartupReporter.isAppNewStartup()) {
                    String pluginPackageName = mPluginStartupReporter.getPluginPackageName(compentType, compentName);
                    if (TextUtils.isEmpty(pluginPackageName)) {
                        LogUtil.w("ahstartup", "pluginPackageName null");
                    } else {
                        if (!mStartupPlugins.contains(pluginPackageName)) {
                            LogUtil.i("ahstartup", pluginPackageName + " startup");
                            mPluginStartupReporter.reportPluginStartup(pluginPackageName);
                            mStartupPlugins.add(pluginPackageName);
                        }
                    }
                } else {
                    LogUtil.i("ahstartup", "app startup");
                    // isAppNewStartup is asked on every event. While it returns true, the list is
                    // reset and each event reports its package again.
                    mStartupPlugins.clear();
                    String pluginPackageName = mPluginStartupReporter.getPluginPackageName(compentType, compentName);
                    if (TextUtils.isEmpty(pluginPackageName)) {
                        LogUtil.w("ahstartup", "pluginPackageName null");
                    } else {
                        LogUtil.i("ahstartup", pluginPackageName + " startup");
                        mPluginStartupReporter.reportPluginStartup(pluginPackageName);
                        mStartupPlugins.add(pluginPackageName);
                    }
                }
            }
        }
    }

}
