package com.alvanor.heart.activity.common;

/**
 * Loads TestAct's day into its chart again.
 */
class ChartRefreshRunnable implements Runnable {

	final TestAct activity;

	ChartRefreshRunnable(TestAct activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Always the same fixed day, whatever the activity shows.
		activity.loadChartForDate("20160816");
	}
}
