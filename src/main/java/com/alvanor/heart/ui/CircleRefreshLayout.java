/*
 * Touch work is split between the two touch methods. onInterceptTouchEvent records where a press
 * starts and takes over a downward move only when the child is at its top. onTouchEvent then moves
 * the child and grows the header by the same damped offset. While refreshing is set, or while
 * childView or refreshAnimator is still null, both methods defer to FrameLayout, so no drag starts
 * during a refresh or before initAnimations has run. A refresh runs in this order: release past
 * refreshHeight, onRefresh, the caller's finishRefreshing, the header's done trigger,
 * refreshAnimator, then onRefreshComplete.
 */
package com.alvanor.heart.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around its first child: dragging the child down opens an AnimationView header
 * of the same height (the drag damped by the interpolator over maxDragHeight). Released past the
 * refresh height it stays open and refreshes (CircleRefreshCallback.onRefresh); otherwise it
 * closes. finishRefreshing() lets the header finish, then refreshAnimator slides the child back
 * and onRefreshComplete is called.
 */
public class CircleRefreshLayout extends FrameLayout {

    /**
     * DecelerateInterpolator(10) computes 1 - (1 - t)^20, so the damping only bites at the very
     * start of a drag. At density 1, a 9 px drag (t = 0.05) moves about 6 px, while a 90 px drag
     * moves almost 90.
     */
    Interpolator interpolator = new DecelerateInterpolator(10);
    float maxDragHeight;
    View childView;
    AnimationView headerView;
    ValueAnimator refreshAnimator;
    private ValueAnimator upBackAnimator;
    private ValueAnimator upTopAnimator;
    /**
     * At 100 dp this is both the offset the child must reach on release to refresh and the
     * header's open height while refreshing; it sits below the 180 dp drag cap.
     */
    private final float refreshHeight;
    private final int touchSlop;
    private float downY;
    private float dragged;
    private boolean refreshing;
    private CircleRefreshCallback callback;

    public CircleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        maxDragHeight = 180 * density;
        refreshHeight = 100 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new AnimationView(context, refreshHeight);
        // The task is posted rather than run here because the children are not yet added while the
        // constructor runs.
        post(new CircleRefreshInitTask(this));
    }

    public void setOnRefreshListener(CircleRefreshCallback callback) {
        this.callback = callback;
    }

    /** Ends the refresh: the header finishes, then the child slides back. */
    public void finishRefreshing() {
        if (refreshing) {
            headerView.finishRefresh();
        }
    }

    /** Adds the header above the child and builds the animators; run once the child exists. */
    void initAnimations() {
        // The header starts at height 0, so nothing shows until a drag sets its height.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        upBackAnimator = new ValueAnimator();
        upBackAnimator.setDuration(300);
        upBackAnimator.addUpdateListener(new CircleRefreshHeightListener(this));
        upTopAnimator = new ValueAnimator();
        upTopAnimator.setDuration(300);
        upTopAnimator.addUpdateListener(new CircleRefreshOffsetListener(this));
        // It runs from the open height back to 0, sliding the child up from where upBackAnimator
        // left it.
        refreshAnimator = ValueAnimator.ofFloat(refreshHeight, 0);
        refreshAnimator.setDuration(300);
        refreshAnimator.addUpdateListener(new CircleRefreshTranslateListener(this));
        refreshAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This is the only place refreshing goes back to false, so touches pass straight
                // through to FrameLayout until the slide-back ends.
                headerView.getLayoutParams().height = 0;
                headerView.requestLayout();
                headerView.reset();
                refreshing = false;
                if (callback != null) {
                    callback.onRefreshComplete();
                }
            }
        });
        headerView.setOnDone(new CircleRefreshStartTrigger(this));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || childView == null || refreshAnimator == null) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // downY is set only here; onTouchEvent depends on it, and each ACTION_DOWN passes
            // through this method first.
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A move is taken over only when it goes downward by more than the touch slop and the
            // child cannot scroll further up; upward moves always stay with the child.
            return ev.getY() - downY > touchSlop && !childView.canScrollVertically(-1);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || childView == null || refreshAnimator == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Claiming the down event keeps the move and up events of the gesture coming to this
            // view.
            return true;
        case MotionEvent.ACTION_MOVE:
            // The raw drag is clamped to 0..maxDragHeight, so dragging above the start point gives
            // 0 rather than a negative offset.
            dragged = Math.max(0, Math.min(maxDragHeight, ev.getY() - downY));
            float offset = dragged * interpolator.getInterpolation(dragged / maxDragHeight);
            childView.setTranslationY(offset);
            // The header takes the same height as the child's shift, so it fills exactly the gap
            // above the child.
            headerView.getLayoutParams().height = (int) offset;
            headerView.requestLayout();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The decision uses the damped translation, not the raw drag distance.
            if (childView.getTranslationY() >= refreshHeight) {
                // The flag is set before the animation starts, so both touch handlers ignore
                // further gestures until the refresh completes.
                refreshing = true;
                upBackAnimator.setFloatValues(dragged, refreshHeight);
                upBackAnimator.start();
                headerView.releaseDrag();
                if (callback != null) {
                    callback.onRefresh();
                }
            } else {
                // A release short of refreshHeight animates back to 0 with no callback.
                upTopAnimator.setFloatValues(dragged, 0);
                upTopAnimator.start();
            }
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }
}
