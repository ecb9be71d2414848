/*
 * Holds a text view, an icon and a layout for one SportTypeAdapter row, linked to that adapter
 * through owner.
 */
package com.alvanor.heart.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SportTypeViewHolder {
	final SportTypeAdapter owner;
	TextView text;
	ImageView icon;
	LinearLayout layout;
	SportTypeViewHolder(SportTypeAdapter owner) {
		this.owner = owner;
	}
}
