/*
 * Runs submitted tasks on one shared background executor reached through a singleton. The pool
 * keeps two core threads, grows to four, lets the extra threads idle for ten seconds, and queues
 * up to eight tasks per CPU.
 */
package com.calbedor.statistics.pv.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * When all four threads are busy and the queue is full, the oldest queued task is silently
     * dropped to admit the new one. For example, on four CPUs the queue holds 32, so the 37th
     * unfinished task pushes out the oldest waiting one.
     */
    private static final Executor THREAD_POOL = new ThreadPoolExecutor(2, 4, 10L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(CPU_COUNT * 8), new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered by a counter starting at 1 and run at the lowest priority.
            Thread thread = new Thread(r, "PVSYSTEM#THREAD_POOL#" + mCount.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }, new ThreadPoolExecutor.DiscardOldestPolicy());

    private static ThreadPool sThreadPool = new ThreadPool();

    public static ThreadPool getInstance() {
        return sThreadPool;
    }

    public void execute(Runnable r) {
        THREAD_POOL.execute(r);
    }
}
