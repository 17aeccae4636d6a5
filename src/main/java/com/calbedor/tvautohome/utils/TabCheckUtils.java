/*
 * Filters tabs down to a fixed set of four built-in names. It also reports whether mosaic display
 * is on, using the check result cached in WelcomeActivity.
 */
package com.calbedor.tvautohome.utils;

import com.calbedor.tvautohome.WelcomeActivity;
import com.calbedor.tvautohome.tab.TabEntity;

import java.util.ArrayList;

public class TabCheckUtils {

	/**
	 * Public and mutable: adding or removing names here changes what ifOriginalTab accepts.
	 * Matching is exact string equality.
	 */
	public static ArrayList<String> DEFAULT_TABS = new ArrayList<String>();

	static {
		DEFAULT_TABS.add("全部");
		DEFAULT_TABS.add("本站原创");
		DEFAULT_TABS.add("功能演示");
		DEFAULT_TABS.add("自测数据");
	}

    /**
     * Returns null for null input. Otherwise it returns a new list, possibly empty, of the
     * matching tabs in their original order.
     */
    public static ArrayList<TabEntity> getOriginalTabList(ArrayList<TabEntity> origList) {
        ArrayList<TabEntity> tabList = null;
        if (origList != null) {
            tabList = new ArrayList<TabEntity>();
            int size = origList.size();
            String name;
            for (int i = 0; i < size; i++) {
                TabEntity tab = origList.get(i);
                name = tab.getName();
                if (TabCheckUtils.ifOriginalTab(name)) {
                    tabList.add(tab);
                }
            }
        }
        return tabList;
    }

	public static boolean ifOriginalTab(String name) {
		return DEFAULT_TABS.contains(name);
	}

    /**
     * The name argument is not used; the answer depends only on the cached entity's ismosaic flag
     * being 1.
     */
    public static boolean ifShowMasic(String name){
        boolean result = false;
        if(null!=WelcomeActivity.videoCheckEntity&&WelcomeActivity.videoCheckEntity.getResult().getIsmosaic()==1){
                result = true;
        }

        return result;
    }
}
