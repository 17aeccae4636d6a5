/*
 * Runs tasks one at a time, in the order they were submitted, on a single background thread held
 * by one eagerly created instance. Each addTask call sets a static TaskRunnable flag before it
 * queues the task.
 */
package com.calbedor.ums;

import com.calbedor.ums.tasks.TaskRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class TaskManager {

    private static final TaskManager mTaskManager = new TaskManager();

    private ExecutorService mSingleService = null;

    private TaskManager() {
        mSingleService = Executors.newSingleThreadExecutor(new TaskThreadFactory());
    }

    public static TaskManager getInstance() {
        return mTaskManager;
    }

    public void addTask(TaskRunnable task) {
        // This is set before execute, so the flag is already true when the task starts.
        TaskRunnable.sNormal = true;
        mSingleService.execute(task);
    }


    public class TaskThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // Priority 4 is just below the normal priority of 5.
            thread.setPriority(4);
            return thread;
        }
    }

}
