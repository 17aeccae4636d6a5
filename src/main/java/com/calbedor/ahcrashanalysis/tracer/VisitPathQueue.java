/*
 * Keeps the last ten visited page names in arrival order, dropping the oldest when full.
 * getVisitPathString drains the queue into one comma-joined string, so a second call returns an
 * empty string unless new items were added in between.
 */
package com.calbedor.ahcrashanalysis.tracer;

import android.text.TextUtils;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * <p>
 * 记录跳转轨迹队列
 * 为避免无限增长=>
 * 队列最大上限为{@link #QUEUE_CAPACITY}
 * 超过时候每次按照先进先出的顺序删除一个即队列头的元素
 * </p>
 */
public class VisitPathQueue {

    /**
     * With a capacity of 10, the eleventh put removes the first item before it adds the new one.
     */
    private static final int QUEUE_CAPACITY = 10;
    private static VisitPathQueue sVisitPathQueue = new VisitPathQueue();

    private Queue<String> mQueue;

    private VisitPathQueue() {
        // ArrayBlockingQueue指定容量后是一直不会扩容哦
        mQueue = new ArrayBlockingQueue<String>(QUEUE_CAPACITY, true);
    }

    public static VisitPathQueue getInstance() {
        return sVisitPathQueue;
    }

    public boolean putVisitPathItem(String visitPathItem) {
        synchronized (sVisitPathQueue) {
            try {
                // ArrayBlockingQueue.add throws when the queue is full, so the head is removed
                // first. The lock keeps the size check and the add together for concurrent
                // callers.
                if (mQueue.size() == QUEUE_CAPACITY) {
                    mQueue.remove();
                    mQueue.add(visitPathItem);
                } else {
                    mQueue.add(visitPathItem);
                }
                return true;
            } catch (Exception e) {
                // A null item makes ArrayBlockingQueue throw NullPointerException, so it ends up
                // here and the method returns false.
                return false;
            }
        }
    }

    public String getVisitPathString() {
        StringBuilder visitPathSB = new StringBuilder();
        // poll returns null on an empty queue. The loop also stops at the first empty string. For
        // items "A" and "B" the builder holds "A,B," and the trailing comma is then removed.
        String visitPathItem = mQueue.poll();
        while (!TextUtils.isEmpty(visitPathItem)) {
            visitPathSB.append(visitPathItem);
            visitPathSB.append(",");
            visitPathItem = mQueue.poll();
        }
        if (visitPathSB.length() > 0) {
            visitPathSB.deleteCharAt(visitPathSB.length() - 1);
        }
        return visitPathSB.toString();
    }

}
