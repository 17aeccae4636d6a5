package com.calbedor.statistics.pv.Interface;

/**
 * A request that tells the PV statistics which page issued it and the content id of its reply.
 */
public interface PvServantListener {
    String getPvCurrentContentId();

    Object getPvCurrentInterface();
}
