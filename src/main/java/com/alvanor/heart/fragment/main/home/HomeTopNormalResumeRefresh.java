/*
 * While the fragment is visible, calls its refreshData with the current dateType and dateValue,
 * read when the task runs.
 */
package com.alvanor.heart.fragment.main.home;

class HomeTopNormalResumeRefresh implements Runnable {
    final HomeTopNormalFragment fragment;

    HomeTopNormalResumeRefresh(HomeTopNormalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.refreshData(fragment.dateType, fragment.dateValue);
        }
    }
}
