package com.calbedor.tvautohome.mainpage;

/**
 * One entry of the main category list (MainPresenter): its id and the name MainListAdapter shows.
 */
public class MainTypeEntity {
    private int id;
    private String name;

    public MainTypeEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
