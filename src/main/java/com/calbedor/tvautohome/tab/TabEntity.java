/*
 * Holds one tab of the channel picker; TabFragment reads a clicked tab's value and returns it
 * under the result's "type" extra. Setters such as setIconUrl do not change the JSON key, because
 * Gson takes the key from the field name iconurl.
 */
package com.calbedor.tvautohome.tab;

import java.io.Serializable;

/**
 * One navigation tab, stored with Gson under the JSON's own keys.
 */
public class TabEntity implements Serializable {
    private String name;
    private String value;
    private int type;
    private String iconurl;
    private String signtext;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIconUrl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void setSigntext(String signtext) {
        this.signtext = signtext;
    }
}
