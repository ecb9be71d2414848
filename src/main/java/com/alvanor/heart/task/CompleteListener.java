package com.alvanor.heart.task;

/**
 * Called when a task has ended, with its result or the exception it failed with.
 */
public interface CompleteListener {
    /**
     * result holds the exception when the task failed, so check its type before using it.
     */
    void onComplete(Task task, Object result);
}
