package com.alvanor.heart.task;

/**
 * Called before a task runs.
 */
public interface BeforeRunListener {
    /**
     * The raw Task type leaves the task's parameter and result types unchecked here.
     */
    void onBeforeRun(Task task);
}
