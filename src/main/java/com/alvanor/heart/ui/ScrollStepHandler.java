package com.alvanor.heart.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Animates a row's horizontal scroll toward targetX by sending itself delayed messages.
 */
@SuppressLint("HandlerLeak")
class ScrollStepHandler extends Handler {

    View targetView;
    int currentX;
    int targetX;
    int step;
    private boolean scrolling;
    final SwipeListView listView;

    ScrollStepHandler(SwipeListView swipelistview) {
        listView = swipelistview;
        step = 0;
        scrolling = false;
    }

    private void reset() {
        scrolling = false;
        step = 0;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // A request carries the row; the steps are empty messages. While a scroll is running, a
        // new request is ignored.
        if (message.obj != null) {
            if (scrolling) {
                return;
            }
            scrolling = true;
            targetView = (View) message.obj;
            currentX = message.arg1;
            targetX = message.arg2;
            // move a tenth of the distance per step
            step = (int) ((targetX - currentX) * 10 / 100D);
            // These bounds can never hold for an int, so the step is already whole.
            if (step < 0 && step > -1) {
                step = -1;
            } else if (step > 0 && step < 1) {
                step = 1;
            }
            // Distances under 10 would give a step of zero, so the view jumps straight to the
            // target.
            if (Math.abs(targetX - currentX) < 10) {
                targetView.scrollTo(targetX, 0);
                reset();
                return;
            }
        }
        currentX = currentX + step;
        boolean passed;
        // passed is set once currentX passes targetX in the direction of travel. The view is
        // then clamped to the target and the scroll ends.
        if ((step <= 0 || currentX <= targetX) && (step >= 0 || currentX >= targetX)) {
            passed = false;
        } else {
            passed = true;
        }
        if (passed) {
            currentX = targetX;
        }
        targetView.scrollTo(currentX, 0);
        listView.invalidate();
        if (!passed) {
            // The next step runs in 10 ms.
            sendEmptyMessageDelayed(0, 10L);
        } else {
            reset();
        }
    }
}
