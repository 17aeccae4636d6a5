package com.calbedor.statistics.pv.Interface;

import com.calbedor.statistics.pv.entity.PvEntity;

/**
 * A page that PvTracer counts: it holds the PV rule matched to it when it was created.
 */
public interface PvListener {

    PvEntity getPvEntity();

    void setPvEntity(PvEntity pvEntity);
}
