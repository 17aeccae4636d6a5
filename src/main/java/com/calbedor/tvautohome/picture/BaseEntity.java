package com.calbedor.tvautohome.picture;

/**
 * The id every gallery record carries.
 */
public class BaseEntity {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
