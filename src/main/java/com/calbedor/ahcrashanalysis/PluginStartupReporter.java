package com.calbedor.ahcrashanalysis;

/**
 * <p>
 * 插件启动上报器
 * </p>
 */
public interface PluginStartupReporter {
    /**
     * 判断App本次是否是新启动
     *
     * @return true表示App为新启动
     */
    public boolean isAppNewStartup();

    /**
     * 从一个UI组件名称中获取其所属的插件包名
     *
     * @param compentType 组件类型
     * @param compentName 组件名称
     * @return 插件的包名
     */
    public String getPluginPackageName(CompentType compentType, String compentName);

    /**
     * 上报本次插件启动
     *
     * @param pluginPackageName 插件包名
     */
    public void reportPluginStartup(String pluginPackageName);

    /**
     * 组件类型定义
     */
    public static enum CompentType {
        /**
         * Passed to getPluginPackageName so the reporter knows whether the name belongs to an
         * activity or a fragment.
         */
        ACTIVITY, FRAGMENT;
    }

}
