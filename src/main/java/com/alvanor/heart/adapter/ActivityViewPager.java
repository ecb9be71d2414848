/*
 * A ViewPager with just the two standard constructors, so it can be built from code or from layout
 * attributes.
 */
package com.alvanor.heart.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ActivityViewPager extends ViewPager {

	public ActivityViewPager(Context context) {
		super(context);
	}
	
	public ActivityViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
