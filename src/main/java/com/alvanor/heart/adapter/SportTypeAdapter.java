/*
 * The caller supplies the array of SportNewType values and owns it. getView reuses row views
 * through a SportTypeViewHolder kept in each view's tag and fills the icon and name from the type
 * at that position.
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
import com.alvanor.heart.util.SportNewType;

/**
 * Rows of sport types to pick from, each with its icon and name.
 */
public class SportTypeAdapter extends BaseAdapter {

	private final Context context;
	private final SportNewType[] types;

	public SportTypeAdapter(Context context, SportNewType[] types) {
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, because the types carry no id here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SportTypeViewHolder holder;
		// Inflating and looking up views happens once for each new row; a recycled row takes its
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.h10_sport_type_item, parent, false);
			holder = new SportTypeViewHolder(this);
			// The cast requires the item layout's root to be a LinearLayout.
			holder.layout = (LinearLayout) convertView;
			holder.icon = (ImageView) convertView.findViewById(R.id.h10_typeIcon);
			holder.text = (TextView) convertView.findViewById(R.id.h10_typeName);
			convertView.setTag(holder);
		} else {
			holder = (SportTypeViewHolder) convertView.getTag();
		}
		// Binding runs on every call, because a recycled row still shows the type it last held.
		holder.icon.setImageResource(types[position].getSportRes());
		holder.text.setText(types[position].getSportName());
		return convertView;
	}
}
