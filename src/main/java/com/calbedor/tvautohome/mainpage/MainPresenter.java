/*
 * Holds a fixed list of five main-menu entries, ids 0 to 4, built once when the class loads.
 * getMainList returns that same shared list, so any change a caller makes is seen by every later
 * caller.
 */
package com.calbedor.tvautohome.mainpage;

import com.calbedor.tvautohome.base.BasePresenter;

import java.util.ArrayList;

public class MainPresenter implements BasePresenter {
    private static ArrayList<MainTypeEntity> list = new ArrayList<>(8);

    static {
        list.add(new MainTypeEntity(0, "设置"));
        list.add(new MainTypeEntity(1, "视频"));
        list.add(new MainTypeEntity(2, "图片"));
        list.add(new MainTypeEntity(3, "播报"));
        list.add(new MainTypeEntity(4, "新闻"));
    }

    public static ArrayList<MainTypeEntity> getMainList() {
        return list;
    }
}
