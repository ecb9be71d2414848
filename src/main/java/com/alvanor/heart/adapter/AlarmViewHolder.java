/*
 * Holds the four text views of one alarm row, filled once by AlarmAdapter when the row is
 * inflated.
 */
package com.alvanor.heart.adapter;

import android.widget.TextView;

class AlarmViewHolder {
	TextView timeText;
	TextView tipText;
	TextView checkBox;
	final AlarmAdapter owner;
	TextView amPmText;

	AlarmViewHolder(AlarmAdapter owner) {
		this.owner = owner;
	}
}
