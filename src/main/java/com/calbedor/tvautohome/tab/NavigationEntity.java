/*
 * Holds one navigation category: its key, its list of tabs, a sorted flag and a timestamp. isLegal
 * reports whether the tab list has any entries. clone returns an entity whose list can be changed
 * without touching the original's list.
 */
package com.calbedor.tvautohome.tab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NavigationEntity implements Serializable , Cloneable {

    private String key;
    private boolean isSorted;
    private List<TabEntity> list;
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<TabEntity> getList() {
        return list;
    }

    public void setList(List<TabEntity> list) {
        this.list = list;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSorted() {
        return isSorted;
    }

    public void setSorted(boolean sorted) {
        isSorted = sorted;
    }

    public boolean isLegal() {
        return list != null && !list.isEmpty();
    }

    @Override
    public NavigationEntity clone() {
        final NavigationEntity navigationEntity = new NavigationEntity();
        navigationEntity.setKey(key);
        navigationEntity.setTimestamp(timestamp);
        navigationEntity.setSorted(isSorted);

        // 复制一份新的list，而不是用同一份list
        if (list != null) {
            final List<TabEntity> tempList = new ArrayList<>();
            Iterator<TabEntity> iterator = list.iterator();
            while (iterator.hasNext()) {
                tempList.add(iterator.next());
            }
            navigationEntity.setList(tempList);
        }
        // When list is null, the copy's list is left null too.
        return navigationEntity;
    }
}
