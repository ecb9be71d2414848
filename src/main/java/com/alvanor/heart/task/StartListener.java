package com.alvanor.heart.task;

/**
 * Called as a task starts running.
 */
public interface StartListener {
    /**
     * The raw Task type leaves the task's parameter and result types unchecked here.
     */
    void onStart(Task task);
}
