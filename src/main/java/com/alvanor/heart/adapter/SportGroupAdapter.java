/*
 * Lists sport goal groups as rows with a full-width left view of details and a right view of width
 * itemWidth, whose click goes with the row position through SportGroupClickListener to the
 * OnItemClickListener. Each row maps the group's sport type through NumberUtil.toSportNewType to
 * an icon and a name, then picks the amount to show by kind: steps for walking, a count for
 * sit-ups, pull-ups, push-ups and jumps, and minutes for any other type. buildRepeatText turns the
 * group's week-repeat mask into the row's repeat label.
 */
package com.alvanor.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.SportNewType;

import java.util.List;

public class SportGroupAdapter extends BaseAdapter {

	private Context context = null;

	/**
	 * Width in pixels given to each row's right view.
	 */
	private int itemWidth = 0;

	/**
	 * Package-private so that SportGroupClickListener can read it; it may be null.
	 */
	OnItemClickListener listener = null;

	private List<TbV3SportGroupModel> groups = null;

	public SportGroupAdapter(List<TbV3SportGroupModel> groups, Context context,int itemWidth,OnItemClickListener listener) {
		super();
		this.groups = groups;
		this.context = context;
		this.itemWidth = itemWidth;
		this.listener = listener;
	}

	/**
	 * Appends the repeat string and a space, then each set day from Monday down to Sunday followed
	 * by a comma. A mask of 65 (bits 6 and 0) gives the Monday and Sunday names, each with a
	 * trailing comma, and a mask of 0 gives only the repeat word.
	 */
	public String buildRepeatText(TbV3SportGroupModel g) {
		StringBuffer sb = new StringBuffer();
		// On an exception the stack trace is printed and the text built so far is returned.
		try {
			int weekRepeatNumber = g.getWeekRepeat();
			sb.append(context.getString(R.string.repeat)+" ");
			// weekday bits run from 6 (Monday) down to 0 (Sunday)
			if (NumberUtil.isBitSet(6, weekRepeatNumber)) {
				sb.append(context.getString(R.string.monday)+",");
			}
			if (NumberUtil.isBitSet(5, weekRepeatNumber)) {
				sb.append(context.getString(R.string.tuesday)+",");
			}
			if (NumberUtil.isBitSet(4, weekRepeatNumber)) {
				sb.append(context.getString(R.string.wednesday)+",");
			}
			if (NumberUtil.isBitSet(3, weekRepeatNumber)) {
				sb.append(context.getString(R.string.thursday)+",");
			}
			if (NumberUtil.isBitSet(2, weekRepeatNumber)) {
				sb.append(context.getString(R.string.friday)+",");
			}
			if (NumberUtil.isBitSet(1, weekRepeatNumber)) {
				sb.append(context.getString(R.string.saturday)+",");
			}
			if (NumberUtil.isBitSet(0, weekRepeatNumber)) {
				sb.append(context.getString(R.string.sunday)+",");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SportGroupViewHolder holder;
		if (convertView == null) {
			// Passing parent with false resolves the XML layout params against the list without
			// attaching the row, which the ListView adds itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ui_target_setting, parent, false);
			holder = new SportGroupViewHolder(
					SportGroupAdapter.this);
			holder.leftView = convertView.findViewById(R.id.item_left);
			holder.rightView = convertView.findViewById(R.id.item_right);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.ivTargetSetting);
			holder.stepsText = (TextView) convertView
					.findViewById(R.id.tvSportSteps);
			holder.repeatText = (TextView) convertView
					.findViewById(R.id.tvSportRepeat);
			holder.valueText = (TextView) convertView
					.findViewById(R.id.tvSportValue);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.tvSportType);
			convertView.setTag(holder);
		} else {
			holder = (SportGroupViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.leftView.setLayoutParams(lp);
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(itemWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.rightView.setLayoutParams(rp);
		// The position is stored on every bind so that the click listener reports the row a
		// recycled view now shows.
		holder.rightView.setTag(position);
		holder.rightView
				.setOnClickListener(new SportGroupClickListener(
						SportGroupAdapter.this));
		TbV3SportGroupModel group =  groups.get(position);
		SportNewType type = NumberUtil.toSportNewType(group.getSportType());
		// An unknown sport type shows an empty row rather than what a recycled view last had.
		if (type != null) {
			holder.icon.setImageResource(type.getSportRes());
			holder.typeText.setText(type.getSportName());
			// Walking shows daily steps, and the four counted exercises show a count with its unit
			// string.
			if (type == SportNewType.SPORT_TYPE_WALKING) {
				holder.stepsText.setText(group.getSportSteps()+" "+context.getString(R.string.day_steps));
			} else if (type == SportNewType.SPORT_TYPE_SITUP
					|| type == SportNewType.SPORT_TYPE_PULLUP
					|| type == SportNewType.SPORT_TYPE_PUSHUP
					|| type == SportNewType.SPORT_TYPE_JUMP) {
				holder.stepsText.setText(group.getCount() + " "+context.getString(R.string.ge));
			} else {
				// Every other known type shows the duration in minutes.
				holder.stepsText.setText(group.getDuration()+" "+context.getString(R.string.time_minute_name));
			}
			// The goal calories get a "~" prefix, marking them as approximate.
			holder.valueText.setText("~"+context.getString(R.string.calerie, group.getGoalCalorie()+""));
			holder.repeatText.setText(this.buildRepeatText(group));
		} else {
			holder.icon.setImageDrawable(null);
			holder.typeText.setText("");
			holder.stepsText.setText("");
			holder.valueText.setText("");
			holder.repeatText.setText("");
		}
		return convertView;
	}

}
