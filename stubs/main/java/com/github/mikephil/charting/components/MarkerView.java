package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Stand-in for MPAndroidChart 2.x: a view from a layout drawn over the touched point of a chart. */
public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
		inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		inflated.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		inflated.layout(0, 0, inflated.getMeasuredWidth(), inflated.getMeasuredHeight());
	}

	/** Fills the marker's views for the entry that was touched. */
	public abstract void refreshContent(Entry e, Highlight highlight);

	/** Horizontal shift, in pixels, of the marker from the point at x position xpos. */
	public abstract int getXOffset(float xpos);

	/** Vertical shift, in pixels, of the marker from the point at y position ypos. */
	public abstract int getYOffset(float ypos);

	/** Draws the marker at the point (posx, posy), shifted by the offsets. */
	public void draw(Canvas canvas, float posx, float posy) {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		int save = canvas.save();
		canvas.translate(posx + getXOffset(posx), posy + getYOffset(posy));
		draw(canvas);
		canvas.restoreToCount(save);
	}
}
