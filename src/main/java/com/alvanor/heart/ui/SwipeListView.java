package com.alvanor.heart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.alvanor.heart.util.DensityUtil;

/**
 * A ListView whose rows slide left under a horizontal drag to show their right part, which is
 * getRightViewWidth() pixels wide; released past half of it the row opens, otherwise it closes.
 * ScrollStepHandler animates the slide. Header rows do not slide.
 */
public class SwipeListView extends ListView {

    private final int rightViewWidth;
    private final int touchSlop;
    private final ScrollStepHandler scrollHandler = new ScrollStepHandler(this);
    private float downX;
    private float downY;
    private View touchedRow;
    /** The row whose right part is shown, or null. */
    private View shownRow;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The right part is 80 dp wide, so at density 2 it is 160 px.
        rightViewWidth = DensityUtil.dpToPx(80, context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    /** Slides the open row closed. */
    public void hideRightView() {
        if (shownRow != null) {
            slide(shownRow, 0);
            shownRow = null;
        }
    }

    private void slide(View row, int toX) {
        scrollHandler.obtainMessage(0, row.getScrollX(), toX, row).sendToTarget();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            // A press on a header or between rows gives no touched row, so nothing slides.
            touchedRow = position == INVALID_POSITION || position < getHeaderViewsCount() ? null
                    : getChildAt(position - getFirstVisiblePosition());
            // A press on any other row closes the open one first.
            if (shownRow != null && shownRow != touchedRow) {
                hideRightView();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            // Taking the gesture once it turns sideways sends the rest of it to onTouchEvent
            // instead of the row.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (!swiping && isHorizontalDrag(ev)) {
                swiping = true;
                // The list forgets the press, so the drag neither scrolls it nor clicks a row.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                // The drag counts from where the row rests; an open row starts at full width, so
                // dragging right closes it.
                int from = touchedRow == shownRow ? rightViewWidth : 0;
                // A leftward drag raises the scroll, held to 0..rightViewWidth. With a width of
                // 160, a closed row dragged 100 px gives 100, and dragged 200 px gives 160.
                int x = (int) Math.max(0, Math.min(rightViewWidth, from + downX - ev.getX()));
                touchedRow.scrollTo(x, 0);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // The row opens only past half: with a width of 160, a scroll of 81 opens and 80
                // closes.
                boolean open = touchedRow.getScrollX() > rightViewWidth / 2;
                slide(touchedRow, open ? rightViewWidth : 0);
                shownRow = open ? touchedRow : null;
                return true;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A drag is sideways only over a row, past touch slop, and wider than it is tall.
        return touchedRow != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }
}
