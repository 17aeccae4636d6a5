package com.calbedor.statistics.pv.entity;

/**
 * A rule as the server sends it: with its row id, and isdel 1 when it is to be removed.
 */
public class PvDbEntity extends PvEntity {

    private int id;
    private int isDel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }
}
