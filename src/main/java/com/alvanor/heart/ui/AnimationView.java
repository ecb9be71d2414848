package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * The header of CircleRefreshLayout, drawn by stage (AnimatorStatus): pulled down it is a band
 * that bulges below the refresh height; released, the bulge springs up into a ball that gets a
 * ring and circles while refreshing; done, the ball shrinks and the trigger given to setOnDone
 * runs.
 */
public class AnimationView extends View {

    public enum AnimatorStatus {
        PULL_DOWN, DRAG_DOWN, REL_DRAG, SPRING_UP, POP_BALL, OUTER_CIR, REFRESHING, DONE, STOP
    }

    private static final long STAGE_MS = 200;

    private AnimatorStatus status = AnimatorStatus.PULL_DOWN;
    private long stageStart;
    private final float refreshHeight;
    private final float ballRadius;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bulge = new Path();
    private final RectF ring = new RectF();
    private AnimationTrigger onDone;

    public AnimationView(Context context, float refreshHeight) {
        super(context);
        this.refreshHeight = refreshHeight;
        // For a refresh height of 100 px the ball has a radius of 12.5 px and the ring's stroke is
        // about 4.2 px.
        ballRadius = refreshHeight / 8;
        backPaint.setColor(Color.rgb(0x4a, 0x90, 0xd9));
        ballPaint.setColor(Color.WHITE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ballRadius / 3);
    }

    /** Sets what runs when the done stage ends. */
    void setOnDone(AnimationTrigger trigger) {
        onDone = trigger;
    }

    /** The drag was released to refresh: spring, pop the ball, then refresh. */
    void releaseDrag() {
        setStatus(AnimatorStatus.REL_DRAG);
    }

    /** The refresh is done: the ball shrinks. */
    void finishRefresh() {
        setStatus(AnimatorStatus.DONE);
    }

    /** Back to a plain band for the next pull. */
    void reset() {
        setStatus(AnimatorStatus.PULL_DOWN);
    }

    private void setStatus(AnimatorStatus next) {
        status = next;
        stageStart = SystemClock.uptimeMillis();
        invalidate();
    }

    /** How far the current stage has run, 0 to 1; moves to next when it has run out. */
    private float stage(long duration, AnimatorStatus next) {
        // Time since setStatus; stageStart is reset only there, so a stage's clock starts when it
        // is entered.
        float t = (SystemClock.uptimeMillis() - stageStart) / (float) duration;
        if (t >= 1) {
            // setStatus invalidates, so the next stage starts drawing on the next frame while this
            // frame shows the stage's end (t = 1).
            setStatus(next);
            return 1;
        }
        postInvalidateOnAnimation();
        return t;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The band never gets taller than the refresh height; any height beyond it goes into the
        // bulge.
        float band = Math.min(h, refreshHeight);
        canvas.drawRect(0, 0, w, band, backPaint);
        float cx = w / 2;
        float cy = refreshHeight / 2;
        float t;
        switch (AnimatorStatusSwitchMap.switchMap[status.ordinal()]) {
        case 1:
        case 2:
            // Set directly, without setStatus, because these stages are not timed.
            status = h > refreshHeight ? AnimatorStatus.DRAG_DOWN : AnimatorStatus.PULL_DOWN;
            // fall through: below the refresh height the band bulges
        case 3:
            if (h > refreshHeight) {
                bulge.reset();
                bulge.moveTo(0, refreshHeight);
                // A quadratic curve's middle lies halfway between its chord and its control point,
                // so the bulge reaches down to h: refresh height 100 and h 150 put the control
                // point at 200 and the bottom at 150.
                bulge.quadTo(cx, 2 * h - refreshHeight, w, refreshHeight);
                bulge.close();
                canvas.drawPath(bulge, backPaint);
            }
            if (status == AnimatorStatus.REL_DRAG) {
                // The released band springs back for 400 ms before the ball appears.
                stage(STAGE_MS * 2, AnimatorStatus.SPRING_UP);
            }
            break;
        case 4:
            t = stage(STAGE_MS, AnimatorStatus.POP_BALL);
            // The ball rises from the band's lower edge to its middle, cy = refreshHeight / 2.
            canvas.drawCircle(cx, refreshHeight - (refreshHeight - cy) * t, ballRadius, ballPaint);
            break;
        case 5:
            t = stage(STAGE_MS, AnimatorStatus.OUTER_CIR);
            // sin(pi t) goes 0, 1, 0, so the ball swells to 1.3 times its radius and returns.
            canvas.drawCircle(cx, cy, ballRadius * (1 + 0.3f * (float) Math.sin(Math.PI * t)), ballPaint);
            break;
        case 6:
            t = stage(STAGE_MS, AnimatorStatus.REFRESHING);
            canvas.drawCircle(cx, cy, ballRadius, ballPaint);
            // The ring grows to 1.6 radii, the size of the spinning arc drawn while refreshing.
            canvas.drawCircle(cx, cy, ballRadius * (1 + 0.6f * t), ringPaint);
            break;
        case 7:
            canvas.drawCircle(cx, cy, ballRadius, ballPaint);
            ring.set(cx - ballRadius * 1.6f, cy - ballRadius * 1.6f, cx + ballRadius * 1.6f, cy + ballRadius * 1.6f);
            // A 90 degree arc turning half a degree per millisecond: one turn every 720 ms.
            canvas.drawArc(ring, (SystemClock.uptimeMillis() / 2) % 360, 90, false, ringPaint);
            // Redraws for as long as the status stays REFRESHING; finishRefresh is what ends it.
            postInvalidateOnAnimation();
            break;
        case 8:
            t = stage(STAGE_MS, AnimatorStatus.STOP);
            canvas.drawCircle(cx, cy, ballRadius * (1 - t), ballPaint);
            // Runs in the draw where the shrink has run out and stage() has just moved to STOP.
            if (status == AnimatorStatus.STOP && onDone != null) {
                onDone.trigger();
            }
            break;
        default:
            break;
        }
    }
}
