package com.alvanor.heart.activity.common;

import android.content.DialogInterface;

/**
 * The update dialog closed (confirmed or cancelled): the splash moves on after its delay.
 */
class DismissListener implements DialogInterface.OnDismissListener {

	final SplshAct act;

	DismissListener(SplshAct splshAct) {
		act = splshAct;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// While the update dialog is up, NavigateRunnable returns without moving on, so this
		// dismissal is what moves the splash on.
		act.navigateAfterDelay();
	}
}
