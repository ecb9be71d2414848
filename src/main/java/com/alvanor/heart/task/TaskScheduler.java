package com.alvanor.heart.task;

import java.util.LinkedList;

/**
 * Runs queued Tasks, each on its own thread, at most poolSize at a time: a finished task makes
 * room for the next one in the queue.
 */
public class TaskScheduler {

    /**
     * With the default of 1, queued tasks run strictly one after another.
     */
    static int poolSize = 1;
    static final LinkedList<Task> taskQueue = new LinkedList<Task>();
    private static int running;
    private static final TaskScheduler instance = new TaskScheduler();

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return instance;
    }

    /** Starts queued tasks, first in the queue first, while fewer than poolSize run. */
    static void dispatch() {
        synchronized (taskQueue) {
            while (running < poolSize && !taskQueue.isEmpty()) {
                // Counted under the lock before the thread starts, so concurrent dispatches never
                // start more than poolSize tasks.
                running++;
                // First queued, first started.
                taskQueue.removeFirst().startThread();
            }
        }
    }

    /** A task's thread has ended. */
    void onTaskFinished() {
        synchronized (taskQueue) {
            running--;
        }
        // Called after the lock is released; dispatch takes the lock itself.
        dispatch();
    }
}
