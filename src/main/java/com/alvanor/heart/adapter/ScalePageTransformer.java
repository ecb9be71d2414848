/*
 * Shrinks pager pages in a straight line with their distance from the centre. A clamped position p
 * gives the scale 0.6 + 0.4 × (1 − |p|), so the centred page is 1.0, a page halfway off is 0.8,
 * and pages one or more away are 0.6.
 */
package com.alvanor.heart.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		if (position < -1)
			position = -1;
		else if (position > 1)
			position = 1;
		float scale = 0;
		if (position < 0) {
			scale = 1.0f + position;
		} else {
			scale = 1.0f - position;
		}
		float slope = 0.4f;
		float scaleValue = (slope * scale) + 0.6f;
		page.setScaleX(scaleValue);
		page.setScaleY(scaleValue);
	}

}
