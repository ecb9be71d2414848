/*
 * Calls the fragment's refreshData with its dateTypeTag and selectedMonth as read at run time,
 * without any visibility check.
 */
package com.alvanor.heart.fragment.main.home;

class HomeTopSleepMonthDataRunnable implements Runnable {
    final HomeTopSleepMonthFragment fragment;

    HomeTopSleepMonthDataRunnable(HomeTopSleepMonthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshData(fragment.dateTypeTag, fragment.selectedMonth);
    }
}
