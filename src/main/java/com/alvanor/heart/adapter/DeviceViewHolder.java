/*
 * Holds the child views of one device row, looked up once by DeviceAdapter at inflation; leftView
 * and rightView get new layout params on every bind.
 */
package com.alvanor.heart.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class DeviceViewHolder {
	final DeviceAdapter owner;
	View leftView;
	View rightView;
	ImageView ovalImage;
	TextView nameText;
	TextView modelText;
	TextView addTimeText;
	TextView stateText;
	TextView setButton;

	DeviceViewHolder(DeviceAdapter owner) {
		this.owner = owner;
	}

}
