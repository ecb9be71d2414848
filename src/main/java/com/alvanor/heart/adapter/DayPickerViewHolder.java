/*
 * Holds the day label and the checkbox view of one DayPickerAdapter row.
 */
package com.alvanor.heart.adapter;

import android.widget.TextView;

class DayPickerViewHolder {
	TextView dayText;
	TextView checkBox;
	final DayPickerAdapter owner;

	DayPickerViewHolder(DayPickerAdapter owner) {
		this.owner = owner;
	}
}
