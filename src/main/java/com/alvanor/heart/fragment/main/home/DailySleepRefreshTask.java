/*
 * Re-requests sleep status for whatever dateValue the fragment holds when the task runs, and does
 * nothing while the fragment is not visible.
 */
package com.alvanor.heart.fragment.main.home;

class DailySleepRefreshTask implements Runnable {
    final DailySleepStatusFragment fragment;

    DailySleepRefreshTask(DailySleepStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.requestSleepStatus(fragment.dateValue);
        }
    }
}
