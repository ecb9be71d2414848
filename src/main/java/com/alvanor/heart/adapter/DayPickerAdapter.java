/*
 * Shows one row per day, each with a checkbox image drawn from the model's checked flag; the
 * static helpers convert between a weekday bit mask and such rows. weekDays builds seven rows,
 * Monday to Sunday, from a mask, and weekOf folds the checked rows back into a mask, so weekOf
 * undoes weekDays as long as the rows keep that order.
 */
package com.alvanor.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.AlarmModel;
import com.alvanor.heart.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class DayPickerAdapter extends BaseAdapter {

	private ArrayList<AlarmModel> alarms;
	private Context context;
	
	
	public DayPickerAdapter(Context context,ArrayList<AlarmModel> alarms) {
		
		this.context = context;
		this.alarms = alarms;
		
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
		AlarmModel alarm = alarms.get(position);
		DayPickerViewHolder holder;
		if (convertView == null) {
			holder = new DayPickerViewHolder(DayPickerAdapter.this);
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_datapicker_item, null);
			holder.dayText = (TextView) convertView.findViewById(R.id.textView);
			holder.checkBox = (TextView) convertView.findViewById(R.id.checkBox);
			// Made visible once at inflation; reused rows keep that visibility.
			holder.checkBox.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (DayPickerViewHolder) convertView.getTag();
		}
		holder.dayText.setText(alarm.getDay());
		// Set on every bind so that a recycled row does not keep the previous day's state.
		if (alarm.isCheck()) {
			holder.checkBox.setBackgroundResource(R.drawable.dx_checkbox_on);
		} else {
			holder.checkBox.setBackgroundResource(R.drawable.dx_checkbox_off);
		}
		return convertView;
	}

	/** Day names Monday to Sunday, whose weekday bits run from 6 down to 0. */
	private static final int[] DAY_NAMES = {R.string.monday, R.string.tuesday, R.string.wednesday,
			R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};

	/** Rows Monday to Sunday, checked where week has the day's bit. */
	public static ArrayList<AlarmModel> weekDays(Context context, int week) {
		ArrayList<AlarmModel> days = new ArrayList<AlarmModel>();
		for (int i = 0; i < DAY_NAMES.length; i++) {
			// Row i reads bit 6 - i, so Monday (i = 0) is bit 6, value 64, and Sunday (i = 6) is
			// bit 0, value 1.
			days.add(new AlarmModel(context.getString(DAY_NAMES[i]), NumberUtil.isBitSet(6 - i, week)));
		}
		return days;
	}

	/** The weekday bits of the checked rows. */
	public static int weekOf(List<AlarmModel> days) {
		// An empty list gives 0; rows are expected to be at most seven, in Monday-to-Sunday order.
		int week = 0;
		for (int i = 0; i < days.size(); i++) {
			if (days.get(i).isCheck()) {
				// With Monday and Friday checked (i = 0 and 4), the mask is 64 | 4 = 68.
				week |= 1 << (6 - i);
			}
		}
		return week;
	}
}
