package com.alvanor.heart.task;

/**
 * Receives a task's result (null when it failed).
 */
public interface ResultListener<P, R> {
    /**
     * A null result can mean failure or a real null result; the two look the same here.
     */
    void onResult(Task<P, R> task, R result);
}
