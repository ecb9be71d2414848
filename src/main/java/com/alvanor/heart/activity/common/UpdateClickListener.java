package com.alvanor.heart.activity.common;

import android.view.View;

/**
 * The update dialog's confirm: starts the download and closes the dialog (which moves the splash
 * on).
 */
class UpdateClickListener implements View.OnClickListener {

	final SplshAct act;

	UpdateClickListener(SplshAct splshAct) {
		act = splshAct;
	}

	@Override
	public void onClick(View v) {
		// The download is started first, before the dismiss moves the splash on.
		act.startDownloadService();
		act.updateDialog.dismiss();
	}
}
