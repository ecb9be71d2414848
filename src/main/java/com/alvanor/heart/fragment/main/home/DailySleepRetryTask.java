/*
 * Requests sleep status for the fragment's dateValue as read at run time, skipping the request
 * unless the fragment is visible.
 */
package com.alvanor.heart.fragment.main.home;

class DailySleepRetryTask implements Runnable {
    final DailySleepStatusFragment fragment;

    DailySleepRetryTask(DailySleepStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.requestSleepStatus(fragment.dateValue);
        }
    }
}
