/*
 * Passes a click on a group row's right view to SportGroupAdapter's listener, with the row
 * position taken from the view's tag, which is set anew on every bind; with no listener set, the
 * click is ignored.
 */
package com.alvanor.heart.adapter;

import android.view.View;

class SportGroupClickListener implements View.OnClickListener {
	final SportGroupAdapter owner;

	SportGroupClickListener(SportGroupAdapter owner) {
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
