/*
 * Click listener that closes the dialog it was built with; onClick never reads the stored fragment
 * reference.
 */
package com.alvanor.heart.fragment.main.home;

import android.app.Dialog;
import android.view.View;

class DailySleepDismissListener implements View.OnClickListener {
	final DailySleepStatusFragment fragment;
	final Dialog dialog;
	
	DailySleepDismissListener(DailySleepStatusFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
