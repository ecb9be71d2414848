package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A loading mark: a ball travels to and fro along a row of circles and is joined to any circle it
 * comes near by a metaball bridge. Each circle is a MetaballState: values are its centre (x, y),
 * scale its radius as a share of the ball's.
 */
public class MetaballView extends View {

    private static final int CIRCLES = 4;
    private static final long PERIOD_MS = 2000;

    private final List<MetaballState> circles = new ArrayList<MetaballState>();
    private final MetaballState ball;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bridge = new Path();
    private final float radius;

    public MetaballView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 6 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.rgb(0x4a, 0x90, 0xd9));
        for (int i = 0; i < CIRCLES; i++) {
            MetaballState circle = new MetaballState(this);
            circle.values = new float[2];
            circle.scale = 0.7f;
            circles.add(circle);
        }
        ball = new MetaballState(this);
        ball.values = new float[2];
        ball.scale = 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Puts each circle in the middle of an equal slot. For example, width 400 gives x 50, 150,
        // 250 and 350.
        float spacing = w / (float) CIRCLES;
        for (int i = 0; i < CIRCLES; i++) {
            circles.get(i).values[0] = spacing * (i + 0.5f);
            circles.get(i).values[1] = h / 2f;
        }
        ball.values[1] = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float first = circles.get(0).values[0];
        float last = circles.get(CIRCLES - 1).values[0];
        // t runs from 0 to 1 every 2 s. The cosine puts the ball at the first circle at t 0, the
        // last at t 0.5 and back again at t 1, slowing near both ends.
        double t = (SystemClock.uptimeMillis() % PERIOD_MS) / (double) PERIOD_MS;
        ball.values[0] = first + (last - first) * (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * t));
        canvas.drawCircle(ball.values[0], ball.values[1], radius * ball.scale, paint);
        for (MetaballState circle : circles) {
            canvas.drawCircle(circle.values[0], circle.values[1], radius * circle.scale, paint);
            drawBridge(canvas, ball, circle);
        }
        // Asks for the next frame, so the mark moves for as long as it is drawn.
        postInvalidateOnAnimation();
    }

    /** Joins two circles closer than four radii with a neck that thins as they part. */
    private void drawBridge(Canvas canvas, MetaballState a, MetaballState b) {
        // Only x is compared because every circle and the ball share one y.
        float distance = Math.abs(a.values[0] - b.values[0]);
        float reach = radius * 4;
        // With a 6 dp radius, bridges appear within 24 dp.
        if (distance >= reach) {
            return;
        }
        // Bridge ends are at 0.7 of each radius, so they meet the circles inside their edges.
        float ra = radius * a.scale * 0.7f;
        float rb = radius * b.scale * 0.7f;
        float mx = (a.values[0] + b.values[0]) / 2;
        float y = a.values[1];
        // The neck narrows linearly to nothing at reach. Halfway to reach, it is half the smaller
        // end.
        float neck = Math.min(ra, rb) * (1 - distance / reach);
        // The one Path is reused every frame, so it must be reset first.
        bridge.reset();
        bridge.moveTo(a.values[0], y - ra);
        bridge.quadTo(mx, y - neck, b.values[0], y - rb);
        bridge.lineTo(b.values[0], y + rb);
        bridge.quadTo(mx, y + neck, a.values[0], y + ra);
        bridge.close();
        canvas.drawPath(bridge, paint);
    }
}
