/*
 * Holds the child views of one sport group row, looked up once when SportGroupAdapter inflates it
 * and then reused from the row's tag on later binds.
 */
package com.alvanor.heart.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class SportGroupViewHolder {
	final SportGroupAdapter owner;
	View leftView;
	View rightView;
	TextView stepsText;
	TextView repeatText;
	TextView valueText;
	TextView typeText;
	ImageView icon;
	SportGroupViewHolder(SportGroupAdapter owner) {
		this.owner = owner;
	}
}
