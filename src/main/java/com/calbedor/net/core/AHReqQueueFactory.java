package com.calbedor.net.core;

import com.calbedor.net.AHRequestQueue;

/**
 * Holds the queue servants use when they are given none. It is created and started on first use.
 */
public class AHReqQueueFactory {
    private static AHRequestQueue sDefaultReqQueue;

    public static synchronized AHRequestQueue getDefaultReqQueue() {
        if (sDefaultReqQueue == null) {
            sDefaultReqQueue = new AHRequestQueue();
            sDefaultReqQueue.start();
        }
        return sDefaultReqQueue;
    }
}
