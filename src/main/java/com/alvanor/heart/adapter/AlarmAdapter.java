/*
 * Lists alarms in a ListView, showing each time in 24-hour or 12-hour form (chosen once at
 * construction) next to a switch whose click flips the alarm's checked flag through
 * AlarmToggleListener. The list is the caller's own object, held by reference, so the flag changes
 * land on the caller's models and notifyDataSetChanged redraws the switches from them.
 */
package com.alvanor.heart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.AlarmModel;

import java.util.ArrayList;

public class AlarmAdapter extends BaseAdapter {

	private ArrayList<AlarmModel> alarms = null;

	private Context context;

	/**
	 * Fixed for the adapter's life; a format change needs a new adapter.
	 */
	private boolean use24Hour;

	public AlarmAdapter(Context context, ArrayList<AlarmModel> alarms,
			boolean use24Hour) {
		this.context = context;
		this.alarms = alarms;
		this.use24Hour = use24Hour;
	}

	@Override
	public int getCount() {
		return alarms.size();
	}

	@Override
	public Object getItem(int position) {
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlarmViewHolder holder;
		if (convertView == null) {
			holder = new AlarmViewHolder(AlarmAdapter.this);
			convertView = View.inflate(context,
					R.layout.ui_alarm_setting_item, null);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
			holder.checkBox = (TextView) convertView
					.findViewById(R.id.checkBox);
			holder.tipText = (TextView) convertView.findViewById(R.id.tvTip);
			holder.amPmText = (TextView) convertView.findViewById(R.id.aPTime);
			convertView.setTag(holder);
		} else {
			holder = (AlarmViewHolder) convertView.getTag();
		}
		AlarmModel alarm = alarms.get(position);
		if (use24Hour) {
			holder.amPmText.setVisibility(View.INVISIBLE);
			// Pads the hour to two digits, so hour 7 and minute 5 show as 07:05.
			String time = alarm.getHour() < 10 ? ("0" + alarm.getHour() + ":")
					: (alarm.getHour() + ":");
			// Only minutes 0 to 9 get a leading zero.
			time = alarm.getMinute() >= 0 && alarm.getMinute() < 10 ? (time + "0" + alarm.getMinute())
					: (time + "" + alarm.getMinute());
			holder.timeText.setText(time);
		} else {
			holder.amPmText.setVisibility(View.VISIBLE);
			holder.amPmText.setText("AM");

			int hour = alarm.getHour();

			// Hours 12 to 23 are PM, with 13 to 23 reduced by 12 and 12 kept; hour 0 becomes 12 AM
			// below. So 0 shows 12 AM, 12 shows 12 PM and 18 shows 06 PM.
			if (hour - 12 >= 0) {
				holder.amPmText.setText("PM");

				if (hour == 12) {
					hour = 12;
				} else {
					hour -= 12;
				}
			}

			if (hour == 0) {
				hour = 12;
			}

			String time = hour < 10 ? ("0" + hour + ":") : (hour + ":");
			time = alarm.getMinute() >= 0 && alarm.getMinute() < 10 ? (time + "0" + alarm.getMinute())
					: (time + "" + alarm.getMinute());
			holder.timeText.setText(time);
		}
		// A fresh listener on every bind makes a recycled switch toggle the alarm it now shows,
		// not an earlier row's alarm.
		holder.checkBox
				.setOnClickListener(new AlarmToggleListener(
						AlarmAdapter.this, alarm));
		if (alarm.isCheck()) {
			holder.checkBox
					.setBackgroundResource(R.drawable.ic_switch_on);
		} else {
			holder.checkBox
					.setBackgroundResource(R.drawable.ic_switch_off);
		}
		// The day text of the alarm model goes in the tip line.
		holder.tipText.setText(alarm.getDay());
		return convertView;
	}

}
