package com.calbedor.statistics.pv.Interface;

import java.util.Map;

/**
 * A counted page that adds its own arguments and content ids to its PV.
 */
public interface PvParamListener {

    Map<String, String> getPvArgs();

    Map<String, String> getPvContentId();
}
