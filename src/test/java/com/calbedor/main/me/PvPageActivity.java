/*
 * A page activity on BaseActivity that keeps the PvEntity set on it and answers fixed page-view
 * arguments, source=home and article_id=5, so a test knows which values to expect.
 */
package com.calbedor.main.me;

import com.calbedor.mainlib.core.BaseActivity;
import com.calbedor.statistics.pv.Interface.PvListener;
import com.calbedor.statistics.pv.Interface.PvParamListener;
import com.calbedor.statistics.pv.entity.PvEntity;

import java.util.Collections;
import java.util.Map;

/** A plug-in page (a package PvTracer counts) that reports its own arguments. */
public class PvPageActivity extends BaseActivity implements PvListener, PvParamListener {
    /**
     * volatile, so a value set on one thread is seen by reads on another.
     */
    private volatile PvEntity pvEntity;

    @Override
    public PvEntity getPvEntity() {
        return pvEntity;
    }

    @Override
    public void setPvEntity(PvEntity pvEntity) {
        this.pvEntity = pvEntity;
    }

    @Override
    public Map<String, String> getPvArgs() {
        return Collections.singletonMap("source", "home");
    }

    @Override
    public Map<String, String> getPvContentId() {
        return Collections.singletonMap("article_id", "5");
    }
}
