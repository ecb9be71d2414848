package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's LineChart: draws one line over x labels and shows the marker at
 * the touched point. It does not pan or zoom: it always shows all its points.
 */
public class LineChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	/**
	 * getAxisRight returns an axis that drawing never reads, so disabling or styling it changes
	 * nothing in this stub.
	 */
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String description = "Description";
	private float offsetLeft = 40, offsetTop = 40, offsetRight = 40, offsetBottom = 40;
	private boolean touchEnabled = true;
	private boolean highlightPerDrag = true;
	private boolean drawGridBackground = true;
	private MarkerView markerView;
	private LineData data;
	private Highlight highlight;
	private float phaseX = 1f;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Padding in pixels around the drawn area. */
	public void setViewPortOffsets(float left, float top, float right, float bottom) {
		offsetLeft = left;
		offsetTop = top;
		offsetRight = right;
		offsetBottom = bottom;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	/** Accepted for the API; this stand-in never pans. */
	public void setDragEnabled(boolean enabled) {
	}

	/** Accepted for the API; this stand-in never zooms. */
	public void setScaleEnabled(boolean enabled) {
	}

	/** Whether moving a finger moves the highlighted point with it. */
	public void setHighlightPerDragEnabled(boolean enabled) {
		highlightPerDrag = enabled;
	}

	public void setMarkerView(MarkerView markerView) {
		this.markerView = markerView;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setData(LineData data) {
		this.data = data;
		highlight = null;
		invalidate();
	}

	/** Draws the line from left to right over durationMillis. */
	public void animateX(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private float left() {
		return offsetLeft;
	}

	private float right() {
		return getWidth() - offsetRight;
	}

	private float bottom() {
		return getHeight() - offsetBottom;
	}

	private float xPos(int index) {
		int count = Math.max(2, data.getXVals().size());
		return left() + (right() - left()) * index / (count - 1);
	}

	private float yPos(float val, float min, float max) {
		return bottom() - (bottom() - offsetTop) * (val - min) / (max - min);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(left(), offsetTop, right(), bottom(), paint);
		}
		LineDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (Entry e : entries) {
			min = Math.min(min, e.getVal());
			max = Math.max(max, e.getVal());
		}
		if (!Float.isNaN(axisLeft.getAxisMinValue())) {
			min = axisLeft.getAxisMinValue();
		}
		if (entries.isEmpty()) {
			min = 0;
			max = 1;
		}
		if (max <= min) {
			max = min + 1;
		}
		paint.setTextSize(10 * density);
		if (xAxis.isEnabled()) {
			float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom() + paint.getTextSize() + 4 : offsetTop - 4;
			for (int i = 0; i < data.getXVals().size(); i += xAxis.getLabelsToSkip() + 1) {
				float x = xPos(i);
				if (xAxis.isDrawGridLinesEnabled()) {
					paint.setColor(xAxis.getGridColor());
					canvas.drawLine(x, offsetTop, x, bottom(), paint);
				}
				paint.setColor(xAxis.getTextColor());
				String label = data.getXVals().get(i);
				canvas.drawText(label, x - paint.measureText(label) / 2, labelY, paint);
			}
			if (xAxis.isDrawAxisLineEnabled()) {
				paint.setColor(xAxis.getGridColor());
				canvas.drawLine(left(), bottom(), right(), bottom(), paint);
			}
		}
		int shown = (int) Math.ceil(entries.size() * phaseX);
		Path line = new Path();
		for (int i = 0; i < shown; i++) {
			Entry e = entries.get(i);
			float x = xPos(e.getXIndex()), y = yPos(e.getVal(), min, max);
			if (i == 0) {
				line.moveTo(x, y);
			} else if (set.isDrawCubicEnabled()) {
				Entry p = entries.get(i - 1);
				float px = xPos(p.getXIndex()), py = yPos(p.getVal(), min, max);
				float dx = (x - px) * set.getCubicIntensity();
				line.cubicTo(px + dx, py, x - dx, y, x, y);
			} else {
				line.lineTo(x, y);
			}
		}
		if (set.isDrawFilledEnabled() && set.getFillDrawable() != null && shown > 1) {
			Path fill = new Path(line);
			fill.lineTo(xPos(entries.get(shown - 1).getXIndex()), bottom());
			fill.lineTo(xPos(entries.get(0).getXIndex()), bottom());
			fill.close();
			int save = canvas.save();
			canvas.clipPath(fill);
			set.getFillDrawable().setBounds((int) left(), (int) offsetTop, (int) right(), (int) bottom());
			set.getFillDrawable().draw(canvas);
			canvas.restoreToCount(save);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(set.getLineWidth() * density);
		paint.setColor(set.getColor());
		canvas.drawPath(line, paint);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < shown; i++) {
			Entry e = entries.get(i);
			float x = xPos(e.getXIndex()), y = yPos(e.getVal(), min, max);
			if (set.isDrawCirclesEnabled()) {
				canvas.drawCircle(x, y, 3 * density, paint);
			}
			if (data.isDrawValuesEnabled()) {
				paint.setTextSize(data.getValueTextSize() * density);
				canvas.drawText(String.valueOf(e.getVal()), x, y - 4, paint);
			}
		}
		if (description.length() > 0) {
			paint.setTextSize(10 * density);
			paint.setColor(Color.BLACK);
			canvas.drawText(description, right() - paint.measureText(description), getHeight() - 4, paint);
		}
		if (legend.isEnabled()) {
			paint.setTextSize(10 * density);
			paint.setColor(set.getColor());
			canvas.drawRect(left(), getHeight() - 14 * density, left() + 8 * density, getHeight() - 6 * density, paint);
			paint.setColor(legend.getTextColor());
			canvas.drawText(set.getLabel(), left() + 12 * density, getHeight() - 6 * density, paint);
		}
		if (highlight != null && highlight.getXIndex() < entries.size()) {
			Entry e = entries.get(highlight.getXIndex());
			float x = xPos(e.getXIndex()), y = yPos(e.getVal(), min, max);
			if (set.isDrawHighlightIndicatorsEnabled()) {
				paint.setColor(set.getColor());
				canvas.drawLine(x, offsetTop, x, bottom(), paint);
			}
			if (markerView != null) {
				markerView.draw(canvas, x, y);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || data == null || data.getDataSet().getYVals().isEmpty()) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && highlightPerDrag)) {
			List<Entry> entries = data.getDataSet().getYVals();
			int nearest = 0;
			for (int i = 1; i < entries.size(); i++) {
				if (Math.abs(xPos(entries.get(i).getXIndex()) - event.getX()) < Math.abs(xPos(entries.get(nearest).getXIndex()) - event.getX())) {
					nearest = i;
				}
			}
			highlight = new Highlight(nearest);
			if (markerView != null) {
				markerView.refreshContent(entries.get(nearest), highlight);
			}
			invalidate();
		}
		return true;
	}
}
