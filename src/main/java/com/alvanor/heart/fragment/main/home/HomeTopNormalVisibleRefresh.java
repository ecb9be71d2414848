/*
 * Calls refreshData with the fragment's current dateType and dateValue, but only if the fragment
 * is visible.
 */
package com.alvanor.heart.fragment.main.home;

class HomeTopNormalVisibleRefresh implements Runnable {
	final HomeTopNormalFragment fragment;

	HomeTopNormalVisibleRefresh(HomeTopNormalFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		if (fragment.isVisible()) {
			fragment.refreshData(fragment.dateType, fragment.dateValue);
		}
	}
}
