/*
 * Gives a list the numbers from SportTypeNumAct's numberValues. It reads that list live on every
 * call and keeps no copy, so changes to the list appear once the list view refreshes.
 */
package com.alvanor.heart.activity.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvanor.heart.R;

/**
 * Rows of the numbers SportTypeNumAct offers.
 */
class NumberAdapter extends BaseAdapter {

	final SportTypeNumAct activity;

	NumberAdapter(SportTypeNumAct activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.numberValues.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.numberValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no view to reuse; its root must be a TextView,
			// since it is cast to one below.
			convertView = LayoutInflater.from(activity).inflate(R.layout.h10_number_item, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(activity.numberValues.get(position)));
		return convertView;
	}
}
