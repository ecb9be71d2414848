/*
 * Flips the checked flag of the one alarm it was built with, then asks the adapter to redraw so
 * that the row's switch image follows the new state.
 */
package com.alvanor.heart.adapter;

import android.view.View;

import com.alvanor.heart.model.AlarmModel;

class AlarmToggleListener implements View.OnClickListener {

	final AlarmModel alarm;
	final AlarmAdapter adapter;

	AlarmToggleListener(AlarmAdapter adapter, AlarmModel alarm) {
		this.alarm = alarm;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (alarm.isCheck()) {
			alarm.setIsCheck(false);
		} else {
			alarm.setIsCheck(true);
		}
		adapter.notifyDataSetChanged();
	}
}
