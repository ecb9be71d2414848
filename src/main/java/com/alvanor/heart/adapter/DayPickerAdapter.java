package com.alvanor.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.AlarmModel;

import java.util.ArrayList;

/**
 * Lists days from AlarmModel entries, each with a checkbox image that follows isCheck.
 */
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
			// 0 is View.VISIBLE.
			holder.checkBox.setVisibility(0);
			convertView.setTag(holder);
		} else {
			holder = (DayPickerViewHolder) convertView.getTag();
		}
		holder.dayText.setText(alarm.getDay());
		// The background is set on every bind so recycled rows never keep another day's state.
		if (alarm.isCheck()) {
			holder.checkBox.setBackgroundResource(R.drawable.dx_checkbox_on);
		} else {
			holder.checkBox.setBackgroundResource(R.drawable.dx_checkbox_off);
		}
		return convertView;
	}
	
}
