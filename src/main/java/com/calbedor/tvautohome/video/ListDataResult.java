package com.calbedor.tvautohome.video;

import java.util.ArrayList;

/**
 * One page of a list reply: the return code and message, the totals and the items.
 */
public class ListDataResult<T> {
    public int success;
    public String message;
    public int Total;
    public int pageCount;
    public ArrayList<T> resourceList = new ArrayList<T>();

    public ArrayList<T> getResourceList() {
        return resourceList;
    }
}
