/*
 * Passes a click on a device row's right view to the adapter's listener, with the row position
 * read from the tag that DeviceAdapter.getView sets; with no listener set, the click is dropped.
 */
package com.alvanor.heart.adapter;

import android.view.View;

class DeviceClickListener implements View.OnClickListener {
	final DeviceAdapter owner;

	DeviceClickListener(DeviceAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null) {
			int position = (Integer) v.getTag();
			owner.listener.onRightViewClick(v, position);
		}
	}
}
