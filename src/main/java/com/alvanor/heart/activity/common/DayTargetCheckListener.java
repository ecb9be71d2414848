/*
 * Drives AddActivity's dayCheck6 on click: a checked box is cleared, and an unchecked one is
 * checked only if SportGroupManager.isWeekDayFull(6) is false; otherwise the day_max_targets toast
 * shows and the box stays cleared.
 */
package com.alvanor.heart.activity.common;

import android.view.View;

import com.alvanor.heart.R;
import com.alvanor.heart.sport.SportGroupManager;

class DayTargetCheckListener implements View.OnClickListener {

	final AddActivity activity;

	DayTargetCheckListener(AddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.dayCheck6.isChecked()) {
			activity.dayCheck6.setChecked(false);
		} else {
			boolean isFull = SportGroupManager.getInstance().isWeekDayFull(6);
			if (isFull) {
				activity.showToast(R.string.day_max_targets);
				activity.dayCheck6.setChecked(false);
			} else {
				activity.dayCheck6.setChecked(true);
			}

		}
	}

}
